package com.norravel.guagua.activity;

import android.content.DialogInterface;

import com.norravel.guagua.attach.AttachmentAction;

import java.util.List;

final class MenuItemClickListener implements DialogInterface.OnClickListener {
	final MsgActivity activity;

	private final List attachs;

	MenuItemClickListener(MsgActivity activity, List attachs) {
		this.activity = activity;
		this.attachs = attachs;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes attachs directly, so the list order must match the order of the dialog
		// items.
		AttachmentAction attach = (AttachmentAction) attachs.get(which);
		attach.execute(activity);
	}
}
