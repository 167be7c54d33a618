/*
 * Walks the settings screen and the feedback form against a stub HTTP server, answering each
 * started activity through the shadow and checking the stored preferences, files and views. The
 * head photo goes from the camera or the gallery into a crop request wrapped as EXTRA_INTENT of
 * another intent. A camera shot first becomes a media store row. The cropped bitmap is written to
 * a file whose path is stored. The version check fetches a text file and, once confirmed,
 * downloads the package into the download folder. The feedback form posts its fields and closes on
 * the reply.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.norravel.Sample;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubHttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StubHttpServer http;

	@After
	public void tearDown() {
		// Stopping the stub frees its port for the next test.
		if (http != null)
			http.stop();
	}

	// Job 18: name and signature, head photo from the camera (into the media store, to the crop) and the gallery,
	// offline sign-in, version check with download, rows.
	@Test
	public void settings() throws Exception {
		http = StubHttpServer.start();
		// The version file holds a number and a note after the hash, and only the note is checked
		// in the update dialog.
		http.put("update.example", "/version.txt", "2#Faster sending".getBytes("UTF-8"));
		http.put("update.example", "/guagua.apk", new byte[] {'P', 'K', 3, 4});
		File apk = new File(StoragePaths.DOWNLOAD_DIR + "guagua.apk");
		// Deleting the file first means the final byte check can only pass if the download wrote
		// it.
		apk.delete();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		int[] fields = {R.id.edit_name, R.id.edit_signature};
		String[] keys = {"name", "signature"};
		for (int i = 0; i < 2; i++) {
			a.findViewById(fields[i]).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText("Wang " + keys[i]);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Wang " + keys[i], ((EditText) a.findViewById(fields[i])).getText().toString());
			assertEquals("Wang " + keys[i], PreferencesStore.getPreferenceString(keys[i], null));
		}

		int[] rows = {R.id.row_remind, R.id.row_msg_count, R.id.row_site_skin, R.id.row_change_idea,
				R.id.row_change_help, R.id.row_change_about};
		Class<?>[] screens = {MessageSiteActivity.class, MCountActivity.class, SkinActivity.class,
				IdeaResponseActivity.class, HelpActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// Each row starts one screen, matched in order against screens.
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), sa.getNextStartedActivity().getComponent().getClassName());
		}

		a.findViewById(R.id.change_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		// The camera writes to the EXTRA_OUTPUT file, so the test puts a 40 by 30 JPEG there
		// before returning OK with no data.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The wrapped crop request's data is a new external images row, and a width of 40 proves
		// that it holds the shot.
		Uri stored = ((Intent) sa.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
		assertTrue(stored.toString(), stored.toString().startsWith("content://media/external/images/media/"));
		assertEquals(40, BitmapFactory.decodeStream(a.getContentResolver().openInputStream(stored)).getWidth());

		a.findViewById(R.id.change_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// A gallery pick passes the picked URI straight to the crop request.
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals(photo, ((Intent) crop.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		Bitmap head = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in data; it is saved as head.png under external storage, its
		// path is stored, and the same bitmap object is shown.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
		String saved = Environment.getExternalStorageDirectory() + "/guagua/head.png";
		assertEquals(saved, PreferencesStore.getPreferenceString("USER_HEAD_PATH", null));
		assertTrue(new File(saved).length() > 0);
		assertEquals(head, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.my_head_set)).getDrawable()).getBitmap());

		assertEquals(R.drawable.isfriend_unline,
				shadowOf(((ImageView) a.findViewById(R.id.isFriend)).getDrawable()).getCreatedFromResId());
		// With the offline icon shown, clicking the head shows a progress dialog and broadcasts
		// the landing action.
		a.findViewById(R.id.my_head_set).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(StoragePaths.landingAction, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());

		a.findViewById(R.id.row_site_update).performClick();
		// The dialog appears once the version file is fetched; OK starts the download under a
		// progress dialog that closes when it is done.
		Sample.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.contains("Faster sending"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		Sample.await(() -> !progress.isShowing());
		assertArrayEquals(new byte[] {'P', 'K', 3, 4}, Files.readAllBytes(apk.toPath()));
	}

	// Job 23: the feedback form is posted to the feedback server and a 200 closes it.
	@Test
	public void feedback() throws Exception {
		http = StubHttpServer.start();
		PreferencesStore.putPreference("LOCAL_ADDR", "13900000000");
		IdeaResponseActivity a = Robolectric.buildActivity(IdeaResponseActivity.class).setup().get();
		((EditText) a.findViewById(R.id.idea_title)).setText("Skins");
		((EditText) a.findViewById(R.id.idea_contact)).setText("More skins, please");
		a.findViewById(R.id.idea_submit).performClick();
		// The post completes only later, so the screen is still open right after the click.
		assertFalse(a.isFinishing());
		Sample.await(() -> a.isFinishing());
		// The stored local number is posted as telNum, and the contact field's text is posted as
		// content.
		Map<String, String> form = http.feedback().get(0);
		assertEquals("13900000000", form.get("telNum"));
		assertEquals("Skins", form.get("title"));
		assertEquals("More skins, please", form.get("content"));
		assertTrue(form.get("feedbackVersion").endsWith("appVersion : 1.0"));
		assertEquals(a.getString(R.string.idea_submit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	// Feedback error paths: an empty contact is refused and nothing is sent; no network shows the failure and closes.
	@Test
	public void feedbackErrors() {
		// No stub server is started here, so the post fails.
		IdeaResponseActivity a = Robolectric.buildActivity(IdeaResponseActivity.class).setup().get();
		((EditText) a.findViewById(R.id.idea_title)).setText("Skins");
		// With the contact field empty, a warning is shown and the screen stays open.
		a.findViewById(R.id.idea_submit).performClick();
		assertEquals(a.getString(R.string.idea_submit_waring), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.idea_contact)).setText("More skins, please");
		a.findViewById(R.id.idea_submit).performClick();
		Sample.await(() -> a.isFinishing());
		assertEquals(a.getString(R.string.idea_submit_failure), ShadowToast.getTextOfLatestToast());
	}
}
