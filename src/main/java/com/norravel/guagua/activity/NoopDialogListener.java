/*
 * A dialog click listener with an empty onClick, so choosing its button triggers no action of its
 * own.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class NoopDialogListener implements DialogInterface.OnClickListener {
	final MessageSiteActivity activity;

	NoopDialogListener(MessageSiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
