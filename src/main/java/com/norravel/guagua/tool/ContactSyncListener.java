/*
 * Applies AdManager friend events to the manager's current contact list by exact number match,
 * setting the friend and active flags in place. The add and remove handlers always notify
 * listeners with state 3, while the single-update handler notifies only when an online flag
 * actually changed. The add handler also saves the matched numbers, which is the list
 * ContactLoader falls back on when AdManager has none.
 */
package com.norravel.guagua.tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class ContactSyncListener implements ContactListener {

	final ContactManager manager;

	ContactSyncListener(ContactManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onContactUpdated(Friend talker) {
		// Only the first contact with the friend's number is updated.
		if (talker == null) return;
		boolean notify = false;
		Iterator cIt = this.manager.contacts.iterator();
		while (cIt.hasNext()) {
			Contact c = (Contact) cIt.next();
			if (c.getNumber().equals(talker.phone)) {
				c.setFriend(true);
				if (talker.isOnline() != c.isActive()) {
					c.setActive(talker.isOnline());
					notify = true;
				}
				break;
			}
		}
		if (notify) {
			this.manager.state = 3;
			Iterator lIt = this.manager.listeners.iterator();
			while (lIt.hasNext()) ((ResultListener) lIt.next()).onResult(3);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void onContactsAdded(Collection talkers) {
		if (talkers == null || talkers.isEmpty()) return;
		// If several friends share a number, that number is added more than once.
		List selected = new ArrayList();
		Iterator cIt = this.manager.contacts.iterator();
		while (cIt.hasNext()) {
			Contact c = (Contact) cIt.next();
			Iterator tIt = talkers.iterator();
			while (tIt.hasNext()) {
				Friend t = (Friend) tIt.next();
				if (c.getNumber().equals(t.phone)) {
					c.setFriend(true);
					c.setActive(t.isOnline());
					selected.add(c.getNumber());
				}
			}
		}
		// This overwrites the saved list with the numbers matched in this call only.
		PreferencesStore.saveFriendAddressList(selected);
		this.manager.state = 3;
		Iterator lIt = this.manager.listeners.iterator();
		while (lIt.hasNext())
			((ResultListener) lIt.next()).onResult(3);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void onContactsRemoved(Collection talkers) {
		// After the first matching friend, each contact stops scanning. The saved number list is
		// left unchanged.
		if (talkers == null || talkers.isEmpty()) return;
		Iterator cIt = this.manager.contacts.iterator();
		while (cIt.hasNext()) {
			Contact c = (Contact) cIt.next();
			Iterator tIt = talkers.iterator();
			while (tIt.hasNext()) {
				Friend t = (Friend) tIt.next();
				if (c.getNumber().equals(t.phone)) {
					c.setFriend(false);
					c.setActive(false);
					break;
				}
			}
		}
		this.manager.state = 3;
		Iterator lIt = this.manager.listeners.iterator();
		while (lIt.hasNext())
			((ResultListener) lIt.next()).onResult(3);
	}
}
