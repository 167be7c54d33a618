/*
 * Adjusts the progress dialog from each send result; the third value is not used.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.ResultHandler;

/**
 * Send progress of NewMsgActivity: arg1 is the recipient count and arg2 the number sent. The
 * progress dialog shows until every recipient is done; 0, 0 (nothing sent) only closes it.
 */
final class RecipientListener extends ResultHandler {
	final NewMsgActivity activity;

	RecipientListener(NewMsgActivity newMsgActivity) {
		activity = newMsgActivity;
	}

	@Override
	public final void onMessageResult(int count, int sent, int data) {
		// For example 3, 1 shows the dialog if hidden, and 3, 3 dismisses it.
		if (sent >= count) {
			activity.progressDialog.dismiss();
		} else if (!activity.progressDialog.isShowing()) {
			activity.progressDialog.show();
		}
	}
}
