/*
 * Adapts Android messages to a three-int callback: arg1 becomes requestId, arg2 becomes
 * resultCode, and the Integer in obj becomes data.
 */
package com.norravel.guagua.tool;

import android.os.Handler;
import android.os.Message;

public abstract class ResultHandler extends Handler{

	public abstract void onMessageResult(int requestId,int resultCode,int data);
		
	@Override
	public void handleMessage(Message msg) {
		onMessageResult( msg.arg1, msg.arg2, ((Integer)msg.obj).intValue() );
		super.handleMessage(msg);
	}
}
