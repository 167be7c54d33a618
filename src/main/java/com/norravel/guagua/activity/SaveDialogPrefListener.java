/*
 * On confirm, saves the choice that DialogSelectListener last stored in activity.position, under
 * this listener's tag.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.content.DialogInterface;

final class SaveDialogPrefListener
		implements
			DialogInterface.OnClickListener {
	final MessageSiteActivity activity;
	private final String tag;
	private final Context context;

	SaveDialogPrefListener(MessageSiteActivity activity, Context context,
			String tag) {
		this.activity = activity;
		this.context = context;
		this.tag = tag;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// position is read at click time rather than at construction, so it reflects the latest
		// selection.
		activity.saveDialogPre(context, tag, activity.position);
	}
}
