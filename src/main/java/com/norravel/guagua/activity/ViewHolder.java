/*
 * Caches the child views of one message row so getView can skip lookups on recycled views;
 * cancelButton is filled only for left rows. Each holder owns its own ItemClickListener, which
 * getView rebinds to the row's position.
 */
package com.norravel.guagua.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravel.guagua.gifview.GifView;

public final class ViewHolder {

	public TextView messageBody;
	public TextView sendTime;
	public TextView fileSize;
	public TextView fileName;
	public ImageView fileIcon;
	public ImageView checkBox;
	public Button cancelButton;
	public LinearLayout fileLayout;
	public LinearLayout bubbleLayout;
	public ImageView previewImage;
	public GifView gifView;
	final MsgAdapter adapter;
	public ItemClickListener clickListener;

	public ViewHolder(MsgAdapter adapter) {
		this.adapter = adapter;
		clickListener = new ItemClickListener(adapter);
	}
}
