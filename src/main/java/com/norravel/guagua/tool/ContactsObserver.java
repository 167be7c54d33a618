/*
 * Watches the contacts provider for the manager. Any change it did not cause starts a full reload
 * on a new thread.
 */
package com.norravel.guagua.tool;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContactsObserver extends ContentObserver {

	final ContactManager manager;

	public ContactsObserver(ContactManager manager, Handler handler) {
		super(handler);
		this.manager = manager;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (!selfChange) {
			this.manager.reload();
		}
	}
}
