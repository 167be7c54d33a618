/*
 * Test helpers that insert contacts, SMS and MMS rows through the application's ContentResolver,
 * shape what the emulated platform reports (running tasks, an SMS service, refused inserts) and
 * wait for background loading. Every insert goes through resolver(), so whatever provider is
 * registered for each URI receives it. The waits poll a condition while idling the main looper, so
 * work that worker threads post back gets to run. Tests usually insert rows first and then call
 * threads or loadContacts to wait until the managers have caught up.
 */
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

	/**
	 * Uses raw column names (contact_id, display_name, data1), so the provider behind
	 * Phone.CONTENT_URI must read those same names.
	 */
	public static void contact(long id, String name, String number) {
		resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone(id, name, number));
	}

	/** A contact with a small photo. */
	public static void photoContact(long id, String name, String number) throws java.io.IOException {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// Encodes a 4 by 4 RGB image as PNG with the JVM's javax.imageio, not Android's bitmap
		// code; the bytes go in data15 next to photo_id.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		ContentValues v = phone(id, name, number);
		v.put("photo_id", id);
		v.put("data15", png.toByteArray());
		resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
	}

	private static ContentValues phone(long id, String name, String number) {
		ContentValues v = new ContentValues();
		v.put("contact_id", id);
		v.put("display_name", name);
		v.put("data1", number);
		return v;
	}

	/** An SMS row; type 1 received, 2 sent. Answers its id. */
	public static long sms(String address, String body, int type, boolean read, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("type", type);
		v.put("read", read ? 1 : 0);
		v.put("date", date);
		// The provider answers the new row's URI, whose last segment is the numeric id; if a
		// provider answers null, as RefusingSms does, this line throws NullPointerException.
		return Long.parseLong(resolver().insert(Uri.parse("content://sms/"), v).getLastPathSegment());
	}

	/** An MMS from address with a text part and an image part laid out by a SMIL part. Answers its id. */
	public static long mms(String address, String subject, String text, String imagePath) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("sub", subject);
		v.put("m_size", 2048);
		long id = Long.parseLong(resolver().insert(Uri.parse("content://mms"), v).getLastPathSegment());
		// The SMIL layout names the other two parts by their content-location, which part derives
		// from each cid.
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
		// Drops the first and last character, so cid needs at least two characters; for example
		// <text.txt> becomes text.txt.
		v.put("cl", cid.substring(1, cid.length() - 1));
		v.put("text", text);
		v.put("_data", data);
		resolver().insert(Uri.parse("content://mms/part"), v);
	}

	/** Makes the SMS provider refuse new rows, as the platform does for an app that is not the default SMS app. */
	public static void refuseSmsRows() {
		org.robolectric.Robolectric.buildContentProvider(RefusingSms.class).create("sms");
	}

	/** The telephony stand-in answering an insert with no row. */
	public static class RefusingSms extends stubs.TelephonyProvider {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
	}

	/** Waits up to ten seconds for the condition, running what background threads post meanwhile. */
	public static void await(BooleanSupplier condition) {
		// Polls every 20 ms until a wall-clock deadline. Each pass idles the main looper so
		// callbacks from worker threads run, and the last idle after success also runs anything
		// posted together with the change the condition saw.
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

	/** A friend signed in to the Guagua stand-in (port 5222) as number; each line it is sent goes to heard. */
	public static java.io.PrintWriter friend(String number, java.util.List<String> heard) throws java.io.IOException {
		// Expects a server on local port 5222. Reading happens on a daemon thread, so it never
		// keeps the JVM alive, and heard is appended to from that thread while tests poll it from
		// theirs.
		java.net.Socket s = new java.net.Socket("127.0.0.1", 5222);
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "UTF-8"));
		Thread t = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null;)
					heard.add(l);
			} catch (java.io.IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		// Autoflush is on, so each println leaves at once; LOGIN is the first line the server
		// receives.
		java.io.PrintWriter out = new java.io.PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
		out.println("LOGIN " + number);
		return out;
	}

	/** Makes the activity the top of the front task, as ActivityManager.getRunningTasks reports it. */
	public static void top(Class<?> activity) {
		android.app.ActivityManager.RunningTaskInfo t = new android.app.ActivityManager.RunningTaskInfo();
		// The package is fixed, only the class name comes from the argument, and only topActivity
		// is set on the task.
		t.topActivity = new android.content.ComponentName("com.norravel.guagua.activity", activity.getName());
		shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService("activity"))
				.setTasks(java.util.Collections.singletonList(t));
	}

	/** Gives the host the SMS service a phone has, so SmsManager.getDefault() can divide and send texts; none sent yet. */
	public static void smsService() {
		// Adds an isms binder service with a null binder, then clears the shadow's last multipart
		// send so sent() in the tests starts at null.
		org.robolectric.shadows.ShadowServiceManager.addBinderService("isms",
				com.android.internal.telephony.ISms.class, () -> null);
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	/** Waits until heard holds every one of lines, then empties heard. */
	public static void hears(java.util.List<String> heard, String... lines) {
		await(() -> heard.containsAll(java.util.Arrays.asList(lines)));
		// Clearing after a match makes the next hears wait only for new lines; containsAll checks
		// presence, so a line heard twice counts once.
		heard.clear();
	}

	/** Loads the contacts once, as FXApp does at start, and waits for n; no earlier reload swaps the list later. */
	public static void loadContacts(int n) {
		// init starts the load. The wait needs exactly n contacts, so every contact must be
		// inserted before this call.
		com.norravel.guagua.tool.ContactManager.init(AppContext.getContext());
		await(() -> com.norravel.guagua.tool.ContactManager.getInstance().getContacts().size() == n);
	}
}
