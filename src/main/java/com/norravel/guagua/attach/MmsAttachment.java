package com.norravel.guagua.attach;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.norravel.guagua.activity.MMSViewActivity;
import com.norravel.guagua.activity.R;

public final class MmsAttachment extends Attachment {
	private int pduId = -1;

	/**
	 * Starts in state 3 with the play-button icon and no uri, type -1.
	 */
	public MmsAttachment(final int pduId) {
		super("");
		this.pduId = pduId;
		setState(3);
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.affix_play_btn);
	}

	@Override
	public final void open(Activity activity) {
		final Intent intent = new Intent(activity, MMSViewActivity.class);
		intent.putExtra("pdu_id", this.pduId);
		activity.startActivity(intent);
	}
}
