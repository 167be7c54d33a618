/*
 * Forwards a tap on the attachment icon to the editor's own click handler with the attach button
 * as the view, so both taps share one menu path.
 */
package com.norravel.guagua.activity;

import android.view.View;

/**
 * A tap on the attachment's icon opens the attach menu, as the attach button does, so the
 * attachment can be replaced.
 */
final class AttachmentAddListener implements View.OnClickListener {
	final MsgEditor editor;

	AttachmentAddListener(MsgEditor msgEditor) {
		editor = msgEditor;
	}

	public final void onClick(View view) {
		editor.onClick(editor.attachButton);
	}
}
