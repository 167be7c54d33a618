package com.norravel.guagua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MMS broadcast to the open popup: adds the message it carries and updates last / next.
 */
final class PopMmsReceiver extends BroadcastReceiver {
	final PopMsgActivity activity;

	PopMmsReceiver(PopMsgActivity popMsgActivity) {
		activity = popMsgActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.messageAdapter.addMessage(intent);
		activity.updateNavButtons();
	}
}
