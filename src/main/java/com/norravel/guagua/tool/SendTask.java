/*
 * Runs one send off the UI thread. Several recipients go to SmsSender.sendAttachments as a whole
 * list; a single recipient becomes the record's address for sendMessage. The list must not be
 * empty, and MessageSession.send checks this.
 */
package com.norravel.guagua.tool;

import java.util.List;

final class SendTask implements Runnable {

	final MessageSession owner;
	private final List recipients;
	private final SmsRecord request;
	
	SendTask(MessageSession session,List recipients,SmsRecord smsRequest)
	{
		owner = session;
		this.recipients = recipients;
		request = smsRequest;
	}
	
	@Override
	public final void run(){
		
		if(recipients.size() > 1 )
		{
			SmsSender.sendAttachments(request, recipients,owner.handler);
		}else{
			
			request.setAddress((String)recipients.get(0));
			SmsSender.sendMessage(request,owner.handler);
		}
		
	}
}
