/*
 * Item click handler for FileManagerSelect's fixed navigation rows: position 0 opens the
 * filesystem root named by separator, position 1 opens the external storage root and position 2
 * opens the parent of the current directory.
 */
package com.norravel.guagua.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileManagerSelectClickListener implements AdapterView.OnItemClickListener {
	final FileManagerSelect owner;

	FileManagerSelectClickListener(FileManagerSelect context){
		owner = context;
	}
	@Override
	public final void onItemClick(AdapterView adapterView, View v, int position, long id) {
		switch (position) {
		case 0:
			owner.navigateTo(new File(FileManagerSelect.separator));
			break;
		case 1:
			owner.navigateTo(new File(FileManagerSelect.externalRoot));
			break;
		case 2:
			final File parent = owner.currentDir.getParentFile();
			// getParentFile is null at the top of the path, and there the click does nothing.
			if (parent != null) {
				owner.navigateTo(parent);
			}
			break;
		}
	}
}
