/*
 * Runs the whole app under Robolectric as a demonstration. It starts a local HTTP server and a
 * chat server, inserts three contacts, five SMS rows from four addresses and one MMS, waits for
 * the contact and conversation managers to load, and prints what they hold. It then builds the
 * launcher activity, waits until its list shows the same five threads and prints each row's
 * fields. Finally it closes the ad manager's connection and stops both servers, so no socket
 * outlives the run.
 */
package com.norravel;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norravel.guagua.activity.ConversationActivity;
import com.norravel.guagua.activity.R;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GuaguaServer;
import stubs.StubHttpServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: not a test (the default test run leaves it out). It runs the program under Robolectric with
 * the stand-in providers holding a small sample, then prints what FXApp has loaded and each row of the
 * launcher screen, ConversationActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StubHttpServer http = StubHttpServer.start();
		http.put("update.example", "/version.txt", "1#First release".getBytes("UTF-8"));
		GuaguaServer guagua = new GuaguaServer();
		guagua.start(5222);
		PreferencesStore.putPreference("LOCAL_ADDR", "13900000000");
		Sample.contact(1, "张伟", "13800000001");
		Sample.contact(2, "李娜", "13800000002");
		Sample.contact(3, "Tom Green", "13800000003");
		long now = System.currentTimeMillis();
		// Dates step back from now, so each thread's last message time is fixed relative to the
		// run.
		Sample.sms("13800000001", "Dinner tonight? [happy]", 1, false, now - 3600000);
		Sample.sms("13800000001", "Sure [cool][tea]", 2, true, now - 3000000);
		Sample.sms("13800000002", "[gif:4]", 1, false, now - 2000000);
		Sample.sms("13800000003", "The photo [http://files.example/1/2048/jpg/photo]", 1, true, now - 1000000);
		// 86400000L keeps the product in long: forty days is 3,456,000,000 ms, which is more than
		// Integer.MAX_VALUE and would overflow as int.
		Sample.sms("10086", "Your balance is low", 1, false, now - 86400000L * 40);
		File image = new File(System.getProperty("java.io.tmpdir"), "sample.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// Writes a four-byte file so the image part's _data path points at a real file.
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		Sample.mms("13800000004", "Holiday", "Greetings from the beach", image.getPath());
		// Five threads: the four SMS addresses plus the MMS sender.
		Sample.threads(5);
		Sample.await(() -> ContactManager.getInstance().getContacts().size() == 3);

		System.out.println("== FXApp loaded");
		// Elements come back as Object, hence the casts in both loops.
		for (Object o : ContactManager.getInstance().getContacts()) {
			Contact c = (Contact) o;
			System.out.println("contact  " + c.getName() + "  " + c.getNumber() + "  (" + c.getPinyin() + ")");
		}
		for (Object o : ConversationManager.getInstance().getThreads()) {
			Conversation c = (Conversation) o;
			System.out.println("thread   " + c.getRecipientsString() + "  " + c.getMessageCount() + " messages");
		}

		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		// The activity fills its list on its own schedule, so the count is awaited rather than
		// read right after setup.
		Sample.await(() -> activity.getListAdapter().getCount() == 5);
		System.out.println("== ConversationActivity");
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(text(row, R.id.name) + " | " + text(row, R.id.phoneCode) + " | " + text(row, R.id.count)
					+ " | " + text(row, R.id.messages) + " | " + text(row, R.id.last_datetime));
		}
		AdManager.getInstance().disconnect();
		guagua.stop();
		http.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
