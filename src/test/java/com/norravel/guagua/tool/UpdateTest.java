/*
 * Robolectric tests of automatic updates. UpdateChecker reads update.example/version.txt from
 * StubHttpServer; the text is "version#title" followed by note lines. Each test picks the weekday
 * through today(), which changes the JVM-wide default time zone. tearDown restores the zone
 * captured in the field and disconnects AdManager.
 */
package com.norravel.guagua.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.norravel.Sample;
import com.norravel.guagua.activity.ConversationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubHttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Captured at construction, before any call to today, so tearDown can put the real zone back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private StubHttpServer http;

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		AdManager.getInstance().disconnect();
		if (http != null)
			http.stop();
	}

	// Job 27: on a due day ConversationActivity's start checks the version, shows the dialog and downloads the APK.
	@Test
	public void updateAtStart() throws Exception {
		http = StubHttpServer.start();
		// The dialog shows only the note lines, each ending in "\n", as the assertion below
		// expects "Faster sending\n".
		http.put("update.example", "/version.txt", "2#Release 2\nFaster sending".getBytes("UTF-8"));
		http.put("update.example", "/guagua.apk", new byte[] {'P', 'K', 5, 6});
		File apk = new File(StoragePaths.DOWNLOAD_DIR + "guagua.apk");
		// The old APK is removed so that the byte comparison at the end proves this download wrote
		// it.
		apk.delete();
		// Sunday is a due day, so the activity's start runs the check.
		today(Calendar.SUNDAY);
		Robolectric.buildActivity(ConversationActivity.class).setup();
		Sample.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster sending\n", shadowOf(dialog).getMessage().toString());
		// Once the check succeeds, the day of the month is saved, so another start on the same day
		// is not due.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
				PreferencesStore.getPreferenceString("auto_update_day", null));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the click show the progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The download is taken as finished when the progress dialog closes.
		Sample.await(() -> !progress.isShowing());
		assertArrayEquals(new byte[] {'P', 'K', 5, 6}, Files.readAllBytes(apk.toPath()));
	}

	// UpdateChecker rules: due on Sundays and Wednesdays once a day; only a newer version alerts; no network keeps the day.
	@Test
	public void updateRules() throws Exception {
		today(Calendar.MONDAY);
		assertFalse(UpdateChecker.isUpdateDue());
		today(Calendar.WEDNESDAY);
		assertTrue(UpdateChecker.isUpdateDue());
		String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		PreferencesStore.putPreference("auto_update_day", day);
		// A due weekday stops being due once auto_update_day holds today's day of the month.
		assertFalse(UpdateChecker.isUpdateDue());
		today(Calendar.SUNDAY);
		assertTrue(UpdateChecker.isUpdateDue());

		List<Object> alerts = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper(), m -> alerts.add(m.obj));
		PreferencesStore.removePreference("auto_update_day");
		// StubHttpServer is not started yet, so the fetch fails and auto_update_day stays unset,
		// which keeps the day due.
		new UpdateChecker(handler).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PreferencesStore.getPreferenceString("auto_update_day", null));
		http = StubHttpServer.start();
		// Version 1 raises no alert but still records the day, so isUpdateDue turns false.
		http.put("update.example", "/version.txt", "1#Same\nNothing new".getBytes("UTF-8"));
		new UpdateChecker(handler).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alerts.isEmpty());
		assertFalse(UpdateChecker.isUpdateDue());
		http.put("update.example", "/version.txt", "3#Newer\nNew skins\nVoice".getBytes("UTF-8"));
		new UpdateChecker(handler).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The alert carries only the note lines, each ending in "\n"; the title after '#' is
		// dropped.
		assertEquals("New skins\nVoice\n", alerts.get(0));
	}

	// Sets the default time zone so that the local date falls on the given day of the week.
	private static void today(int dayOfWeek) {
		// The first check uses the current zone. Each miss then sets the raw offset to k days,
		// with k from 0 to 6, which covers all seven weekdays. For example, if it is Friday at
		// offset 0 and Sunday is wanted, k=1 gives Saturday and k=2 gives Sunday.
		for (int k = 0; Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != dayOfWeek; k++)
			TimeZone.setDefault(new SimpleTimeZone(k * 86400000, "Day" + k));
	}
}
