package com.norravel.guagua.activity;

import android.content.DialogInterface;

import com.norravel.guagua.attach.AttachmentAction;

import java.util.List;

final class MenuItemClickListener implements DialogInterface.OnClickListener {
	final MsgActivity activity;

	private final List actions;

	MenuItemClickListener(MsgActivity activity, List actions) {
		this.activity = activity;
		this.actions = actions;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes actions directly, so the list order must match the order of the dialog
		// items.
		AttachmentAction action = (AttachmentAction) actions.get(which);
		action.execute(activity);
	}
}
