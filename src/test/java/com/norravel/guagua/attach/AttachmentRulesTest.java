/*
 * Checks attachment rules: how a file name picks an Attachment subclass and type code, how a byte
 * size becomes kilobytes, the 10 MB limit in the file picker, and a send whose upload fails. The
 * picker and send tests reuse helpers from FilePickerTest and AttachmentTest to drive the screens.
 */
package com.norravel.guagua.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.norravel.Sample;
import com.norravel.guagua.activity.AttachmentTest;
import com.norravel.guagua.activity.FileManagerSelect;
import com.norravel.guagua.activity.FilePickerTest;
import com.norravel.guagua.activity.MsgActivity;
import com.norravel.guagua.activity.R;
import com.norravel.guagua.tool.MediaItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AttachmentRulesTest {
	// MediaItemFactory: the kind follows the lower-cased extension; text before image, amr and ogg audio, unknown type 5.
	@Test
	public void mediaTypes() {
		// Extensions are matched after lower-casing, so "P.JPG" is an image and "page.HTML" is a
		// file. A name with no extension falls back to the base Attachment.
		String[] names = {"a.txt", "page.HTML", "P.JPG", "v.amr", "s.ogg", "m.mp4", "x.zzz", "noext"};
		Class<?>[] kinds = {FileAttachment.class, FileAttachment.class, ImageAttachment.class, AudioAttachment.class,
				AudioAttachment.class, VideoAttachment.class, Attachment.class, Attachment.class};
		// Type codes run parallel to names and kinds: 2 for text, 0 for image, 3 for audio, 4 for
		// video and 5 for unknown.
		int[] types = {2, 2, 0, 3, 3, 4, 5, 5};
		for (int i = 0; i < names.length; i++) {
			Attachment a = MediaItemFactory.createItem(null, names[i], 1);
			assertEquals(names[i], kinds[i], a.getClass());
			assertEquals(names[i], types[i], a.getType());
		}
	}

	// Attachment.getSizeKb: KB to two decimals; any non-zero size shows at least 0.01; also where a comma is the
	// decimal separator.
	@Test
	public void sizeKb() {
		long[] sizes = {0, 5, 1000, 1536, 10485760};
		// Sizes are divided by 1024 and rounded to two places. 1000 / 1024 = 0.9766 gives 0.98,
		// 1536 gives 1.5 and 10485760 gives 10240. 5 / 1024 = 0.0049 would round to 0, yet is
		// reported as 0.01.
		double[] kb = {0, 0.01, 0.98, 1.5, 10240};
		for (int i = 0; i < sizes.length; i++)
			assertEquals(kb[i], new Attachment(null, "f.bin", 2, sizes[i]).getSizeKb(), 0);
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(1.5, new Attachment(null, "f.bin", 2, 1536).getSizeKb(), 0);
		} finally {
			// Restoring the default locale in finally keeps the German setting from leaking into
			// later tests.
			Locale.setDefault(before);
		}
	}

	// FileManagerSelect: one byte over 10 MB is refused with a toast; exactly 10 MB is returned.
	@Test
	public void sizeLimit() throws Exception {
		FileManagerSelect s = Robolectric.buildActivity(FileManagerSelect.class).setup().get();
		File big = new File(FilePickerTest.path(s), "big");
		big.mkdirs();
		for (String n : new String[] {"over.bin", "exact.bin"})
			try (RandomAccessFile f = new RandomAccessFile(new File(big, n), "rw")) {
				// setLength makes files of exactly 10485760 bytes (10 × 1024 × 1024), plus one
				// byte for "over.bin", without writing any content.
				f.setLength(10485760 + (n.startsWith("over") ? 1 : 0));
			}
		FilePickerTest.tool(s, 1);
		FilePickerTest.tap(s, "big");
		FilePickerTest.tap(s, "over.bin");
		assertEquals("The file is larger than 10 MB.", ShadowToast.getTextOfLatestToast());
		// A refused file leaves the picker open, so the exact-size file can still be tapped
		// afterwards.
		assertFalse(s.isFinishing());
		FilePickerTest.tap(s, "exact.bin");
		assertTrue(s.isFinishing());
		assertEquals(big.getPath() + "/exact.bin", shadowOf(s).getResultIntent().getStringExtra("filepath"));
	}

	// A failed upload (file server unreachable): the send ends with the row marked failed and no text out.
	@Test
	public void failedUpload() throws Exception {
		MsgActivity a = AttachmentTest.open("hi");
		AttachmentTest.attach(a, AttachmentTest.file("report.txt", "data").getPath());
		a.findViewById(R.id.send_buttonss).performClick();
		// The send is asynchronous. The poll waits for the second list row to read "Transfer
		// failed" and for the latest wake lock to exist and be released.
		Sample.await(() -> ((ListView) a.findViewById(R.id.msg_list)).getAdapter().getCount() == 2
				&& AttachmentTest.text(AttachmentTest.row(a, 1), R.id.file_data).equals("Transfer failed")
				&& ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("File: report.txt", AttachmentTest.text(AttachmentTest.row(a, 1), R.id.file_name));
		// Nothing reached the text channel, because the message text goes out only after a
		// successful upload.
		assertNull(AttachmentTest.sent());
	}
}
