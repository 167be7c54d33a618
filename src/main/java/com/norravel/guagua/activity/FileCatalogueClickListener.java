/*
 * Item click handler for the save-directory chooser FileCatalogueSave: position 0 returns the
 * current directory, position 1 moves up a level and position 2 closes the screen.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norravel.guagua.R;

import java.io.File;

final class FileCatalogueClickListener implements AdapterView.OnItemClickListener {

	final FileCatalogueSave owner;

	FileCatalogueClickListener(FileCatalogueSave context){
		owner = context;
	}
	@Override
	public final void onItemClick(AdapterView adapterView, View v, int position, long id) {
		switch (position) {
		// 选择本目录
		case 0:
			final Intent data = new Intent();
			data.putExtra("savepath", owner.currentDir.getPath());
			// Case 0 has no break, so after storing the path under savepath it falls into case 2
			// and finishes the screen with that result.
			owner.setResult(Activity.RESULT_OK, data);
			// 取消
		case 2:
			owner.finish();
			break;
		// 上一目录
		case 1:
			// Moving up stops at the external storage root, which is compared as a path string;
			// there a toast is shown instead.
			if (!owner.currentDir.getPath().equals(FileCatalogueSave.externalRoot)) {
				final File parent = owner.currentDir.getParentFile();
				if (parent != null) {
					owner.navigateTo(parent);
				}
			} else {
				Toast.makeText(owner, R.string.fileselect_text, Toast.LENGTH_LONG).show();
			}

			break;
		}
	}
}
