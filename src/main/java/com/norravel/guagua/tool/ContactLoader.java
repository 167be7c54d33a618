/*
 * Runs on a worker thread started by ContactManager.reload and rebuilds the manager's contact
 * list. It first sets the manager's state to 1 and notifies listeners, then reads the phone's
 * contacts and sorts them by the pinyin of their names. Next it marks friends, either from
 * AdManager's current friend list or, when that is null, from the comma-separated numbers saved in
 * preferences. Finally it publishes the list, sets the state to 3 and notifies listeners again.
 */
package com.norravel.guagua.tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ContactLoader implements Runnable {

	final ContactManager manager;

	ContactLoader(ContactManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		// Listeners get onResult(1) on this loader thread, not the UI thread, and before the slow
		// provider query starts.
		this.manager.state = 1;
		Iterator lIt = this.manager.listeners.iterator();
		while (lIt.hasNext()) {
			((ResultListener) lIt.next()).onResult(1);
		}

		ArrayList contacts = this.manager.loadContacts();
		Collections.sort(contacts, new ContactNameComparator(this.manager));

		// A null result means AdManager has no live list. Saved-only friends are then marked
		// inactive, because no online flag is known for them.
		Collection talkers = AdManager.getInstance().getContacts();
		if (talkers == null) {
			List savedNumbers = new ArrayList();
			String savedList = PreferencesStore.getPreferenceString("FRIEND_ADDRESS_LISTS", null);
			if (savedList != null) {
				// For example, "123,456" yields two numbers. Matching uses exact equals, so "+123"
				// in the contacts and "123" in the list do not match.
				String[] numbers = savedList.split(",");
				for (String number : numbers)
					savedNumbers.add(number);
			}
			for (Iterator cIt = contacts.iterator(); cIt.hasNext();) {
				Contact c = (Contact) cIt.next();
				for (Iterator tIt = savedNumbers.iterator(); tIt.hasNext();) {
					String t = (String) tIt.next();
					if (c.getNumber().equals(t)) {
						c.setFriend(true);
						c.setActive(false);
					}
				}
			}
		} else {
			for (Iterator cIt = contacts.iterator(); cIt.hasNext();) {
				Contact c = (Contact) cIt.next();
				Iterator tIt = talkers.iterator();
				while (tIt.hasNext()) {
					Friend t = (Friend) tIt.next();
					if (c.getNumber().equals(t.phone)) {
						c.setFriend(true);
						// Active mirrors the friend's online flag.
						c.setActive(t.isOnline());
					}
				}
			}
		}

		// The field is replaced as a whole, so code still iterating the old list keeps reading
		// that list.
		if (contacts != null) this.manager.contacts = contacts;

		this.manager.state = 3;
		lIt = this.manager.listeners.iterator();
		while (lIt.hasNext())
			((ResultListener) lIt.next()).onResult(3);
	}
}
