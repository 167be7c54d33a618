/*
 * A dialog button listener whose onClick takes no action, so pressing its button has no effect
 * beyond the dialog's own handling.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final MessageSiteActivity activity;

	CancelDialogListener(MessageSiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
