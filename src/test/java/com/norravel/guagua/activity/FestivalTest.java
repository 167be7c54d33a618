/*
 * Tests the festival greeting picker: version check, download, caching and the category buttons.
 * serve() starts a stub HTTP host that answers with a version text and the festival XML, and
 * cache() writes a local copy of the festival file. setUp deletes that copy before every test.
 * Preferences "xmlversion" and "xml_update_day" carry state between the activity starts inside a
 * test. Several tests open the activity again after changing the preferences, the cached file or
 * the network, and check whether it shows the cached or the downloaded file, or closes.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norravel.Sample;
import com.norravel.guagua.broadcast.FestivalInfo;
import com.norravel.guagua.broadcast.FestivalItem;
import com.norravel.guagua.broadcast.FestivalParser;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.StubHttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FestivalTest {
	/**
	 * The second fest uses a "title" attribute rather than "name". The parser takes its version
	 * from the first attribute, whatever its name, so this still yields "Moon".
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><fests><fest name=\"Spring\">"
			+ "<item>Happy new year</item><item>Good luck</item></fest><fest title=\"Moon\" day=\"15\"><item>Full moon</item></fest></fests>";
	private static final String OLD = "<fests><fest name=\"Old\"><item>Old text</item></fest></fests>";
	private StubHttpServer http;
	private File cached;

	@Before
	public void setUp() {
		// Deleted so that each test starts with no cached file.
		cached = new File(StoragePaths.festivalDir + "fest.xml");
		cached.delete();
	}

	@After
	public void tearDown() {
		// http is only started in tests that call serve().
		if (http != null)
			http.stop();
	}

	private void serve(String version) throws Exception {
		http = StubHttpServer.start();
		// Both paths are served under host "update.example": the version text and the full XML.
		http.put("update.example", "/festversion.txt", version.getBytes(StandardCharsets.UTF_8));
		http.put("update.example", "/fest.xml", XML.getBytes(StandardCharsets.UTF_8));
	}

	private void cache(String xml) throws Exception {
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void offline() {
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static FestivalMessageActivity open() {
		return Robolectric.buildActivity(FestivalMessageActivity.class).setup().get();
	}

	private static LinearLayout buttons(FestivalMessageActivity fest) {
		// The container holds one Button per festival, in file order.
		return fest.findViewById(R.id.festival_list_icon);
	}

	private static String label(FestivalMessageActivity fest, int i) {
		return ((Button) buttons(fest).getChildAt(i)).getText().toString();
	}

	// Job 10: attach menu, version check, download, category buttons, the picked text lands in the editor.
	@Test
	public void pickedFestivalTextGoesIntoEditor() throws Exception {
		serve("5");
		Sample.sms("13800000010", "hi", 1, true, 1000);
		Sample.threads(1);
		Conversation c = (Conversation) ConversationManager.getInstance().getThreads().get(0);
		Sample.top(MsgActivity.class);
		// The thread id is passed as a string extra.
		Intent in = new Intent().putExtra("threadID", c.getThreadId() + "").putExtra("address", "13800000010");
		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, in).setup().get();
		msg.findViewById(R.id.attach_buttonss).performClick();
		GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuGridChange);
		// Position 1 of the attach popup starts the festival picker for a result.
		menu.performItemClick(null, 1, 1);
		Intent started = shadowOf(msg).getNextStartedActivityForResult().intent;
		FestivalMessageActivity fest = Robolectric.buildActivity(FestivalMessageActivity.class, started).setup().get();
		// The download runs in the background, so this waits for both category buttons.
		Sample.await(() -> buttons(fest).getChildCount() == 2);
		assertEquals("Spring", label(fest, 0));
		assertEquals("Moon", label(fest, 1));
		ListView list = fest.findViewById(R.id.festival_list_text);
		// The first category is shown at start, with its two texts.
		assertEquals(2, list.getAdapter().getCount());
		buttons(fest).getChildAt(1).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Picking a text sets the result and finishes the picker.
		list.performItemClick(null, 0, 0);
		assertTrue(fest.isFinishing());
		// The two activities were built separately, so the picker's result is handed to
		// MsgActivity by hand.
		shadowOf(msg).receiveResult(started, shadowOf(fest).getResultCode(), shadowOf(fest).getResultIntent());
		assertEquals("Full moon", ((EditText) msg.findViewById(R.id.text_editorss)).getText().toString());
		// A completed download records the server's version.
		assertEquals("5", PreferencesStore.getPreferenceString("xmlversion", ""));
	}

	// FestivalParser: a list per <fest> in order, version from its first attribute, a fresh list per parse.
	@Test
	public void parserReadsFestivalsInOrder() throws Exception {
		List festivals = FestivalParser.parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, festivals.size());
		FestivalInfo spring = (FestivalInfo) festivals.get(0);
		FestivalInfo moon = (FestivalInfo) festivals.get(1);
		assertEquals("Spring", spring.getVersion());
		assertEquals("Good luck", ((FestivalItem) spring.getItems().get(1)).getText());
		assertEquals("Moon", moon.getVersion());
		assertEquals(1, moon.getItems().size());
		// An empty root gives an empty list.
		assertEquals(0, FestivalParser.parse(new ByteArrayInputStream("<fests/>".getBytes(StandardCharsets.UTF_8))).size());
	}

	// XmlVersionThread: same version keeps the cache, same day skips the check, a newer version downloads.
	@Test
	public void versionDecidesDownload() throws Exception {
		// The cache and the stored version match the served "5", so the cached "Old" is shown and
		// only the check day is recorded.
		cache(OLD);
		PreferencesStore.putPreference("xmlversion", "5");
		serve("5");
		FestivalMessageActivity same = open();
		Sample.await(() -> buttons(same).getChildCount() > 0);
		assertEquals("Old", label(same, 0));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DATE)), PreferencesStore.getPreferenceString("xml_update_day", ""));
		http.put("update.example", "/festversion.txt", "9".getBytes(StandardCharsets.UTF_8));
		// The server now offers "9", but the check was already done today, so the cached file's
		// single button appears at once without waiting.
		assertEquals(1, buttons(open()).getChildCount());
		// Calendar.DATE runs from 1 to 31, so "0" never matches today and forces a new check.
		PreferencesStore.putPreference("xml_update_day", "0");
		FestivalMessageActivity newer = open();
		Sample.await(() -> buttons(newer).getChildCount() == 2);
		assertEquals("9", PreferencesStore.getPreferenceString("xmlversion", ""));
	}

	// No network, or a version reply that is no number: the cached file is shown.
	@Test
	public void offlineShowsCachedFile() throws Exception {
		cache(OLD);
		// A version reply that is not a number keeps the cached file.
		serve("<html>Server error</html>");
		FestivalMessageActivity error = open();
		Sample.await(() -> buttons(error).getChildCount() == 1);
		assertEquals("Old", label(error, 0));
		// Resetting the day makes the next start check again, this time offline.
		PreferencesStore.putPreference("xml_update_day", "0");
		offline();
		FestivalMessageActivity fest = open();
		Sample.await(() -> buttons(fest).getChildCount() == 1);
		assertEquals("Old", label(fest, 0));
	}

	// A download cut off half-way keeps the cached file whole; a cached file that does not parse is dropped and closes.
	@Test
	public void brokenFiles() throws Exception {
		cache(OLD);
		PreferencesStore.putPreference("xmlversion", "5");
		serve("9");
		// The served file is cut off part-way, so the download fails.
		http.putBroken("update.example", "/fest.xml", XML.getBytes(StandardCharsets.UTF_8));
		open();
		// The wait ends once a wake lock has been taken and then released. The test uses this as
		// the end of the download attempt.
		Sample.await(() -> ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
		// The failed download leaves the cached file and the stored version unchanged.
		assertEquals(OLD, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
		assertEquals("5", PreferencesStore.getPreferenceString("xmlversion", ""));
		// The first 30 characters do not parse, so the picker closes with a toast and deletes the
		// file.
		cache(OLD.substring(0, 30));
		assertTrue(open().isFinishing());
		assertEquals("The file does not exist.", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	// No cached file: offline refuses and closes; a same-day start forgets the day and version and closes.
	@Test
	public void noCachedFileCloses() throws Exception {
		// Offline with no cache, the picker cannot load anything and closes.
		offline();
		FestivalMessageActivity fest = open();
		Sample.await(fest::isFinishing);
		assertEquals("Loading data failed", ShadowToast.getTextOfLatestToast());
		// A same-day check with no cached file makes the picker close and clear both the day and
		// the version preferences.
		PreferencesStore.putPreference("xml_update_day", String.valueOf(Calendar.getInstance().get(Calendar.DATE)));
		PreferencesStore.putPreference("xmlversion", "5");
		assertTrue(open().isFinishing());
		assertEquals("The file does not exist.", ShadowToast.getTextOfLatestToast());
		assertNull(PreferencesStore.getPreferenceString("xml_update_day", null));
		assertNull(PreferencesStore.getPreferenceString("xmlversion", null));
	}
}
