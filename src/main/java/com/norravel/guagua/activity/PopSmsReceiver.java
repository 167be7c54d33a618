/*
 * Feeds each received broadcast intent into the popup's message list.
 */
package com.norravel.guagua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SMS broadcast to the open popup: adds the message it carries and updates last / next.
 */
class PopSmsReceiver extends BroadcastReceiver {
	final PopMsgActivity activity;

	PopSmsReceiver(PopMsgActivity popMsgActivity) {
		activity = popMsgActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The message is added first so that updateNavButtons sees the new count.
		activity.messageAdapter.addMessage(intent);
		activity.updateNavButtons();
	}
}
