package com.norravel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.ConversationManager;

import java.util.function.BooleanSupplier;

/** Test data for the stand-in providers, and a wait that runs the main looper meanwhile. */
public final class Sample {
	private Sample() {
	}

	public static ContentResolver resolver() {
		return AppContext.getContext().getContentResolver();
	}

	public static void contact(long id, String name, String number) {
		ContentValues v = new ContentValues();
		v.put("contact_id", id);
		v.put("display_name", name);
		v.put("data1", number);
		resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
	}

	/** An SMS row; type 1 received, 2 sent. Answers its id. */
	public static long sms(String address, String body, int type, boolean read, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("type", type);
		v.put("read", read ? 1 : 0);
		v.put("date", date);
		return Long.parseLong(resolver().insert(Uri.parse("content://sms/"), v).getLastPathSegment());
	}

	/** An MMS from address with a text part and an image part laid out by a SMIL part. Answers its id. */
	public static long mms(String address, String subject, String text, String imagePath) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("sub", subject);
		v.put("m_size", 2048);
		long id = Long.parseLong(resolver().insert(Uri.parse("content://mms"), v).getLastPathSegment());
		part(id, "application/smil", "<smil>", "<smil><body><par><img src=\"image.png\"/>"
				+ "<text src=\"text.txt\"/></par></body></smil>", null);
		part(id, "text/plain", "<text.txt>", text, null);
		part(id, "image/png", "<image.png>", null, imagePath);
		return id;
	}

	private static void part(long mid, String type, String cid, String text, String data) {
		ContentValues v = new ContentValues();
		v.put("mid", mid);
		v.put("ct", type);
		v.put("cid", cid);
		v.put("cl", cid.substring(1, cid.length() - 1));
		v.put("text", text);
		v.put("_data", data);
		resolver().insert(Uri.parse("content://mms/part"), v);
	}

	/** Waits up to ten seconds for the condition, running what background threads post meanwhile. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the conversation list holds n threads. */
	public static void threads(int n) {
		await(() -> ConversationManager.getInstance().getThreads().size() == n);
	}
}
