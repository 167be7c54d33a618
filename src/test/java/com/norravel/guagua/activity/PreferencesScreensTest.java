/*
 * Exercises the message settings, ring choice, message counter and skin screens, asserting both
 * their views and what they write through PreferencesStore. The helpers click a view or a dialog
 * button and then idle the main looper, so posted work runs before the next assertion. dialog
 * always reads the most recent AlertDialog, so choose and ok act on whatever the last click
 * opened. The ring tests seed the Robolectric media store through media and answer started intents
 * with receiveResult. bg compares backgrounds by the drawable resource they were created from.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norravel.Sample;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PreferencesScreensTest {
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int bg(View v) {
		// Yields the resource id the background was created from, so an on/off check compares ids
		// such as checked1 and checked2 instead of drawable objects.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks item i of the latest single-choice dialog, then confirms. */
	private static void choose(int i) {
		ListView list = dialog().getListView();
		// The row view is built from the adapter rather than taken from the list's children, so
		// the click works whether or not the list has laid out rows.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ok();
	}

	private static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An audio row of the media store with its title and, if given, its file. */
	private static Uri media(Uri volume, String title, String path) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.TITLE, title);
		v.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// A null path puts DATA as null, as for the internal tone, whose shown name then comes
		// from TITLE.
		v.put(MediaStore.MediaColumns.DATA, path);
		return Sample.resolver().insert(volume, v);
	}

	private static String pref(String key) {
		// A null default lets the assertions tell an unset key from a stored value.
		return PreferencesStore.getPreferenceString(key, null);
	}

	// Job 19: switches, font size, vibration count (OK after a cancelled move keeps it), current ring, ring row.
	@Test
	public void messageSettings() {
		PreferencesStore.putPreference("RING_NAME", "Bell");
		MessageSiteActivity a = Robolectric.buildActivity(MessageSiteActivity.class).setup().get();
		// The stored RING_NAME is shown with a prefix, and the vibration count shows 1 while
		// nothing is stored.
		assertEquals("Current ring: Bell", text(a, R.id.current_ring_name));
		assertEquals("Vibrate 1 times", text(a, R.id.remind_vnc));
		assertEquals(R.drawable.checked2, bg(a.findViewById(R.id.tx_zd)));
		int[] ids = {R.id.ztl_tz, R.id.tc_tz, R.id.tx_zd, R.id.tx_sy};
		String[] keys = {"STATUS_BAR_NOTIFY", "REMIND_JUMP_INFO", "REMIND_REMIND_SHOCK", "REMIND_REMIND_AUDIO"};
		String[] now = {"false", "false", "true", "false"};
		// Each click toggles one switch; the expected values mean three switches start on and
		// REMIND_REMIND_SHOCK starts off, matching the initial checked2 background of tx_zd.
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			assertEquals(now[i], pref(keys[i]));
			assertEquals(now[i].equals("true") ? R.drawable.checked1 : R.drawable.checked2, bg(a.findViewById(ids[i])));
		}
		click(a, R.id.message_font_size);
		// Item 2 of the font dialog is Small, which is both stored and shown.
		choose(2);
		assertEquals("Small", pref("FONT_SIZE"));
		assertEquals("Small", text(a, R.id.msg_fsize));
		click(a, R.id.vibration_2);
		((SeekBar) dialog().findViewById(R.id.seekBar1)).setProgress(4);
		ok();
		assertEquals("4", pref("RING_SHOCK_FREQUENCY"));
		assertEquals("Vibrate 4 times", text(a, R.id.remind_vnc));
		click(a, R.id.vibration_2);
		((SeekBar) dialog().findViewById(R.id.seekBar1)).setProgress(8);
		// Cancelling after moving to 8 discards the move: the reopened dialog starts from the
		// stored 4, so OK at once keeps 4.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		click(a, R.id.vibration_2);
		ok();
		assertEquals("4", pref("RING_SHOCK_FREQUENCY"));
		click(a, R.id.select_ring_1);
		assertEquals(SelectRingsActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// Job 20: system picker (the ring's title; its silent entry keeps the ring), built-in ring dialog, local music from
	// the media store (audio only), preview play and stop (the player released), an unplayable ring's toast.
	@Test
	public void ringChoice() {
		// Every data source gets an empty MediaInfo, so the shadow player can prepare rings
		// without real media; addException later overrides one source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		SelectRingsActivity a = Robolectric.buildActivity(SelectRingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.checked2).getVisibility());
		click(a, R.id.selector_rings_1);
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.RINGTONE_PICKER", picker.getAction());
		Uri tone = media(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Wind chime", null);
		// An OK result with a picked URI stores type 1 and that URI, and the name comes from the
		// media row's title.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("android.intent.extra.ringtone.PICKED_URI", tone));
		assertEquals("1", pref("RING_TYPE"));
		assertEquals(tone.toString(), pref("RING_PATH"));
		assertEquals("Current ring: Wind chime", text(a, R.id.current_ring_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.checked1).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.checked2).getVisibility());
		// An OK result with no picked URI, the picker's silent entry, leaves the stored path
		// unchanged.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertEquals(tone.toString(), pref("RING_PATH"));

		click(a, R.id.selector_rings_3);
		Intent music = shadowOf(a).getNextStartedActivity();
		assertEquals("audio/*", music.getType());
		// A file that is not audio is refused with a toast, and the type stays 1.
		shadowOf(a).receiveResult(music, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/notes.txt")));
		assertEquals("Please choose an audio file.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", pref("RING_TYPE"));
		Uri song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Song", "/sdcard/song.mp3");
		// For local music the shown name is the file name from the row's path, song.mp3, not its
		// title.
		shadowOf(a).receiveResult(music, Activity.RESULT_OK, new Intent().setData(song));
		assertEquals("3", pref("RING_TYPE"));
		assertEquals(song.toString(), pref("RING_PATH"));
		assertEquals("Current ring: song.mp3", text(a, R.id.current_ring_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.checked3).getVisibility());
		Uri broken = Uri.parse("file:///sdcard/Music/broken.mp3");
		// The exception makes preparing the broken file fail, so previewing it must end in the
		// cannot-play toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(a, broken), new IOException("cannot prepare"));
		shadowOf(a).receiveResult(music, Activity.RESULT_OK, new Intent().setData(broken));
		click(a, R.id.selector_current);
		Sample.await(() -> "This ring cannot be played.".equals(ShadowToast.getTextOfLatestToast()));

		click(a, R.id.selector_rings_2);
		// Built-in item 3 stores type 2 with the index "3" as the path, and the name comes from a
		// string resource.
		choose(3);
		assertEquals("2", pref("RING_TYPE"));
		assertEquals("3", pref("RING_PATH"));
		assertEquals("Current ring: " + a.getString(R.string.dianyin), text(a, R.id.current_ring_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.checked2).getVisibility());

		click(a, R.id.selector_current);
		// The wait covers both the player's creation and its start; a built-in preview plays the
		// raw resource.
		Sample.await(() -> a.mediaPlayer != null && shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(R.raw.dian_yin, shadowOf(a.mediaPlayer).getSourceResId());
		MediaPlayer preview = a.mediaPlayer;
		// Opening the built-in choice again stops the preview: the old player reaches END, meaning
		// it was released, and the field is cleared.
		click(a, R.id.selector_rings_2);
		Sample.await(() -> shadowOf(preview).getState() == ShadowMediaPlayer.State.END);
		assertNull(a.mediaPlayer);
	}

	// Job 21: this month's and all-time counts, total and free.
	@Test
	public void messageCounts() {
		// Adding 11 and taking the remainder by 12 gives the previous month (January 0 becomes
		// 11), so the stored month never matches the current one.
		int lastMonth = (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12;
		AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE).edit().putInt("RECORD_MONTH", lastMonth)
				.putInt("MSG_NUM_IN_MONTH", 5).putInt("TOTAL_MSG_NUM", 7).putInt("TOTAL_FREE_MSG_NUM", 4).commit();
		// The assertions expect the month counts to restart at 2 sent and 1 free while the totals
		// grow from 7 to 9 and from 4 to 5, so one of these two calls counts as free.
		PreferencesStore.recordSentMessage(true);
		PreferencesStore.recordSentMessage(false);
		MCountActivity a = Robolectric.buildActivity(MCountActivity.class).setup().get();
		assertEquals("Messages sent: 2", text(a, R.id.all_count_current));
		assertEquals("Free messages sent: 1", text(a, R.id.free_count_current));
		assertEquals("Messages sent: 9", text(a, R.id.all_count));
		assertEquals("Free messages sent: 5", text(a, R.id.free_count));
	}

	// Job 22: the skin choice is stored, and this and other themed screens follow it.
	@Test
	public void skinChoice() {
		ActivityController<MessageSiteActivity> site = Robolectric.buildActivity(MessageSiteActivity.class).setup();
		assertEquals(R.drawable.bar_top, bg(site.get().findViewById(R.id.msg_setting_bar_top)));
		// The settings screen is only stopped, not destroyed, so it must take up the new skin when
		// it restarts.
		site.pause().stop();
		SkinActivity a = Robolectric.buildActivity(SkinActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.list);
		// Picking item 2 stores index 2, reskins this screen's bar and moves the installed marker
		// from item 0 to item 2.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals(2, PreferencesStore.getSkinSelectItem());
		assertEquals(R.drawable.bar_top_ii, bg(a.findViewById(R.id.skin_bar_top)));
		assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.is_install).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.is_install).getVisibility());
		// Restart and resume must reapply the stored skin, and a newly built counter screen uses
		// it too.
		site.restart().start().resume();
		assertEquals(R.drawable.bar_top_ii, bg(site.get().findViewById(R.id.msg_setting_bar_top)));
		MCountActivity count = Robolectric.buildActivity(MCountActivity.class).setup().get();
		assertEquals(R.drawable.bar_top_ii, bg(count.findViewById(R.id.bar_top)));
	}

	// Rules: font size dialog preselects getPosition's item; getFontSizeValue maps the stored label.
	@Test
	public void fontSizeRules() {
		// Parallel arrays give a stored label, the item the dialog preselects and the mapped size:
		// null preselects Medium and gives 17, while the unknown Huge preselects item 0 yet gives
		// 15.
		String[] stored = {null, "Large", "Medium", "Small", "Huge"};
		int[] item = {1, 0, 1, 2, 0};
		int[] size = {17, 20, 17, 15, 15};
		MessageSiteActivity a = Robolectric.buildActivity(MessageSiteActivity.class).setup().get();
		for (int i = 0; i < stored.length; i++) {
			PreferencesStore.putPreference("FONT_SIZE", stored[i]);
			click(a, R.id.message_font_size);
			// The stored label is the assertion message, so a failure names its case.
			assertEquals(stored[i], item[i], dialog().getListView().getCheckedItemPosition());
			assertEquals(stored[i], size[i], PreferencesStore.getFontSizeValue());
			dialog().dismiss();
		}
	}

	// Rules: what the ring choice stores; a cancelled pick keeps it, the built-in dialog preselects
	// only a built-in index, and OK there keeps the preselected one.
	@Test
	public void ringStoreRules() {
		SelectRingsActivity a = Robolectric.buildActivity(SelectRingsActivity.class).setup().get();
		click(a, R.id.selector_rings_2);
		// With no ring stored, the built-in dialog preselects item 0.
		assertEquals(0, dialog().getListView().getCheckedItemPosition());
		choose(8);
		click(a, R.id.selector_rings_2);
		assertEquals(8, dialog().getListView().getCheckedItemPosition());
		dialog().dismiss();
		// A new screen reads the stored index 8, so pressing OK without a choice keeps 8.
		SelectRingsActivity fresh = Robolectric.buildActivity(SelectRingsActivity.class).setup().get();
		click(fresh, R.id.selector_rings_2);
		ok();
		assertEquals("8", pref("RING_PATH"));
		click(a, R.id.selector_rings_3);
		Intent music = shadowOf(a).getNextStartedActivity();
		// A cancelled music pick with null data leaves type 2.
		shadowOf(a).receiveResult(music, Activity.RESULT_CANCELED, null);
		assertEquals("2", pref("RING_TYPE"));
		shadowOf(a).receiveResult(music, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.ogg")));
		assertEquals("3", pref("RING_TYPE"));
		click(a, R.id.selector_rings_2);
		// Once a local file is the ring, no built-in index is current, so the dialog falls back to
		// item 0.
		assertEquals(0, dialog().getListView().getCheckedItemPosition());
	}
}
