/*
 * Exercises the conversation list screen under Robolectric, with sample contacts and SMS rows
 * built through the Sample helper. Each test calls open() first, which seeds two threads and waits
 * for both to reach the list adapter. The small helpers then build fresh row views, read their
 * text and spans, open the app menu popup and press buttons on the batch-edit bar. The tests cover
 * service start and row content, opening a thread into MsgActivity, and batch selection, invite
 * and delete. tearDown disconnects the AdManager singleton after every test.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.GuaguaService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
	/**
	 * Read once per test, so the SMS timestamps seeded in open() and the date strings the tests
	 * expect come from the same instant.
	 */
	private final long now = System.currentTimeMillis();

	@After
	public void tearDown() {
		// AdManager is a singleton, so its connection would otherwise carry over into the next
		// test.
		AdManager.getInstance().disconnect();
	}

	/** The launcher over Ann's thread (one unread of two) and an unknown number's thread. */
	private ConversationActivity open() throws Exception {
		// Only the first message, whose fourth argument is false, is unread, which gives Ann's row
		// "(1/2)". The 10086 thread has one read message and shows "(0/1)".
		Sample.photoContact(1, "Ann", "13800000001");
		Sample.sms("13800000001", "Hi [happy]", 1, false, now);
		Sample.sms("13800000001", "Yo [gif:12]", 2, true, now - 60000);
		Sample.sms("10086", "Balance", 1, true, now - 120000);
		Sample.threads(2);
		Sample.await(() -> ContactManager.getInstance().findContact("13800000001") != null);
		ConversationActivity a = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		// The list is filled asynchronously, so this waits until both threads have arrived before
		// any row is read.
		Sample.await(() -> a.getListAdapter().getCount() == 2);
		return a;
	}

	private static View row(ConversationActivity a, int i) {
		// Passing a null convertView builds a new row each time, so a row reflects the state at
		// the moment of the call. Tests call this again after every change.
		return a.getListAdapter().getView(i, null, a.getListView());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int spans(View v, int id) {
		Spanned s = (Spanned) ((TextView) v.findViewById(id)).getText();
		return s.getSpans(0, s.length(), ImageSpan.class).length;
	}

	private static String line(View r) {
		// Joins four fields with "|" so that one assertEquals checks them all, for example
		// "Ann|13800000001|(1/2)|Hi [happy]".
		return text(r, R.id.name) + "|" + text(r, R.id.phoneCode) + "|" + text(r, R.id.count) + "|" + text(r, R.id.messages);
	}

	private static int count(String uri, String where) {
		// Counts the provider rows that match where; a null where counts every row under the URI.
		return Sample.resolver().query(Uri.parse(uri), null, where, null, null).getCount();
	}

	private static String selected(ConversationActivity a) {
		// The condition is already true, so this call is used only for what Sample.await does
		// before it tests the condition. Only then are the flags read.
		Sample.await(() -> true);
		String s = "";
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			s += ((Conversation) a.getListAdapter().getItem(i)).isSelected() ? 1 : 0;
		return s;
	}

	private static void press(View bar, int id) {
		// A button that is disabled in the bar's current state fails the test here.
		assertTrue(bar.findViewById(id).isEnabled());
		bar.findViewById(id).performClick();
	}

	private static void menu(ConversationActivity a, int item) {
		// Opening the menu shows a popup window, and its grid is taken from the latest popup the
		// application has shown.
		a.onMenuOpened(0, null);
		GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.app_menu_grid);
		// Positions as the tests use them: 0 opens SettingActivity, 1 shows the delete bar, 2
		// starts NewMsgActivity for the invite.
		grid.performItemClick(null, item, item);
		Sample.await(() -> true);
	}

	@Test // job 1: the launcher starts GuaguaService and lists name, photo, number, unread/total, snippet with smileys, date
	public void startListsThreads() throws Exception {
		ConversationActivity a = open();
		assertEquals(GuaguaService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		View r = row(a, 0);
		assertEquals("Ann|13800000001|(1/2)|Hi [happy]", line(r));
		ImageView head = r.findViewById(R.id.head);
		// assertSame requires the very bitmap held by the contact, not an equal copy.
		assertSame(ContactManager.getInstance().findContact("13800000001").getPhoto(), ((BitmapDrawable) head.getDrawable()).getBitmap());
		// "[happy]" becomes one ImageSpan, but the text still reads "Hi [happy]".
		assertEquals(1, spans(r, R.id.messages));
		// The newest message is from today, so the date column shows the time only.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(r, R.id.last_datetime));
		assertEquals("Unknown|10086|(0/1)|Balance", line(row(a, 1)));
	}

	@Test // job 2: a row opens MsgActivity with named bubbles, smileys, a tag of no GIF as text, send times; the thread is marked read
	public void rowOpensConversation() throws Exception {
		ConversationActivity a = open();
		a.getListView().performItemClick(row(a, 0), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), i.getComponent().getClassName());
		// Sets the tasks ActivityManager reports, so that its top activity is the MsgActivity
		// component that was just started.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = i.getComponent();
		shadowOf(AppContext.getContext().getSystemService(ActivityManager.class)).setTasks(List.of(top));
		MsgActivity m = Robolectric.buildActivity(MsgActivity.class, i).setup().get();
		assertEquals(2, m.msgList.getAdapter().getCount());
		// Position 0 is the older "Yo" message and position 1 is the newer "Hi", so the bubbles
		// run oldest first.
		View in = m.msgList.getAdapter().getView(1, null, m.msgList);
		assertEquals("Ann: Hi [happy]", text(in, R.id.msg_body));
		assertEquals(1, spans(in, R.id.msg_body));
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(now)) + " ", text(in, R.id.message_sentime));
		// The sent message is labelled "Me", and its "[gif:12]" tag has no GIF, so it stays plain
		// text.
		assertEquals("Me: Yo [gif:12]", text(m.msgList.getAdapter().getView(0, null, m.msgList), R.id.msg_body));
		// Marking the thread read happens in the background, so this polls until no unread SMS is
		// left.
		Sample.await(() -> count("content://sms", "read = 0") == 0);
	}

	@Test // job 6: menu settings, add-contact icon, batch select all / invert / tap / invite / cancel / delete, long press delete
	public void editList() throws Exception {
		ConversationActivity a = open();
		menu(a, 0);
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Row 1 is the unknown number, whose add-contact icon sends ACTION_INSERT with the number
		// in the "phone" extra.
		row(a, 1).findViewById(R.id.addContact).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT + " 10086", add.getAction() + " " + add.getStringExtra("phone"));
		menu(a, 1);
		View bar = a.findViewById(R.id.delete_menu);
		assertEquals(View.VISIBLE, bar.getVisibility());
		press(bar, R.id.selection_all);
		assertEquals("11", selected(a));
		// After select-all, invert clears every flag.
		press(bar, R.id.invert_selection);
		assertEquals("00", selected(a));
		// A tap in batch mode toggles one row's flag instead of opening the thread.
		a.getListView().performItemClick(row(a, 1), 1, 1);
		assertEquals("01", selected(a));
		a.getListView().performItemClick(row(a, 0), 0, 0);
		// Both rows are selected here, so the invite lists Ann by name and 10086 by its number.
		menu(a, 2);
		NewMsgActivity invite = Robolectric.buildActivity(NewMsgActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GridView grid = invite.findViewById(R.id.user_add_manager);
		assertEquals(2, grid.getCount());
		assertEquals("Ann 10086", text(grid.getAdapter().getView(0, null, grid), R.id.user_item_name) + " "
				+ text(grid.getAdapter().getView(1, null, grid), R.id.user_item_name));
		assertEquals(a.getString(R.string.invite_msg), ((TextView) invite.findViewById(R.id.text_editorss)).getText().toString());
		// Row 0 is toggled off again, leaving "01" for esc_all to clear.
		a.getListView().performItemClick(row(a, 0), 0, 0);
		press(bar, R.id.esc_all);
		assertEquals("00", selected(a));
		a.getListView().performItemClick(row(a, 1), 1, 1);
		// Only 10086 is selected, so the delete leaves Ann's thread, hides the bar and closes the
		// progress dialog.
		press(bar, R.id.delete_selection);
		Sample.await(() -> a.getListAdapter().getCount() == 1);
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(a.progressDialog.isShowing());
		assertEquals("Ann", text(row(a, 0), R.id.name));
		// A long press shows a dialog titled "name<number>"; its item 0 deletes the thread, after
		// which no SMS rows remain.
		a.getListView().getOnItemLongClickListener().onItemLongClick(a.getListView(), row(a, 0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ann<13800000001>", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(0);
		Sample.await(() -> a.getListAdapter().getCount() == 0);
		assertEquals(0, count("content://sms", null));
	}
}
