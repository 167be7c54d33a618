/*
 * Drives the conversation screen and the popup-message screen through their UI under Robolectric,
 * then checks the SMS provider, the clipboard, started intents and the SmsManager shadow. Messages
 * are seeded through Sample, and each screen is built from an intent that carries the thread id as
 * a string. The helpers rows, longPress and menu are shared by both tests. rows reads the same
 * provider the screens write to, so a deleted message is proven gone from storage and not only
 * from the list.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.tool.ConversationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
	/**
	 * Counts SMS provider rows that match the selection; a null selection counts every row, which
	 * proves that one message is left after the batch delete.
	 */
	static int rows(String where) {
		try (Cursor c = Sample.resolver().query(Uri.parse("content://sms/"), null, where, null, null)) {
			return c.getCount();
		}
	}

	static void longPress(ListView list, int position, int item) {
		// getChildAt indexes only the visible children, so the adapter position is shifted by the
		// first visible position; with nothing scrolled, position 0 is child 0.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		// The long press opens an item dialog: here entry 0 copies, 1 forwards and 2 deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Sample.await(() -> true);
	}

	static void menu(MsgActivity a, int item) {
		a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		// Opening the options panel shows a popup window whose content holds the menu grid; item 0
		// enters batch delete and item 1 inserts the invite text.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((GridView) menu.findViewById(R.id.app_menu_grid)).performItemClick(null, item, item);
		Sample.await(() -> true);
	}

	// Job 7: long press copy / forward / delete, menu batch delete and invite (also in a group of no contacts), call and
	// add-contact.
	@Test
	public void messageActions() {
		long first = Sample.sms("13800000005", "First note", 1, true, 1000);
		long second = Sample.sms("13800000005", "Second note", 2, true, 2000);
		Sample.sms("13800000005", "Third note", 1, true, 3000);
		Sample.threads(1);
		Sample.top(MsgActivity.class);
		Intent i = new Intent().putExtra("address", "13800000005")
				.putExtra("threadID", "" + ConversationManager.getInstance().findThreadId("13800000005"));
		MsgActivity a = Robolectric.buildActivity(MsgActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.msg_list);
		assertEquals(3, list.getCount());

		// Position 0 holds the message dated 1000, so copying it puts the first note on the
		// clipboard.
		longPress(list, 0, 0);
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("First note", clip.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(list, 1, 1);
		Intent forward = shadowOf(a).getNextStartedActivity();
		assertEquals(NewMsgActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("Second note", forward.getStringExtra("body"));
		longPress(list, 0, 2);
		// The wait covers both the provider row and the list count (3 down to 2), so it holds
		// whichever of them updates last.
		Sample.await(() -> rows("_id = " + first) == 0 && list.getCount() == 2);

		menu(a, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.msg_delete_menu).getVisibility());
		// Position 0 is now the second note; deleting the selection leaves one row in the whole
		// provider.
		list.performItemClick(list.getChildAt(0), 0, 0);
		a.findViewById(R.id.delete_selection).performClick();
		Sample.await(() -> rows("_id = " + second) == 0 && list.getCount() == 1);
		assertEquals(1, rows(null));

		menu(a, 1);
		assertEquals(a.getString(R.string.invite_msg), ((EditText) a.findViewById(R.id.text_editorss)).getText().toString());
		// Calling dials the thread's number as a tel URI, and add-contact sends an insert intent
		// with the number in the phone extra.
		a.findViewById(R.id.user_call).performClick();
		assertEquals("tel:13800000005", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.addContact).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("13800000005", add.getStringExtra("phone"));

		// A group thread is keyed by comma-joined numbers and opened without an address extra; the
		// invite entry must still fill the editor when none of them is a contact.
		Sample.sms("13800000006,13800000007", "All", 2, true, 4000);
		Sample.threads(2);
		MsgActivity group = Robolectric.buildActivity(MsgActivity.class, new Intent().putExtra("threadID",
				"" + ConversationManager.getInstance().findThreadId("13800000006,13800000007"))).setup().get();
		menu(group, 1);
		assertEquals(a.getString(R.string.invite_msg), ((EditText) group.findViewById(R.id.text_editorss)).getText().toString());
	}

	static Intent pop(long id, String name, String addr, String content) {
		// The row id is carried as an int extra, so the long id is cast down.
		return new Intent("com.norravel.guagua.activity.POPSMS").putExtra("id", (int) id).putExtra("name", name)
				.putExtra("addr", addr).putExtra("content", content).putExtra("type", "SMS");
	}

	// Job 15: popup messages, last / next, quick reply, call.
	@Test
	public void popupMessages() {
		Sample.smsService();
		long id1 = Sample.sms("13800000007", "Are you there?", 1, false, 1000);
		long id2 = Sample.sms("13800000008", "Call me", 1, false, 2000);
		Sample.threads(2);
		PopMsgActivity a = Robolectric.buildActivity(PopMsgActivity.class, pop(id1, "Amy", "13800000007", "Are you there?"))
				.setup().get();
		// The first message starts the screen and the second arrives by broadcast, so the adapter
		// must reach two entries before navigation is checked.
		a.sendBroadcast(pop(id2, "Bob", "13800000008", "Call me"));
		Sample.await(() -> a.messageAdapter.getCount() == 2);
		View last = a.findViewById(R.id.last_item), next = a.findViewById(R.id.next_item);
		assertEquals(View.GONE, last.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		Sample.await(() -> true);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals(View.GONE, next.getVisibility());
		View shown = ((AppGallery) a.findViewById(R.id.msg_popu_list)).getSelectedView();
		assertEquals("Call me", ((TextView) shown.findViewById(R.id.message_con)).getText().toString());

		((EditText) a.findViewById(R.id.pop_reply_msg_edit)).setText("On my way");
		// A quick reply shows the sent toast, drops the replied message from the adapter, marks
		// its row read and sends the text to its sender.
		a.findViewById(R.id.pop_reply_btn).performClick();
		assertEquals(a.getString(R.string.fastreply_send), ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.messageAdapter.getCount());
		assertEquals(1, rows("read = 1 AND _id = " + id2));
		Sample.await(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
		assertEquals("13800000008", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("On my way", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0));

		// With the replied message gone, the remaining one is the first, so the call button dials
		// that sender.
		a.findViewById(R.id.pop_call_btn).performClick();
		assertEquals("tel:13800000007", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
