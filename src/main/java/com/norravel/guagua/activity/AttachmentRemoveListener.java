/*
 * Resets every place the editor keeps attachment state in one tap: the sender's record, the row's
 * fields, the container holding the row, and the attach button.
 */
package com.norravel.guagua.activity;

import android.view.View;

/**
 * Drops the attachment from the session, empties the container and enables the attach button.
 */
final class AttachmentRemoveListener implements View.OnClickListener {
	final MsgEditor editor;

	AttachmentRemoveListener(MsgEditor msgEditor) {
		editor = msgEditor;
	}

	public final void onClick(View view) {
		editor.messageSender.clearAttachment();
		editor.attachmentView.clearAttachments();
		editor.attachContainer.removeAllViews();
		editor.attachButton.setEnabled(true);
	}
}
