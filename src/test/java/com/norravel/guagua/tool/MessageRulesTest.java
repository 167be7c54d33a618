/*
 * Checks message-level rules: how SmsRecord splits a file link and reads the protocol string, how
 * the monthly send counters roll over, and how NewMsgActivity validates addresses. It also checks
 * that sends without a recipient or reply text are refused. compose and refused are
 * package-visible helpers that open a blank composer and assert the address error dialog.
 */
package com.norravel.guagua.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.GridView;

import com.norravel.Sample;
import com.norravel.guagua.activity.AppGallery;
import com.norravel.guagua.activity.NewMsgActivity;
import com.norravel.guagua.activity.PopMsgActivity;
import com.norravel.guagua.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
	// SmsRecord: a body with a file link splits into text, url and description; display text rebuilds it.
	@Test
	public void linkAndProtocol() {
		SmsRecord m = new SmsRecord();
		// A link is "\n[url]" followed by a description. getBody keeps only the text before it,
		// and getDisplayText puts all parts back together.
		m.setBody("See this\n[http://files.example/1/2048/jpg/photo]A photo");
		assertEquals("See this", m.getBody());
		assertEquals("http://files.example/1/2048/jpg/photo", m.getAttachUrl());
		assertEquals("See this\n[http://files.example/1/2048/jpg/photo]A photo", m.getDisplayText());
		SmsRecord bare = new SmsRecord();
		bare.setBody("[http://files.example/9/1/txt/a]");
		assertEquals("", bare.getBody());
		// A link-only body has empty text, yet the rebuilt display text still starts with the
		// newline.
		assertEquals("\n[http://files.example/9/1/txt/a]", bare.getDisplayText());
		SmsRecord plain = new SmsRecord();
		plain.setBody("Tea [tea] at five]");
		// Brackets that hold no link are left as plain text.
		assertEquals("Tea [tea] at five]", plain.getDisplayText());

		plain.parseProtocol("GUAGUA:12:3");
		assertEquals(2, plain.getProtocol());
		assertEquals(12, plain.getAttachId());
		// "GUAGUA:12:3" gives protocol 2, attach id 12 and attach index 3.
		assertEquals(3, plain.getAttachIndex());
		SmsRecord idOnly = new SmsRecord();
		idOnly.parseProtocol("GUAGUA:5");
		assertEquals(5, idOnly.getAttachId());
		// Without a second number the index stays -1.
		assertEquals(-1, idOnly.getAttachIndex());
		SmsRecord none = new SmsRecord();
		none.parseProtocol(null);
		none.parseProtocol("0");
		assertEquals(0, none.getProtocol());
		// Neither null nor "0" changes the defaults of protocol 0 and attach id -1.
		assertEquals(-1, none.getAttachId());
	}

	// PreferencesStore: free sends answer the free total; a stored month other than this one zeroes the monthly counts only.
	@Test
	public void monthlyCounters() {
		assertEquals(1, PreferencesStore.recordSentMessage(true));
		assertEquals(0, PreferencesStore.recordSentMessage(false));
		// A free send returns the running free count (1, then 2), while a paid send returns 0.
		assertEquals(2, PreferencesStore.recordSentMessage(true));
		assertEquals(3, PreferencesStore.getMsgNumInMonth());
		assertEquals(2, PreferencesStore.getFreeMsgNumInMonth());
		SharedPreferences p = AppContext.getContext().getSharedPreferences("guagua", 0);
		// Calendar.MONTH counts from 0. Adding 1 and taking it modulo 12 gives a different month
		// number, for example 3 in March.
		int other = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12;
		p.edit().putInt("RECORD_MONTH", other).commit();
		assertEquals(0, PreferencesStore.getMsgNumInMonth());
		assertEquals(0, PreferencesStore.getFreeMsgNumInMonth());
		assertEquals(3, PreferencesStore.getTotalMsgNum());
		assertEquals(2, PreferencesStore.getTotalFreeMsgNum());
		// The stale month is stored with a leftover monthly count of 7.
		p.edit().putInt("RECORD_MONTH", other).putInt("MSG_NUM_IN_MONTH", 7).commit();
		PreferencesStore.recordSentMessage(false);
		// The next send starts the monthly count again at 1 rather than adding to 7, while the
		// total goes from 3 to 4.
		assertEquals(1, PreferencesStore.getMsgNumInMonth());
		assertEquals(4, PreferencesStore.getTotalMsgNum());
	}

	static NewMsgActivity compose() {
		// The body extra is empty, so the composer opens with no text.
		return Robolectric.buildActivity(NewMsgActivity.class, new Intent().putExtra("body", "")).setup().get();
	}

	static void refused(EditText to) {
		// Takes the most recent alert dialog, so each call must follow the entry it checks.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Address error", shadowOf(d).getTitle());
		assertEquals("", to.getText().toString());
		// Dismissed so the check of the next entry does not see this dialog still showing.
		d.dismiss();
	}

	// NewMsgActivity: "+digits" and "digits," are taken; other entries are cleared with the address error dialog.
	@Test
	public void addressRules() {
		Sample.contact(3, "Tom Green", "13800000003");
		Sample.loadContacts(1);
		NewMsgActivity a = compose();
		EditText to = a.findViewById(R.id.user_code);
		GridView grid = a.findViewById(R.id.user_add_manager);
		to.requestFocus();
		to.setText("+8613900000009");
		// Moving focus away commits the "+digits" entry, while "10086," is committed by its
		// trailing comma.
		a.findViewById(R.id.text_editorss).requestFocus();
		to.setText("10086,");
		assertEquals(2, grid.getCount());
		to.setText("12a");
		refused(to);
		to.setText("ab,");
		// Both a letter among the digits and a letters-only entry before a comma are refused.
		refused(to);
		to.requestFocus();
		to.setText("Tom");
		a.findViewById(R.id.text_editorss).requestFocus();
		// Even a name matching a contact is refused when focus leaves, and the two entries already
		// taken stay put.
		refused(to);
		assertEquals(2, grid.getCount());
		assertEquals("+8613900000009", ((StringPair) grid.getAdapter().getItem(0)).getSecond());
		assertEquals("10086", ((StringPair) grid.getAdapter().getItem(1)).getSecond());
	}

	// Error paths: a send with no recipient and an empty quick reply are refused with a notice; nothing is sent.
	@Test
	public void refusedSends() {
		Sample.smsService();
		NewMsgActivity a = compose();
		((EditText) a.findViewById(R.id.text_editorss)).setText("Hello");
		a.findViewById(R.id.send_buttonss).performClick();
		// With no recipient, Send shows the "input_contact" string and sends nothing.
		assertEquals(a.getString(R.string.input_contact), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.attach_buttonss).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		// The attach button is refused with the same notice, bringing the toast count to two.
		assertEquals(a.getString(R.string.input_contact), ShadowToast.getTextOfLatestToast());

		long id = Sample.sms("13800000007", "Are you there?", 1, false, 1000);
		Intent i = new Intent().putExtra("id", (int) id).putExtra("addr", "13800000007").putExtra("content", "Are you there?");
		PopMsgActivity pop = Robolectric.buildActivity(PopMsgActivity.class, i).setup().get();
		pop.findViewById(R.id.pop_reply_btn).performClick();
		// An empty quick reply shows the "send_data" notice, and the popup list still holds the
		// one incoming message.
		assertEquals(pop.getString(R.string.send_data), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((AppGallery) pop.findViewById(R.id.msg_popu_list)).getAdapter().getCount());
		Sample.await(() -> true);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		try (Cursor c = Sample.resolver().query(Uri.parse("content://sms/"), null, "read = 0 OR type = 2", null, null)) {
			// Only the original unread message is in the store. A stored sent message (type 2)
			// would raise the count.
			assertEquals(1, c.getCount());
		}
	}
}
