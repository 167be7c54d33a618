/*
 * Tests the friend request and presence icon in MsgActivity against the server stub. A stored
 * LOCAL_ADDR lets GuaguaService sign in at once, and a second connection plays the friend, which
 * the test opens and closes to switch presence. icon waits until the isFriend view shows a given
 * drawable. After disconnecting, a contact reload must still mark the friend, as an offline start
 * would.
 */
package com.norravel.guagua.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.norravel.Sample;
import com.norravel.guagua.R;
import com.norravel.guagua.activity.MsgActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GuaguaServer;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	private static final String ME = "13900000000", FRIEND = "13800000001";
	/**
	 * A new server for each test, stopped in tearDown after AdManager disconnects.
	 */
	private final GuaguaServer server = new GuaguaServer();

	@After
	public void tearDown() throws Exception {
		AdManager.getInstance().disconnect();
		server.stop();
	}

	private static void icon(ImageView v, int res) {
		// A visibility of 0 is View.VISIBLE, and the drawable must come from the given resource.
		Sample.await(() -> v.getVisibility() == 0 && shadowOf(v.getDrawable()).getCreatedFromResId() == res);
	}

	// Job 28: friend request for a known contact (its answer shows the icon), presence icons follow the server, friends kept for an offline start.
	@Test
	public void friendsAndPresence() throws Exception {
		server.start(5222);
		Sample.contact(1, "张伟", FRIEND);
		Sample.contact(2, "李娜", "13800000002");
		// Gives the friend a thread, so MsgActivity can be opened on it below.
		Sample.sms(FRIEND, "hi", 1, true, 1000);
		Sample.threads(1);
		Sample.loadContacts(2);
		// A stored number lets the service sign in without registration.
		PreferencesStore.putPreference("LOCAL_ADDR", ME);
		Robolectric.buildService(GuaguaService.class).create();
		Sample.await(() -> AdManager.getInstance().isOnline());
		List<String> heard = new CopyOnWriteArrayList<>();
		PrintWriter friend = Sample.friend(FRIEND, heard);
		// The friend's connection is ready once it hears FRIENDS.
		Sample.hears(heard, "FRIENDS");

		Sample.top(MsgActivity.class);
		Conversation t = (Conversation) ConversationManager.getInstance().getThreads().get(0);
		MsgActivity a = Robolectric.buildActivity(MsgActivity.class,
				new Intent().putExtra("threadID", t.getThreadId() + "").putExtra("address", FRIEND)).setup().get();
		ImageView isFriend = a.findViewById(R.id.isFriend);
		// Opening the chat sends a friend request, which reaches the friend's connection as "ADDED
		// <local number> 1".
		Sample.hears(heard, "ADDED " + ME + " 1");
		Contact c = ContactManager.getInstance().findContact(FRIEND);
		Sample.await(() -> c.isFriend() && c.isActive());
		icon(isFriend, R.drawable.isfriend);
		assertFalse(ContactManager.getInstance().findContact("13800000002").isFriend());
		friend.close();
		// Closing the friend's connection turns its icon to the offline one, and reconnecting
		// below turns it back.
		icon(isFriend, R.drawable.isfriend_unline);
		friend = Sample.friend(FRIEND, heard);
		icon(isFriend, R.drawable.isfriend);

		AdManager.getInstance().disconnect();
		icon(isFriend, R.drawable.isfriend_unline);
		// The saved friend list survives the disconnect, which the reload below depends on.
		assertEquals(FRIEND, PreferencesStore.getPreferenceString("FRIEND_ADDRESS_LISTS", null));
		Sample.loadContacts(2);
		Contact kept = ContactManager.getInstance().findContact(FRIEND);
		// A reload while offline marks the saved friend but not as active.
		assertTrue(kept.isFriend() && !kept.isActive());
		friend.close();
	}
}
