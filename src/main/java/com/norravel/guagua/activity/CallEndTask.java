/*
 * Runnable that declines a location request. It sends the negative location reply to the friend's
 * number, then an SMS joining three resource strings. CallState.onReject runs it on a new thread.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;

final class CallEndTask implements Runnable {
	final CallState owner;
	
	CallEndTask(CallState owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		AdManager.getInstance().sendLocationReply(false, owner.activity.friendNumber);
		SmsRecord message = new SmsRecord();
		message.setBody(owner.activity.getResources().getString(R.string.map_request6)+
				"<<"+owner.activity.getResources().getString(R.string.map_request2)+">>"+
				owner.activity.getResources().getString(R.string.map_request4));
		message.setAddress(owner.activity.friendNumber);
		SmsSender.sendMessage(message, null);
	}
}
