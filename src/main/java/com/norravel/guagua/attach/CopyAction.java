package com.norravel.guagua.attach;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import com.norravel.guagua.tool.SmsRecord;

public final class CopyAction extends AttachmentAction{
	private SmsRecord message = null;
	private final Context context;

	public CopyAction(final Context context,final SmsRecord smsMessage, String label) {
		super(label);
		message = smsMessage;
		this.context = context;
	}

	@Override
	public final void execute(final Activity activity){
		// A null or empty body leaves the clipboard untouched.
		if ((message == null) || (message.getBody() == null) || (message.getBody().equals(""))){
			return;
		}
		// Uses the context given at construction, not the activity argument.
		ClipboardManager clipMgr = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipMgr.setText(message.getBody());
	}
}
