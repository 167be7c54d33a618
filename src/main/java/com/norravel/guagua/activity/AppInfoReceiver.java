/*
 * Broadcast receiver bound to an AppInformation instance; it reacts only to intents whose action
 * equals AppInformation.smsDeliveredAction, and for those it reads the result code that the sender
 * of the delivery broadcast set.
 */
package com.norravel.guagua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AppInfoReceiver extends BroadcastReceiver {
	final AppInformation information;

	AppInfoReceiver(AppInformation information) {
		this.information = information;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (action.equals(AppInformation.smsDeliveredAction)) {
			try {
				switch (getResultCode()) {
				default:
					break;
				}
			} catch (final Exception e) {
				e.getStackTrace();
			}
		}
	}
	
}
