/*
 * Checks how ContactManager sorts and filters contacts, and how friends are marked. The contacts
 * are inserted through Sample and then loaded. In the friend test, three server accounts add the
 * local number before sign-in. The saved FRIEND_ADDRESS_LISTS preference then shows which of them
 * are also contacts.
 */
package com.norravel.guagua.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norravel.Sample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GuaguaServer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {
	/**
	 * Turns a contact list into a bracketed list of names, so ordering and filtering can be
	 * compared as one string.
	 */
	private static String names(List<?> contacts) {
		List<String> n = new ArrayList<>();
		for (Object c : contacts)
			n.add(((Contact) c).getName());
		return n.toString();
	}

	// Pinyin order (ü as v, other characters as they are, case ignored); filter by name, number or pinyin, case-sensitive; empty key all, search friends only
	@Test
	public void sortsAndFilters() {
		// The second contact's number is the only friend, so searchContacts covers just that
		// contact.
		PreferencesStore.putPreference("FRIEND_ADDRESS_LISTS", "13800000002");
		String[] names = {"Zoe", "吕布", "bob", "阿明", "路人", "8号"};
		for (int i = 0; i < names.length; i++)
			Sample.contact(i + 1, names[i], "1380000000" + (i + 1));
		Sample.loadContacts(6);
		ContactManager m = ContactManager.getInstance();
		// Sorted by pinyin, ignoring case: "8号" comes first, then a, b, lu, lv (吕 with ü written
		// as v) and z.
		assertEquals("[8号, 阿明, bob, 路人, 吕布, Zoe]", names(m.getContacts()));
		assertEquals("[吕布]", names(m.filterContacts("lv")));
		assertEquals("[路人]", names(m.filterContacts("路")));
		// A filter can match part of a number: "0001" finds 13800000001, the first contact's
		// number.
		assertEquals("[Zoe]", names(m.filterContacts("0001")));
		// The name match is case-sensitive, so "zoe" does not match "Zoe".
		assertEquals("[]", names(m.filterContacts("zoe")));
		assertEquals(names(m.getContacts()), names(m.filterContacts("")));
		// With an empty key, search returns only friends, while filter returns every contact.
		assertEquals("[吕布]", names(m.searchContacts("")));
		assertEquals("[]", names(m.searchContacts("bob")));
	}

	// Friend marking: a load while signed in copies each friend's presence; only friends among the contacts are saved
	@Test
	public void marksFriends() throws Exception {
		GuaguaServer server = new GuaguaServer();
		server.start(5222);
		try {
			List<String> heard = new CopyOnWriteArrayList<>();
			for (String n : new String[] {"13800000001", "13800000009", "13800000002"}) {
				PrintWriter f = Sample.friend(n, heard);
				f.println("ADD 13900000000");
				Sample.hears(heard, "ADDED 13900000000 0");
				// The account ending in 2 closes right after adding, so it is a friend but offline
				// at login. 13800000009 is a friend but not a contact.
				if (n.endsWith("2"))
					f.close();
			}
			Sample.contact(1, "Amy", "13800000001");
			Sample.contact(2, "Bob", "13800000002");
			Sample.contact(3, "Cat", "13800000003");
			Sample.loadContacts(3);
			assertTrue(AdManager.getInstance().login("13900000000"));
			// Only friends that are also contacts are saved, so 13800000009 is left out.
			Sample.await(() -> "13800000001,13800000002".equals(PreferencesStore.getPreferenceString("FRIEND_ADDRESS_LISTS", null)));
			// A reload after sign-in copies the saved friends and their presence onto the Contact
			// objects.
			Sample.loadContacts(3);
			ContactManager m = ContactManager.getInstance();
			assertTrue(m.findContact("13800000001").isFriend() && m.findContact("13800000001").isActive());
			assertTrue(m.findContact("13800000002").isFriend() && !m.findContact("13800000002").isActive());
			assertFalse(m.findContact("13800000003").isFriend());
		} finally {
			AdManager.getInstance().disconnect();
			server.stop();
		}
	}
}
