/*
 * Checks ConversationManager and related helpers: parsing recipient ids, smiley spans,
 * conversation-list row labels, marking a thread read and deleting messages and threads. Rows go
 * in through Sample and each test waits until the expected thread count is loaded. Deletes and
 * read marks reach the provider on their own schedule, so results are polled with Sample.await.
 */
package com.norravel.guagua.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.activity.ConversationActivity;
import com.norravel.guagua.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationRulesTest {
	/**
	 * Taken once per test, so messages dated relative to it keep a fixed newest-first order.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void loaded() {
		Sample.await(() -> ConversationManager.getInstance().version == 3);
	}

	/**
	 * Finds a loaded thread by its recipients string and throws an AssertionError carrying that
	 * string if none matches.
	 */
	private static Conversation thread(String recipients) {
		for (Object o : ConversationManager.getInstance().getThreads())
			if (((Conversation) o).getRecipientsString().equals(recipients))
				return (Conversation) o;
		throw new AssertionError(recipients);
	}

	private static int count(String uri, String where) {
		return Sample.resolver().query(Uri.parse(uri), null, where, null, null).getCount();
	}

	/**
	 * Lists each ImageSpan as "start-end=name ". Any icon other than the cool one is recorded as
	 * happy, so it only suits text holding those two smileys.
	 */
	private static String spans(CharSequence text, int[] icons) {
		Spanned s = (Spanned) text;
		String r = "";
		for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class))
			r += s.getSpanStart(span) + "-" + s.getSpanEnd(span) + "="
					+ (shadowOf(span.getDrawable()).getCreatedFromResId() == icons[SmileyResources.coolIndex] ? "cool " : "happy ");
		return r;
	}

	@Test // ConversationManager.parseRecipients: ids to numbers, +86 dropped, bad or unknown ids skipped, one comma list split
	public void parseRecipients() {
		ConversationManager m = ConversationManager.getInstance();
		HashMap names = new HashMap();
		names.put(1L, "+8613800000001");
		names.put(2L, "10086");
		names.put(3L, "13800000003,13800000004");
		// Setting contactNames directly skips loading, so parseRecipients sees only these three
		// ids.
		m.contactNames = names;
		// Id 1 loses its +86 prefix, "x" is not a number and id 9 is unknown, so both are skipped.
		// Id 2 gives "10086".
		assertEquals(List.of("13800000001", "10086"), m.parseRecipients("1 x 9 2"));
		// A single entry holding a comma list is split into separate numbers.
		assertEquals(List.of("13800000003", "13800000004"), m.parseRecipients("3"));
	}

	@Test // SmileyParser / SmileyManager: each known smiley text gets its own icon span, other bracketed text none
	public void smileys() {
		String text = "a[happy][cool] [nope] [happy";
		// "[happy]" spans 1 to 8 and "[cool]" spans 8 to 14. "[nope]" is unknown and the trailing
		// "[happy" is never closed, so neither gets a span.
		String want = "1-8=happy 8-14=cool ";
		assertEquals(want, spans(SmileyParser.getInstance().addSmileys(text), SmileyParser.smileyResIds));
		// Both parsers must give the same spans, each using its own icon table.
		assertEquals(want, spans(SmileyManager.getInstance().replaceSmileys(text), SmileyManager.smileyIcons));
	}

	@Test // row snippet labels: GIF label with its name, attachment label after the text or alone, group label with first
	// number and count; a link with no numeric size is no attachment; a closed list leaves the contact listeners
	public void rowLabels() {
		Sample.sms("13800000001", "[gif:4]", 1, true, now);
		// The link's size field 2048 is numeric, so the row shows the text followed by the
		// attachment label, with no newline.
		Sample.sms("13800000002", "The photo\n[http://files.example/1/2048/jpg/photo]", 1, true, now - 1000);
		Sample.sms("13800000003,13800000004", "All", 2, true, now - 2000);
		Sample.sms("13800000005", "[http://files.example/1/big/jpg/photo]", 1, true, now - 3000);
		Sample.threads(4);
		// The count is taken before the list opens, so destroying it can be checked to remove
		// exactly the listeners it added.
		int listeners = ContactManager.getInstance().listeners.size();
		ActivityController<ConversationActivity> list = Robolectric.buildActivity(ConversationActivity.class).setup();
		ConversationActivity a = list.get();
		Sample.await(() -> a.getListAdapter().getCount() == 4);
		String[] rows = new String[4];
		for (int i = 0; i < 4; i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View r = a.getListAdapter().getView(i, null, a.getListView());
			rows[i] = ((TextView) r.findViewById(R.id.name)).getText() + "|" + ((TextView) r.findViewById(R.id.phoneCode)).getText()
					+ "|" + ((TextView) r.findViewById(R.id.messages)).getText();
		}
		assertEquals("Unknown|13800000001|GIF [gif:4]", rows[0]);
		assertEquals("Unknown|13800000002|The photo[Attachment]", rows[1]);
		assertEquals("Group chat|13800000003 (2 people)|All", rows[2]);
		assertEquals("Unknown|13800000005|[Attachment]", rows[3]);
		Conversation bad = thread("13800000005");
		Sample.await(() -> bad.getMessages().size() == 1);
		assertNull(((SmsRecord) bad.getMessages().get(0)).getAttachment());
		list.destroy();
		assertEquals(listeners, ContactManager.getInstance().listeners.size());
	}

	@Test // Conversation.markAsRead: the thread's SMS and MMS turn read and its unread count drops; other threads stay unread
	public void markAsRead() {
		Sample.sms("13800000001", "a", 1, false, now);
		Sample.mms("13800000001", "s", "t", null);
		Sample.sms("10086", "b", 1, false, now);
		Sample.threads(2);
		Conversation c = thread("13800000001");
		// The thread's unread SMS and its MMS make 2, while the 10086 SMS is in another thread.
		Sample.await(() -> c.getUnreadCount() == 2);
		c.markAsRead();
		Sample.await(() -> c.getUnreadCount() == 0);
		assertEquals(0, count("content://mms", "read = 0"));
		// The only unread SMS left belongs to the 10086 thread.
		assertEquals(1, count("content://sms", "read = 0"));
	}

	@Test // deleting: removeMessages drops only the chosen SMS and MMS (not an SMS sharing the MMS's id); deleteThreads whole threads
	public void delete() {
		Sample.sms("13800000001", "a", 1, true, now);
		Sample.sms("13800000001", "b", 1, true, now - 1000);
		Sample.mms("13800000001", "s", "t", null);
		Sample.sms("10086", "c", 1, true, now);
		Sample.sms("10087", "d", 1, true, now);
		Sample.threads(3);
		Conversation c = thread("13800000001");
		Sample.await(() -> c.getMessages().size() == 3);
		List drop = new ArrayList();
		for (Object o : c.getMessages())
			if (!"a".equals(((SmsRecord) o).getBody()))
				drop.add(o);
		c.removeMessages(drop);
		assertEquals(1, c.getMessages().size());
		// Provider deletes complete on their own schedule, so the test polls until the MMS is gone
		// and fewer than four SMS remain.
		Sample.await(() -> count("content://mms", null) == 0 && count("content://sms", null) < 4);
		assertEquals(1, count("content://sms", "body = 'a'"));
		List ids = new ArrayList();
		ids.add(Integer.valueOf(c.getThreadId()));
		ids.add(Integer.valueOf(thread("10086").getThreadId()));
		ConversationManager.getInstance().deleteThreads(ids);
		// Waits until deleteThreads has left exactly one thread loaded.
		Sample.threads(1);
		assertEquals("10087", ((Conversation) ConversationManager.getInstance().getThreads().get(0)).getRecipientsString());
		assertEquals(1, count("content://sms", null));
	}
}
