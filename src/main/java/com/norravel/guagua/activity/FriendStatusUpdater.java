/*
 * Refreshes the friend badge in MsgActivity from the contact list; FriendStatusListener runs it on
 * the UI thread.
 */
package com.norravel.guagua.activity;

import android.view.View;

import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;

final class FriendStatusUpdater implements Runnable {
	final FriendStatusListener listener;

	FriendStatusUpdater(FriendStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Strangers, unknown contacts and unselected contacts leave the icon untouched.
		// isActive chooses the online or offline art.
		if (!this.listener.activity.isStranger) {
			ContactManager cm = ContactManager.getInstance();
			Contact contact = cm
					.findContact(this.listener.activity.friendNumber);
			// Only a contact that is a friend makes the badge visible. Nothing here hides the
			// badge, so one shown earlier stays as it was when the contact is not a friend.
			if (contact != null && contact.isFriend()) {
				this.listener.activity.isFriendIcon.setVisibility(View.VISIBLE);
				if (contact.isActive()) {
					this.listener.activity.isFriendIcon
							.setImageResource(R.drawable.isfriend);
				} else {
					this.listener.activity.isFriendIcon
							.setImageResource(R.drawable.isfriend_unline);
				}
			}
		}
	}
}
