/*
 * Runnable that accepts a location request. It first sends an SMS built from three resource
 * strings to the friend's number, then the positive location reply. CallState.onAccept runs it on
 * a new thread.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;

final class CallStartTask implements Runnable {
	final CallState owner;
	
	CallStartTask(CallState owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		SmsRecord message = new SmsRecord();
		message.setBody(owner.activity.getResources().getString(R.string.map_request5)+
				"<<"+owner.activity.getResources().getString(R.string.map_request2)+">>"+
				owner.activity.getResources().getString(R.string.map_request4));
		message.setAddress(owner.activity.friendNumber);
		SmsSender.sendMessage(message, null);
		AdManager.getInstance().sendLocationReply(true, owner.activity.friendNumber);
	}
}
