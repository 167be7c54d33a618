/*
 * Robolectric tests of attachments in the message screen: the attach menu, smileys, picking and
 * removing a file, sending (the file is uploaded to the local HTTP server and a link is texted),
 * downloading and playing a received file, and recording voice. The static helpers build a
 * one-thread conversation, drive the attach popup and read back what the SmsManager shadow last
 * sent. Each test starts its own HTTP server, which stop shuts down afterwards.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
	/**
	 * Every seeded body comes from this number, so open's wait for exactly one thread holds.
	 */
	public static final String NUM = "13800000077";
	private StubHttpServer http;

	@After
	public void stop() {
		// voiceRecorderUnprepared never starts a server, so this can be null.
		if (http != null)
			http.stop();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MsgActivity on the thread of texts from NUM. */
	public static MsgActivity open(String... bodies) {
		// Each body becomes a received, already read SMS dated now.
		for (String b : bodies)
			Sample.sms(NUM, b, 1, true, System.currentTimeMillis());
		Sample.threads(1);
		Sample.top(MsgActivity.class);
		Sample.smsService();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		int id = ((Conversation) ConversationManager.getInstance().getThreads().get(0)).getThreadId();
		// The thread id is passed as text in threadID, together with the address.
		return Robolectric.buildActivity(MsgActivity.class, new Intent().putExtra("threadID", id + "").putExtra("address", NUM)).setup().get();
	}

	public static File file(String name, String text) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// The contents are the UTF-8 bytes of text; for ASCII text such as hello that is one byte
		// per character, five in all.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** Opens the attach menu, taps item i and answers the intent it started (null for item 0). */
	public static Intent menu(Activity a, int i) {
		a.findViewById(R.id.attach_buttonss).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView g = (GridView) p.getContentView().findViewById(R.id.menuGridChange);
		// Hands a freshly built item view to the click, with position and id both set to i.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		idle();
		// Every item must close the popup before its started intent is checked.
		assertFalse(p.isShowing());
		// For item 0 this is null, because that item opens the smiley popup instead of an
		// activity.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Attaches path through the file picker item. */
	public static void attach(Activity a, String path) {
		// Item 5 is the file picker; its result carries the chosen path in the filepath extra.
		shadowOf(a).receiveResult(menu(a, 5), Activity.RESULT_OK, new Intent().putExtra("filepath", path));
	}

	public static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.msg_list);
		return list.getAdapter().getView(i, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The last plain SMS text sent, or null. */
	public static String sent() {
		ShadowSmsManager.TextMultipartParams p = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// Joins the parts SmsManager divided the text into and adds the destination and a colon,
		// so a long text is compared whole.
		return p == null ? null : p.getDestinationAddress() + ":" + String.join("", p.getParts());
	}

	// Job 8: attach menu items, smileys, a gallery pick in the attachment view with remove, send uploads and texts the
	// link, open it.
	@Test
	public void attachSendAndOpen() throws Exception {
		http = StubHttpServer.start();
		MsgActivity a = open("hi");
		String[] opens = {FestivalMessageActivity.class.getName(), Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE,
				MediaStore.ACTION_VIDEO_CAPTURE, "com.norravel.guagua.action.GET_FILENAME", GifPreviewActivity.class.getName()};
		// Item i is checked against opens[i - 1]: by class name when the intent names a component,
		// otherwise by its action.
		for (int i = 1; i <= 6; i++) {
			Intent in = menu(a, i);
			assertEquals(opens[i - 1], in.getComponent() != null ? in.getComponent().getClassName() : in.getAction());
		}
		assertNull(menu(a, 0));
		PopupWindow smileys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) smileys.getContentView().findViewById(R.id.smile_grid);
		// Position 0 of the smiley grid puts [happy] in the editor; that text is later sent ahead
		// of the link.
		grid.performItemClick(null, 0, 0);
		idle();
		assertEquals("[happy]", a.msgEditor.textEditor.getText().toString());

		ContentValues picked = new ContentValues();
		picked.put(MediaStore.MediaColumns.DATA, file("photo.png", "image").getPath());
		Uri photo = Sample.resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
		// Item 2 is ACTION_PICK; the result is the media content URI inserted above, and the
		// screen shows the name of the file stored in its DATA column.
		shadowOf(a).receiveResult(menu(a, 2), Activity.RESULT_OK, new Intent().setData(photo));
		View box = a.msgEditor.attachContainer;
		assertEquals("photo.png", text(box, R.id.file_name));
		// While an attachment is shown the attach button is disabled; removing it empties the
		// container and enables the button again.
		assertFalse(a.msgEditor.attachButton.isEnabled());
		box.findViewById(R.id.attachment_remove).performClick();
		assertEquals(0, a.msgEditor.attachContainer.getChildCount());
		assertTrue(a.msgEditor.attachButton.isEnabled());

		File note = file("note.txt", "hello");
		attach(a, note.getPath());
		assertEquals("note.txt", text(box, R.id.file_name));
		a.findViewById(R.id.send_buttonss).performClick();
		Sample.await(() -> sent() != null);
		// Expected text: the smiley, a newline, the bracketed link and a File label. Group 1 is
		// the upload path; its 5 equals the five bytes of hello, as the 2 in voiceMessage equals
		// the two bytes written there.
		Matcher m = Pattern.compile(NUM + ":\\[happy\\]\n\\[http://files.example(/1/5/txt/note)\\]\\(File, .*").matcher(sent());
		assertTrue(sent(), m.matches());
		assertEquals("hello", new String(http.get("files.example", m.group(1)), "UTF-8"));

		// The sent message shows as the second row only after the adapter catches up, and its
		// attachment may appear later still, so both are awaited.
		Sample.await(() -> a.msgAdapter.getCount() == 2 && ((SmsRecord) a.msgAdapter.getItem(1)).getAttachment() != null);
		row(a, 1).findViewById(R.id.file_ico).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// Opening the attachment views the local file, not the uploaded copy.
		assertEquals(note.getPath(), view.getData().getPath());
	}

	// Job 8: an incoming link's receive button downloads the file; the downloaded audio plays from its icon.
	@Test
	public void receiveAndPlay() throws Exception {
		http = StubHttpServer.start();
		// The downloaded file ends up in DOWNLOAD_DIR as voice.amr, the link's last segment plus
		// its third segment as extension.
		http.put("files.example", "/7/3/amr/voice", new byte[] {1, 2, 3});
		MsgActivity a = open("Listen\n[http://files.example/7/3/amr/voice]");
		View row = row(a, 0);
		assertEquals("Receive", text(row, R.id.receive_cancel_button));
		assertEquals(View.VISIBLE, row.findViewById(R.id.receive_cancel_button).getVisibility());
		row.findViewById(R.id.receive_cancel_button).performClick();
		File got = new File(StoragePaths.DOWNLOAD_DIR + "voice.amr");
		// Waits for both all three bytes on disk and the attachment state, since the file can be
		// complete before the state changes.
		Sample.await(() -> got.length() == 3 && ((SmsRecord) a.msgAdapter.getItem(0)).getAttachment().getState() == 3);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.receive_cancel_button).getVisibility());

		// Gives the shadow player a 5000 ms length for the downloaded file so it can prepare and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.fromFile(got)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		row(a, 0).findViewById(R.id.file_ico).performClick();
		// Runs 100 ms of looper time so playback starts. Rows are then rebuilt with row() to see
		// the pause drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ImageView icon = (ImageView) row(a, 0).findViewById(R.id.file_ico);
		assertTrue(((SmsRecord) a.msgAdapter.getItem(0)).getAttachment().isPlaying());
		assertEquals(R.drawable.affix_audio_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	// Job 9: record from the attach menu, countdown and volume, stop returns the file, which is sent at once; close
	// cancels, and so does back; at the 60 s limit it stops by itself, and close still works.
	@Test
	public void voiceMessage() throws Exception {
		http = StubHttpServer.start();
		// Storage reads as mounted so the recorder screen gets as far as recording.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MsgActivity a = open("hi");
		a.findViewById(R.id.attach_buttonss).performClick();
		// The voice item is clicked by its view id inside the popup, not through the menu grid
		// helper.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_the_audio).performClick();
		Intent start = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordAudioActivity.class.getName(), start.getComponent().getClassName());

		RecordAudioActivity r = Robolectric.buildActivity(RecordAudioActivity.class, start).setup().get();
		ImageView volume = (ImageView) r.findViewById(R.id.record_set);
		android.graphics.drawable.Drawable before = volume.getDrawable();
		r.sendButton.performClick();
		idle();
		// One second is counted as soon as recording starts, so 60 shows as 59; two more seconds
		// of looper time give 57.
		assertEquals("59 s left", r.infoText.getText().toString());
		assertFalse(before == volume.getDrawable());
		assertEquals(R.drawable.button_record_stop, shadowOf(r.sendButton.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("57 s left", r.infoText.getText().toString());
		r.sendButton.performClick();
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Intent result = shadowOf(r).getResultIntent();
		String path = result.getStringExtra("recordPath");
		// The recording sits directly in the app's root folder, with a dh prefix and an .amr
		// suffix.
		assertTrue(path, path.matches(Pattern.quote(Environment.getExternalStorageDirectory().getPath()) + "/guagua/dh.*\\.amr"));

		// Two bytes give the upload a known size, the 2 in the expected link path.
		Files.write(new File(path).toPath(), new byte[] {7, 7});
		shadowOf(a).receiveResult(start, Activity.RESULT_OK, result);
		Sample.await(() -> sent() != null);
		Matcher m = Pattern.compile(NUM + ":\n\\[http://files.example(/1/2/amr/dh.*)\\]\\(Audio, .*").matcher(sent());
		assertTrue(sent(), m.matches());
		assertArrayEquals(new byte[] {7, 7}, http.get("files.example", m.group(1)));

		// Each later case builds a fresh RecordAudioActivity from the same start intent.
		RecordAudioActivity c = Robolectric.buildActivity(RecordAudioActivity.class, start).setup().get();
		c.sendButton.performClick();
		c.findViewById(R.id.record_close).performClick();
		assertTrue(c.isFinishing());
		// Close after starting finishes with RESULT_CANCELED, so no recording is handed back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		RecordAudioActivity back = Robolectric.buildActivity(RecordAudioActivity.class, start).setup().get();
		back.sendButton.performClick();
		idle();
		back.onBackPressed();
		// Back stops the countdown: after two more seconds the text still reads 59 s left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("59 s left", back.infoText.getText().toString());
		assertTrue(back.isFinishing());

		RecordAudioActivity d = Robolectric.buildActivity(RecordAudioActivity.class, start).setup().get();
		d.sendButton.performClick();
		// After the full 60 seconds the count shows 0, the button is back to the start image, and
		// close still finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("0 s left", d.infoText.getText().toString());
		assertEquals(R.drawable.button_record_start, shadowOf(d.sendButton.getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.record_close).performClick();
		assertTrue(d.isFinishing());
	}

	// A recorder that cannot be prepared (microphone busy): recording is refused before it starts.
	@Test
	@Config(shadows = UnpreparedRecorder.class)
	public void voiceRecorderUnprepared() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecordAudioActivity r = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
		// prepare throws, so recording never starts: the send button stays disabled and the
		// storage message is toasted.
		assertFalse(r.sendButton.isEnabled());
		assertEquals(r.getString(R.string.sdcard_info), ShadowToast.getTextOfLatestToast());
	}

	@Implements(MediaRecorder.class)
	public static class UnpreparedRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void prepare() {
			// Every prepare call fails, as it does when the microphone is in use.
			throw new IllegalStateException("microphone busy");
		}
	}
}
