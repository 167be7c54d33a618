/*
 * Records which dialog item was chosen by storing its index in the activity's position field,
 * where SaveDialogPrefListener later reads it.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class DialogSelectListener implements DialogInterface.OnClickListener {

	final MessageSiteActivity activity;

	DialogSelectListener(MessageSiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.position = which;
	}
}
