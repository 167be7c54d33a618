/*
 * Holds the phone's contacts as a singleton built by init, and getInstance throws until init has
 * run. The constructor registers a provider observer and two AdManager listeners, then starts the
 * first background load. ContactLoader later swaps in a new sorted list, while ContactSyncListener
 * and ManagerStateListener change friend and active flags in place. Every lookup matches numbers
 * by exact string equality. After each change, ResultListeners receive onResult with the state
 * code that was just stored in state.
 */
package com.norravel.guagua.tool;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the phone's contacts and their friend state.
 */
public final class ContactManager {

	/**
	 * Each init call builds a fresh instance, and each one registers its own observer and
	 * AdManager listeners.
	 */
	public static ContactManager instance = null;
	private final Context context;
	/**
	 * The constructor sets this to 0. The loader writes 1 and then 3, and the sync and state
	 * listeners write 3.
	 */
	int state;
	ContactsObserver observer;
	/**
	 * It starts empty, so queries made before the first load finishes return nothing instead of
	 * failing.
	 */
	List contacts;
	final Collection listeners;

	private ContactManager(Context ctx) {
		this.context = ctx;
		this.state = 0;
		this.contacts = new ArrayList();
		// The loader thread walks this list while the UI thread adds and removes listeners.
		this.listeners = new CopyOnWriteArrayList();
		// new Handler() binds to the calling thread's Looper, so init must run on a thread that
		// has one, and onChange is delivered there.
		this.observer = new ContactsObserver(this, new Handler());
		this.context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);

		AdManager.getInstance().addStateListener(new ManagerStateListener(this));
		AdManager.getInstance().addContactListener(new ContactSyncListener(this));

		// The load starts last so that every field is assigned before the loader thread reads it.
		reload();
	}

	public static final ContactManager getInstance() {
		if (ContactManager.instance != null) {
			return ContactManager.instance;
		} else {
			throw new IllegalStateException("Uninitialized.");
		}
	}

	public static void init(Context ctx) {
		ContactManager.instance = new ContactManager(ctx);
	}

	/**
	 * Each call starts an independent thread. Overlapping loads are not coordinated, and whichever
	 * finishes last sets contacts.
	 */
	final void reload() {
		Thread loader = new Thread(new ContactLoader(this));
		loader.start();
	}

	/**
	 * Returns the first contact whose number equals the given one exactly, or null when none does.
	 */
	public final Contact findContact(String number) {
		Iterator cIt = this.contacts.iterator();
		Contact matched = null;
		while (cIt.hasNext()) {
			Contact c = (Contact) cIt.next();
			// A null number never matches, because equals is called on the contact's number and
			// not on the argument.
			if (c.getNumber().equals(number)) {
				matched = c;
				break;
			}
		}
		return matched;
	}

	public final void addListener(ResultListener l) {
		if (l != null) this.listeners.add(l);
	}

	/**
	 * For each given number, checks only the first contact with that number.
	 */
	public final void markChecked(List numbers) {
		// Contacts are never unchecked here, and numbers with no matching contact are skipped.
		for (Iterator tIt = numbers.iterator(); tIt.hasNext();) {
			String number = (String) tIt.next();
			for (Iterator cIt = this.contacts.iterator(); cIt.hasNext();) {
				Contact c = (Contact) cIt.next();
				if (c.getNumber().equals(number)) {
					c.setChecked(true);
					break;
				}
			}
		}
	}

	public final List getFriends() {
		List friends = new ArrayList();
		for (Iterator i = this.contacts.iterator(); i.hasNext();) {
			Contact c = (Contact) i.next();
			if (c.isFriend()) {
				friends.add(c);
			}
		}
		return friends;
	}

	public final List filterContacts(String key) {
		// A null or empty key returns the live contacts list itself, not a copy.
		List filtered = this.contacts;
		if (key != null && ! key.equals("")) {
			filtered = new ArrayList();
			for (Iterator cIt = this.contacts.iterator(); cIt.hasNext();) {
				Contact c = (Contact) cIt.next();
				String name = c.getName();
				String number = c.getNumber();
				String pinyin = c.getPinyin();
				// The match is a case-sensitive substring test on the name, number or pinyin. For
				// example, key "13" matches number "0139".
				if (name.indexOf(key) != -1 || number.indexOf(key) != -1 || pinyin.indexOf(key) != -1)
					filtered.add(c);
			}
		}
		return filtered;
	}

	public final void removeListener(ResultListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Returns null when there is no context; otherwise it returns one Contact per row of the
	 * grouped phone query, unsorted.
	 */
	protected final ArrayList loadContacts() {
		ArrayList contacts = new ArrayList();
		Context ctx = this.context;
		if (ctx != null) {
			ContentResolver cr = ctx.getContentResolver();
			// the selection closes the WHERE clause early so that rows are grouped by number
			Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "1=1) group by data1 -- (", null, null);

			while (cursor.moveToNext()) {
				String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				Bitmap bitmap = null;
				long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
				// A photo is read only when PHOTO_ID is nonzero. Any failure while opening or
				// decoding it leaves the photo null, and the stream is closed in either case.
				if ( photoId != 0) {
					long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					InputStream input = null;
					try {
						input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
						bitmap = input != null? BitmapFactory.decodeStream(input) : null;
					} catch (Exception e) {
						bitmap = null;
					} finally {
						AppUtils.closeQuietly(input);
					}
				}

				int typeId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				String label = null;
				// A custom type uses the label the user typed; other types get the platform's
				// label for that type.
				if (typeId == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
					label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
				} else {
					label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(), Integer.valueOf(typeId)
							.intValue(), null);
				}

				// The pinyin is computed once here and stored for the filters. The comparator
				// recomputes it from the name instead.
				String pinyin = ContactNameComparator.toPinyin(name);

				Contact contact = new Contact(name, number, label, pinyin);
				contact.setPhoto(bitmap);
				contacts.add(contact);
			}
			cursor.close();
			return contacts;
		}
		return null;
	}

	/**
	 * Applies the same filter as filterContacts, but only to friends. The result is
	 * always a fresh list.
	 */
	public final List searchContacts(String key) {
		// Only the flags as they stand at this call decide which contacts count as friends.
		List friends = getFriends();
		List searched = friends;
		if (key != null && ! key.equals("")) {
			searched = new ArrayList();
			for (Iterator cIt = friends.iterator(); cIt.hasNext();) {
				Contact c = (Contact) cIt.next();
				String name = c.getName();
				String number = c.getNumber();
				String pinyin = c.getPinyin();
				if (name.indexOf(key) != -1 || number.indexOf(key) != -1 || pinyin.indexOf(key) != -1)
					searched.add(c);
			}
		}
		return searched;
	}

	@Override
	protected final void finalize() {
	}

	public final ArrayList getContacts() {
		// The cast holds because the constructor and ContactLoader both store ArrayLists; the list
		// returned is the live one.
		return (ArrayList) this.contacts;
	}
}
