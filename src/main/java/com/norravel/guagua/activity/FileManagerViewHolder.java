/*
 * Per-row cache of the icon and file-name views, stored as the tag of a FileManagerAdapter row.
 */
package com.norravel.guagua.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class FileManagerViewHolder {
	ImageView icon;//图标
	TextView nameText;//文件名
	final FileManagerAdapter owner;
	FileManagerViewHolder(FileManagerAdapter context){
		owner = context;
	}
}
