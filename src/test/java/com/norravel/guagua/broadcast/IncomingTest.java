/*
 * Feeds incoming SMS and MMS broadcasts into the app and checks storage, the inbox popup and the
 * alerts. setUp records the shadow of every MediaPlayer that is created, so the list's size counts
 * how many ringtones played. receive wraps each body part in a hand-built PDU, sends the ordered
 * SMS broadcast and drains the main looper. front fakes which package owns the top task, which
 * decides whether the app broadcasts a popup or starts PopMsgActivity.
 */
package com.norravel.guagua.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.norravel.Sample;
import com.norravel.guagua.activity.PopMsgActivity;
import com.norravel.guagua.activity.R;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncomingTest {
	/**
	 * One entry per MediaPlayer created during the test, in creation order, so index 0 is the SMS
	 * ringtone and index 1 the MMS one.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Gives every data source default media info, so players can start without real media
		// files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	// Job 14: an incoming SMS is stored in the inbox, alerts by the settings and pops up; MMSReceiver alerts; a refused
	// row neither alerts nor pops up.
	@Test
	public void incomingSms() {
		Sample.contact(1, "张伟", "13800000001");
		// Contacts load on their own schedule, and the sender's name is known only after the
		// lookup succeeds.
		Sample.await(() -> ContactManager.getInstance().findContact("13800000001") != null);
		PreferencesStore.setRemindAudio(false);
		// With the app's own package on top, the alert is the POPSMS broadcast rather than a
		// started activity.
		front("com.norravel.guagua.activity");
		// The two PDUs are joined into one stored body. The "+86" prefix is dropped, which is why
		// the query below uses "13800000001".
		receive("+8613800000001", "Hello ", "世界");
		Cursor c = Sample.resolver().query(Uri.parse("content://sms/inbox"), new String[] {"_id", "body", "read"},
				"address = ?", new String[] {"13800000001"}, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Hello 世界", c.getString(1));
		assertEquals(0, c.getInt(2));
		Intent pop = last("com.norravel.guagua.activity.POPSMS");
		assertEquals("张伟", pop.getStringExtra("name"));
		assertEquals("Hello 世界", pop.getStringExtra("content"));
		assertEquals(c.getInt(0), pop.getIntExtra("id", -1));
		assertEquals(1704164645000L, pop.getLongExtra("time", 0));
		assertEquals(0, players.size());
		assertFalse(shadowOf(vibrator()).isVibrating());
		// With the app in front, no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		PreferencesStore.setRemindAudio(true);
		PreferencesStore.setRemindShock(true);
		PreferencesStore.putPreference("RING_PATH", "3");
		// With these settings the test expects the dian_yin ringtone and a five-step vibration
		// pattern.
		PreferencesStore.putPreference("RING_SHOCK_FREQUENCY", "2");
		// With another package on top, the app starts PopMsgActivity instead of broadcasting.
		front("com.android.launcher");
		receive("13900000009", "Call me");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PopMsgActivity.class.getName(), started.getComponent().getClassName());
		// The sender is not a contact, so the name is the "unkown" string resource.
		assertEquals(app.getString(R.string.unkown), started.getStringExtra("name"));
		assertEquals("13900000009", started.getStringExtra("addr"));
		assertEquals(1, players.size());
		assertEquals(R.raw.dian_yin, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertArrayEquals(new long[] {1000, 500, 1000, 500, 1000}, shadowOf(vibrator()).getPattern());

		Intent mms = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
		mms.setType("application/vnd.wap.mms-message").setClass(app, MMSReceiver.class);
		// The push broadcast is addressed straight to MMSReceiver. Its alert comes later, so the
		// test waits for the second player.
		app.sendBroadcast(mms);
		Sample.await(() -> players.size() == 2);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

		Sample.refuseSmsRows();
		receive("13900000009", "Not stored");
		assertNull(shadowOf(app).getNextStartedActivity());
		// A row the provider refuses gives no popup and no new player, so the alert depends on a
		// successful insert.
		assertEquals(2, players.size());
	}

	private void receive(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i]);
		// All parts go in a single "pdus" array, as the receiver joins them into one message.
		// Idling the looper delivers the ordered broadcast before receive returns.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// An SMS-DELIVER PDU (no SMSC, UCS-2 text) sent at 2024-01-02 03:04:05 UTC.
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length byte counts digits only, not the "+". For "+8613800000001" it is 13.
		String digits = from.replace("+", "");
		// The address type byte is chosen by whether the number started with "+".
		out.writeBytes(new byte[] {0, 4, (byte) digits.length(), (byte) (from.startsWith("+") ? 0x91 : 0x81)});
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2)
			out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		// UTF-16BE uses two bytes per character, so "Hello " is 12 bytes. The single length byte
		// limits a part to 127 characters.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.writeBytes(new byte[] {0, 8, 0x42, 0x10, 0x20, 0x30, 0x40, 0x50, 0, (byte) text.length});
		out.writeBytes(text);
		return out.toByteArray();
	}

	private void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only topActivity is set, so this is what the app's front check reads.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/**
	 * Searches from the newest broadcast backwards, so the latest matching intent wins. If none
	 * matches it throws an AssertionError naming the action.
	 */
	private Intent last(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--)
			if (action.equals(sent.get(i).getAction()))
				return sent.get(i);
		throw new AssertionError("no " + action);
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}
}
