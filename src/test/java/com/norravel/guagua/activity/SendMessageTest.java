/*
 * Sends messages from the conversation editor and the new-message screen, then checks the sent
 * rows in the SMS provider, the SmsManager shadow, the stub chat server and the PreferencesStore
 * counters. A message to a contact made active over the server connection goes to the server as a
 * MSG line instead of an SMS, and only those count as free. send types into a freshly built
 * conversation screen and presses send. sent reads back the last sent row for a number.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.PreferencesStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.GuaguaServer;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
	private GuaguaServer server;

	@After
	public void tearDown() throws Exception {
		// The AdManager singleton outlives each test, so it is disconnected and the server is
		// stopped, freeing its port for the next test.
		AdManager.getInstance().disconnect();
		if (server != null)
			server.stop();
	}

	static void send(String number, String text) {
		Sample.top(MsgActivity.class);
		// The thread id is passed as a string, so threads must be seeded before a send.
		Intent i = new Intent().putExtra("threadID", "" + ConversationManager.getInstance().findThreadId(number))
				.putExtra("address", number);
		MsgActivity a = Robolectric.buildActivity(MsgActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.text_editorss)).setText(text);
		a.findViewById(R.id.send_buttonss).performClick();
	}

	static String sent(String number, String column) {
		try (Cursor c = Sample.resolver().query(Uri.parse("content://sms/"), new String[] {column},
				"address = ? AND type = 2", new String[] {number}, null)) {
			// Only type 2 rows match; the last row in cursor order is read, and null is returned
			// when the number has none.
			return c.moveToLast() ? c.getString(0) : null;
		}
	}

	// Job 3: a plain SMS to a non-friend, a free message to an online friend; the counts move; a refused row still sends.
	@Test
	public void sendFromEditor() throws Exception {
		Sample.smsService();
		server = new GuaguaServer();
		server.start(5222);
		Sample.contact(1, "Li Na", "13800000001");
		Sample.contact(2, "Wang Fang", "13800000002");
		Sample.sms("13800000001", "hello", 1, true, 1000);
		Sample.sms("13800000002", "hi", 1, true, 2000);
		Sample.threads(2);
		Sample.loadContacts(2);
		assertTrue(AdManager.getInstance().login("13900000000"));
		// A copy-on-write list keeps the lines the friend receives, since await polls it while
		// lines arrive.
		List<String> got = new CopyOnWriteArrayList<>();
		// The friend's ADD line names the local number, after which the contact turns active.
		Sample.friend("13800000001", got).println("ADD 13900000000");
		Sample.await(() -> ContactManager.getInstance().findContact("13800000001").isActive());

		send("13800000002", "Plain text");
		Sample.await(() -> PreferencesStore.getTotalMsgNum() == 1);
		assertEquals("Plain text", sent("13800000002", "body"));
		// The plain send is stored with status 0 and counted in the month total, but not in the
		// free count.
		assertEquals("0", sent("13800000002", "status"));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("13800000002", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("Plain text", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
		assertEquals(1, PreferencesStore.getMsgNumInMonth());
		assertEquals(0, PreferencesStore.getTotalFreeMsgNum());
		sms.clearLastSentMultipartTextMessageParams();

		send("13800000001", "Free text");
		// The expected line is MSG, the sender's number and the UTF-8 body in Base64 without line
		// breaks.
		String msg = "MSG 13900000000 " + Base64.encodeToString("Free text".getBytes("UTF-8"), Base64.NO_WRAP);
		Sample.await(() -> got.contains(msg));
		assertEquals("Free text", sent("13800000001", "body"));
		// The params were cleared before this send, so null proves that no SMS went out for the
		// free message.
		assertNull(sms.getLastSentMultipartTextMessageParams());
		assertEquals(2, PreferencesStore.getMsgNumInMonth());
		assertEquals(2, PreferencesStore.getTotalMsgNum());
		assertEquals(1, PreferencesStore.getFreeMsgNumInMonth());
		assertEquals(1, PreferencesStore.getTotalFreeMsgNum());

		// Even with the provider refusing rows, the SMS still goes out and the total reaches 3.
		Sample.refuseSmsRows();
		send("13800000002", "Not stored");
		Sample.await(() -> PreferencesStore.getTotalMsgNum() == 3);
		assertEquals("Not stored", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
	}

	// Job 4: new message from the new-message button: suggestions, typed numbers, grid, add button, send to several.
	@Test
	public void newMessage() {
		Sample.smsService();
		Sample.contact(3, "Tom Green", "13800000003");
		Sample.loadContacts(1);
		PreferencesStore.putPreference("auto_update_day", "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		list.findViewById(R.id.newfile).performClick();
		NewMsgActivity a = Robolectric.buildActivity(NewMsgActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		EditText to = a.findViewById(R.id.user_code);
		ListView suggest = a.findViewById(R.id.contact_lenovo);
		GridView grid = a.findViewById(R.id.user_add_manager);
		// Text that matches a contact's name shows the suggestion list; picking entry 0 adds that
		// contact.
		to.setText("Tom");
		assertEquals(View.VISIBLE, suggest.getVisibility());
		suggest.performItemClick(null, 0, 0);
		// A trailing comma commits a typed number, and the unfinished 555 is committed when focus
		// moves to the body editor, which gives three recipients.
		to.setText("10086,");
		to.requestFocus();
		to.setText("555");
		a.findViewById(R.id.text_editorss).requestFocus();
		assertEquals(3, grid.getCount());
		assertEquals("3 recipients", ((TextView) a.findViewById(R.id.user_count)).getText().toString());
		// Clicking grid item 2, the 555 entry, removes it.
		grid.performItemClick(null, 2, 2);
		assertEquals(2, grid.getCount());

		a.findViewById(R.id.user_add).performClick();
		// The picker gets one extra per recipient mapping number to name, and a plain number maps
		// to itself.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsAll.class.getName(), pick.getComponent().getClassName());
		assertEquals("Tom Green", pick.getStringExtra("13800000003"));
		assertEquals("10086", pick.getStringExtra("10086"));
		assertEquals(2, pick.getExtras().size());

		((EditText) a.findViewById(R.id.text_editorss)).setText("Hello all");
		a.findViewById(R.id.send_buttonss).performClick();
		// Each recipient gets its own sent row; the last SmsManager call goes to the later
		// recipient, and the total rises by one per recipient.
		Sample.await(() -> "Hello all".equals(sent("13800000003", "body")) && "Hello all".equals(sent("10086", "body")));
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(2, PreferencesStore.getTotalMsgNum());
	}
}
