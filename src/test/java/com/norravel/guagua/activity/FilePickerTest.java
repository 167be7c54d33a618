/*
 * Drives the file picker, the folder picker and the incoming-file question. tap() finds a list row
 * by its label, tool() clicks a toolbar grid item by position, and path() reads the shown path.
 * The shared docs() fixture places docs/note.txt under a picker's storage root. tap(), tool() and
 * path() are public and static, so other tests can reuse them.
 */
package com.norravel.guagua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
	/** Taps the list row that shows name. */
	public static void tap(ListActivity a, String name) {
		ListView list = a.getListView();
		// Rows are built fresh and matched on their label text. The first match is clicked, and an
		// AssertionError is thrown when no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AttachmentTest.text(list.getAdapter().getView(i, null, list), R.id.text_list_childs).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/** Taps toolbar item i. */
	public static void tool(Activity a, int i) {
		GridView g = (GridView) a.findViewById(R.id.file_gridview_toolbar);
		// The item view itself is passed as the clicked view, along with its position and id.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
	}

	public static String path(Activity a) {
		return AttachmentTest.text(a.getWindow().getDecorView(), R.id.mPath);
	}

	private static File docs(String root) throws Exception {
		File docs = new File(root, "docs");
		docs.mkdirs();
		Files.write(new File(docs, "note.txt").toPath(), "hi".getBytes("UTF-8"));
		return docs;
	}

	// Job 12: file picker: toolbar (phone, storage, up), folders, a tapped file returns its path.
	@Test
	public void pickFile() throws Exception {
		// Creates the docs folder holding note.txt under the picker's storage root.
		File docs = docs(FileManagerSelect.externalRoot);
		// The GET_FILENAME action starts the picker in file mode at its storage root.
		FileManagerSelect s = Robolectric.buildActivity(FileManagerSelect.class, new Intent("com.norravel.guagua.action.GET_FILENAME")).setup().get();
		assertEquals(FileManagerSelect.externalRoot, path(s));
		tap(s, "docs");
		assertEquals(docs.getPath(), path(s));
		// In this picker, toolbar 2 goes up a level, 0 jumps to "/" and 1 returns to the storage
		// root.
		tool(s, 2);
		assertEquals(FileManagerSelect.externalRoot, path(s));
		tool(s, 0);
		assertEquals("/", path(s));
		tool(s, 1);
		tap(s, "docs");
		tap(s, "note.txt");
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The chosen file's full path comes back in the "filepath" extra.
		assertEquals(docs.getPath() + "/note.txt", shadowOf(s).getResultIntent().getStringExtra("filepath"));
	}

	// Job 12: folder picker: a file is refused, up stops at the storage root, choose returns the folder, cancel nothing.
	@Test
	public void chooseFolder() throws Exception {
		File docs = docs(FileCatalogueSave.externalRoot);
		FileCatalogueSave f = Robolectric.buildActivity(FileCatalogueSave.class).setup().get();
		tap(f, "docs");
		assertEquals(docs.getPath(), path(f));
		// In the folder picker, tapping a file only shows a toast; the path stays put.
		tap(f, "note.txt");
		assertEquals("This folder cannot be opened.", ShadowToast.getTextOfLatestToast());
		tool(f, 1);
		assertEquals(FileCatalogueSave.externalRoot, path(f));
		// Toolbar 1 goes up a level, but not above the storage root, where it shows a toast
		// instead.
		tool(f, 1);
		assertEquals("Already at the storage root.", ShadowToast.getTextOfLatestToast());
		tap(f, "docs");
		// Toolbar 0 returns the current folder in "savepath", and toolbar 2 cancels.
		tool(f, 0);
		assertTrue(f.isFinishing());
		assertEquals(docs.getPath(), shadowOf(f).getResultIntent().getStringExtra("savepath"));

		FileCatalogueSave c = Robolectric.buildActivity(FileCatalogueSave.class).setup().get();
		tool(c, 2);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
	}

	// Job 13: the incoming file question shows name and size; accept and refuse answer with the accept broadcast.
	@Test
	public void fileRequest() {
		// Runs the same screen twice, once answering accept and once refuse.
		for (boolean accept : new boolean[] {true, false}) {
			Intent in = new Intent().putExtra("filename", "song.mp3").putExtra("filesize", "2.5 MB");
			FileRequest r = Robolectric.buildActivity(FileRequest.class, in).setup().get();
			assertEquals("song.mp3", AttachmentTest.text(r.getWindow().getDecorView(), R.id.net_filname));
			assertEquals("2.5 MB", AttachmentTest.text(r.getWindow().getDecorView(), R.id.net_filesize));
			r.findViewById(accept ? R.id.accept_file : R.id.cancel_file).performClick();
			assertTrue(r.isFinishing());
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// The newest broadcast is the answer.
			Intent answer = sent.get(sent.size() - 1);
			assertEquals("com.norravel.guagua.ACCETPFILEACTION", answer.getAction());
			// The default is the opposite of the expected value, so a missing extra fails the
			// check.
			assertEquals(accept, answer.getBooleanExtra("accept", !accept));
		}
	}
}
