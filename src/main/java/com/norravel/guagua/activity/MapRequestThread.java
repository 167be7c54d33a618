/*
 * Sends the friend a location-request text, then asks AdManager to request the friend's location
 * about a second later; MapRequestState.startRequestThread runs it on a new thread.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;

final class MapRequestThread implements Runnable {
	final MapRequestState state;

	MapRequestThread(MapRequestState state) {
		this.state = state;
	}

	@Override
	public final void run() {
		SmsRecord smsMessage = new SmsRecord();
		// The body is three string resources joined with << and >> between them.
		smsMessage.setBody(this.state.activity.getResources().getString(
				R.string.map_request1)
				+ "<<"
				+ this.state.activity.getResources().getString(
						R.string.map_request2)
				+ ">>"
				+ this.state.activity.getResources().getString(
						R.string.map_request3));
		smsMessage.setAddress(this.state.activity.friendNumber);
		SmsSender.sendMessage(smsMessage, null);

		try {
			// The one-second pause separates the text from the request. If the thread is
			// interrupted, the stack trace is printed and the request still goes out.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		AdManager.getInstance().requestLocation(
				this.state.activity.friendNumber);
	}
}
