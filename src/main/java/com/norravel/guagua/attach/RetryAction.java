package com.norravel.guagua.attach;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.SmsRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the message from its conversation and signals the handler; nothing is resent here.
 */
public final class RetryAction extends AttachmentAction{
	private SmsRecord item = null;
	private final Context context;
	private final Handler handler;

	public RetryAction( final Context context, final Handler handler, final SmsRecord item, final String label) {
		super(label);
		this.context = context;
		this.item = item;
		this.handler = handler;
	}

	@Override
	public final void execute(Activity activity) {
		// item must not be null. Nothing happens when its thread has no conversation.
		Conversation conversation = ConversationManager.getInstance().getConversation(item.getThreadId());
		if (conversation != null) {
			// What 1 is only queued, so the handler may run after removeMessages below has
			// finished.
			final Message message = handler.obtainMessage(1);
			handler.sendMessage(message);
			final List<SmsRecord> list = new ArrayList<SmsRecord>();
			list.add(item);
			conversation.removeMessages(list);
		}
	}
}
