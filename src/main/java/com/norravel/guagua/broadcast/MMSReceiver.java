/*
 * Plays the configured incoming-message alert whenever an MMS broadcast arrives, without reading
 * or storing the message itself.
 */
package com.norravel.guagua.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norravel.guagua.notify.MessageObserver;

public class MMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MessageObserver.playAlert();
	}
}
