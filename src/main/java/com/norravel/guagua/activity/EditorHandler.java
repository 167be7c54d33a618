/*
 * Runs on the handler's thread and turns message 0 into a text insertion in the editor; other
 * codes only reach the default handling.
 */
package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 from SmileyPopup carries the smiley name, inserted at the editor's cursor.
 */
final class EditorHandler extends Handler {
	final MsgEditor editor;

	EditorHandler(MsgEditor msgEditor) {
		editor = msgEditor;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0)
			editor.insertText((String) msg.obj);
		super.handleMessage(msg);
	}
}
