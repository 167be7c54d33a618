/*
 * Exercises four screens through Robolectric: the GIF picker's tap and long-press results, MMS
 * rendering from rows in the MMS content provider, the Help and About pages opened from settings,
 * and the registration screen that the background service opens. Only the registration test starts
 * the stub HTTP server and the server stub. It keeps them in fields so that tearDown can stop
 * them, and the null checks cover the other tests. tearDown also disconnects the AdManager
 * singleton after every test, because its connection is not tied to any activity.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.mms.MmsPartView;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.GuaguaService;
import com.norravel.guagua.tool.PreferencesStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GuaguaServer;
import stubs.StubHttpServer;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ViewScreensTest {
	/**
	 * Set only by registrationMakesServiceRetrySignIn, so tearDown must allow it to be null.
	 */
	private StubHttpServer http;
	private GuaguaServer guagua;

	@After
	public void tearDown() throws Exception {
		// The AdManager singleton's connection outlives each test's activities, so it is dropped
		// even when a test never signed in.
		AdManager.getInstance().disconnect();
		if (guagua != null)
			guagua.stop();
		if (http != null)
			http.stop();
	}

	// Job 11: a tap returns the GIF name; a long press previews it, plays it and sends it back.
	@Test
	public void gifTapAndPreviewSend() {
		GifPreviewActivity tap = Robolectric.buildActivity(GifPreviewActivity.class).setup().get();
		GridView grid = tap.findViewById(R.id.gif_preview_grid);
		// The grid offers nine GIFs, and positions 0 to 8 are valid for the taps below.
		assertEquals(9, grid.getAdapter().getCount());
		// The returned name is built from the tapped position, so position 4 gives "[gif:4]".
		grid.performItemClick(null, 4, 4);
		assertTrue(tap.isFinishing());
		assertEquals("[gif:4]", shadowOf(tap).getResultIntent().getStringExtra("gifName"));
		GifPreviewActivity press = Robolectric.buildActivity(GifPreviewActivity.class).setup().get();
		GridView grid2 = press.findViewById(R.id.gif_preview_grid);
		// The long-click listener is called directly with the child at index 2, and the preview it
		// opens must later send "[gif:2]".
		grid2.getOnItemLongClickListener().onItemLongClick(grid2, grid2.getChildAt(2), 2, 2);
		PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(preview.isShowing());
		// Unlike a tap, a long press only shows the preview and leaves the picker open.
		assertFalse(press.isFinishing());
		preview.getContentView().findViewById(R.id.gifview_play).performClick();
		preview.getContentView().findViewById(R.id.gifview_send).performClick();
		// Runs work posted to the main looper, so the popup's dismissal and the result are in
		// place before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(preview.isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(press).getResultCode());
		assertEquals("[gif:2]", shadowOf(press).getResultIntent().getStringExtra("gifName"));
	}

	// Job 17: text and image laid out by the SMIL part; a notice when the message has no parts; an unreadable image
	// and a part without a content id lose no other part.
	@Test
	public void mmsPartsAndNotice() throws Exception {
		File image = new File(AppContext.getContext().getCacheDir(), "mms.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		// Sample.mms returns the message id. The test expects id + 1 to hold no parts and id + 2
		// to hold only the rows inserted below.
		int id = (int) Sample.mms("13800000017", "Holiday", "Greetings from the beach", image.getPath());
		MMSViewActivity view = Robolectric.buildActivity(MMSViewActivity.class, new Intent().putExtra("pdu_id", id)).setup().get();
		LinearLayout root = view.findViewById(R.id.root);
		// The SMIL part sets text and image in one par, so they share a single MmsPartView: text
		// at child 0, image at child 1.
		assertEquals(1, root.getChildCount());
		MmsPartView part = (MmsPartView) root.getChildAt(0);
		assertEquals("Greetings from the beach", ((TextView) part.getChildAt(0)).getText().toString());
		assertNotNull(((ImageView) part.getChildAt(1)).getDrawable());
		MMSViewActivity none = Robolectric.buildActivity(MMSViewActivity.class, new Intent().putExtra("pdu_id", id + 1)).setup().get();
		LinearLayout root2 = none.findViewById(R.id.root);
		assertEquals(none.getString(R.string.autodown_mms_notification), ((TextView) root2.getChildAt(0)).getText().toString());

		// An image that cannot be opened, then a text part without a content id, found by its location.
		String smil = "<smil><body><par><img src=\"gone.png\"/><text src=\"note.txt\"/></par></body></smil>";
		// Each row holds the content type, content id, text and data path. The image points at a
		// file that does not exist.
		String[][] parts = {{"application/smil", "<smil>", smil, null}, {"image/png", "<gone.png>", null, "/nowhere/gone.png"},
				{"text/plain", null, "Still here", null}};
		for (String[] p : parts) {
			ContentValues v = new ContentValues();
			v.put("mid", id + 2);
			v.put("ct", p[0]);
			v.put("cid", p[1]);
			// The location is the content id without its angle brackets, so "<gone.png>" gives
			// "gone.png". The text part has no id and gets "note.txt", so only its location can
			// match the SMIL src.
			v.put("cl", p[1] == null ? "note.txt" : p[1].substring(1, p[1].length() - 1));
			v.put("text", p[2]);
			v.put("_data", p[3]);
			Sample.resolver().insert(Uri.parse("content://mms/part"), v);
		}
		MMSViewActivity broken = Robolectric.buildActivity(MMSViewActivity.class, new Intent().putExtra("pdu_id", id + 2)).setup().get();
		MmsPartView kept = (MmsPartView) ((LinearLayout) broken.findViewById(R.id.root)).getChildAt(0);
		assertEquals("Still here", ((TextView) kept.getChildAt(0)).getText().toString());
		// The image that could not be opened still leaves an ImageView, and its BitmapDrawable
		// holds no bitmap.
		assertNull(((BitmapDrawable) ((ImageView) kept.getChildAt(1)).getDrawable()).getBitmap());
	}

	// Job 24: the settings rows open Help and About on their bundled pages.
	@Test
	public void helpAndAboutShowBundledPages() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		String[] pages = {"help.html", "about.html"};
		// rows, screens and pages are parallel arrays, where index i pairs a settings row with the
		// activity and asset it opens.
		int[] rows = {R.id.row_change_help, R.id.row_change_about};
		Class<?>[] screens = {HelpActivity.class, AboutActivity.class};
		for (int i = 0; i < 2; i++) {
			settings.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent from the queue, so the second pass sees
			// only the About intent.
			Intent started = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity page = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
			assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
			// Opening the asset throws if the file is not bundled, which fails the test even
			// though the WebView URL matched.
			page.getAssets().open(pages[i]).close();
		}
	}

	// Job 25: with no number known the service opens registration; its button makes the service sign in again.
	@Test
	public void registrationMakesServiceRetrySignIn() throws Exception {
		http = StubHttpServer.start();
		guagua = new GuaguaServer();
		guagua.start(5222);
		TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Only a subscriber id is set, with no stored number, so the service cannot sign in and
		// opens registration.
		shadowOf(tm).setSubscriberId("460001234567825");
		Robolectric.buildService(GuaguaService.class).create();
		// The service starts the activity on its own schedule. peek waits for the intent without
		// consuming it, so it is still there for the next line.
		Sample.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The number is registered only after the service's first lookup has failed, so only the
		// retry triggered by the button can find it.
		http.registerImsi("460001234567825", "13900000025");
		AppInformation info = Robolectric.buildActivity(AppInformation.class, start).setup().get();
		assertEquals("file:///android_asset/info.html", shadowOf((WebView) info.findViewById(R.id.webView1)).getLastLoadedUrl());
		info.findViewById(R.id.info_registered).performClick();
		assertTrue(info.isFinishing());
		Sample.await(() -> AdManager.getInstance().isOnline());
		// The retried sign-in stores the number it found under LOCAL_ADDR.
		assertEquals("13900000025", PreferencesStore.getPreferenceString("LOCAL_ADDR", null));
	}
}
