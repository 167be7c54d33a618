/*
 * Registered with AdManager as a state listener. On state 2 it marks every friend inactive, sets
 * the manager's state to 3 and notifies the manager's listeners, and it ignores all other states.
 */
package com.norravel.guagua.tool;

import java.util.Iterator;

final class ManagerStateListener implements ResultListener {
	
	final ContactManager manager;
	
	ManagerStateListener(ContactManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onResult(int state) {
		if (state == 2) {
			Iterator cIt = this.manager.contacts.iterator();
			while (cIt.hasNext()) {
				Contact c = (Contact) cIt.next();
				if (c.isFriend()) c.setActive(false);
			}
			this.manager.state = 3;
			Iterator lIt = this.manager.listeners.iterator();
			while (lIt.hasNext()) 
				((ResultListener) lIt.next()).onResult(3);
		}
	}
}
