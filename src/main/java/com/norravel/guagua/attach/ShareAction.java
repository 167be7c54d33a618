package com.norravel.guagua.attach;

import android.app.Activity;

import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.SmsRecord;

public final class ShareAction extends AttachmentAction {
	private SmsRecord draft = new SmsRecord();

	public ShareAction(String label, final SmsRecord message) {
		super(label);
		// The text is read once, here, into a fresh draft.
		this.draft.setBody(message.getDisplayText());
	}

	@Override
	public final void execute(Activity activity) {
		// No recipients are passed; the activity serves as the context.
		ShareHelper.composeMessage(activity, null, draft.getDisplayText());
	}
}
