// Stand-in for the platform's telephony provider (authorities sms, mms, mms-sms), which Robolectric lacks: an
// in-memory SQLite store answering the queries, inserts, updates and deletes the app makes on those URIs.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class TelephonyProvider extends ContentProvider {
	private static final Uri CONVERSATIONS = Uri.parse("content://mms-sms/conversations");
	private SQLiteDatabase db;

	/** Registers a fresh, empty provider for the three authorities. */
	public static TelephonyProvider register() {
		return Robolectric.buildContentProvider(TelephonyProvider.class).create("sms;mms;mms-sms").get();
	}

	@Override
	public boolean onCreate() {
		// The store lives only in memory, so it starts empty each time the provider is created and
		// is lost with it, whereas the platform keeps its messages in a database file on the
		// device.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, "
				+ "date INTEGER DEFAULT (CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER)), "
				+ "read INTEGER DEFAULT 0, type INTEGER, body TEXT, status INTEGER DEFAULT -1, protocol TEXT)");
		// MMS dates are in seconds, as on the platform.
		db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER DEFAULT (strftime('%s','now')), "
				+ "msg_box INTEGER DEFAULT 1, read INTEGER DEFAULT 0, sub TEXT, m_size INTEGER)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER, ct TEXT, name TEXT, chset INTEGER, "
				+ "cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
		db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient_ids TEXT)");
		// Threads are summed up from their messages; a thread without messages is left out.
		db.execSQL("CREATE VIEW msgs AS SELECT thread_id, date, read, body AS snippet, 0 AS cs, 0 AS att FROM sms "
				+ "UNION ALL SELECT thread_id, date * 1000, read, sub, 106, 1 FROM mms");
		String of = " FROM msgs WHERE thread_id = t._id";
		db.execSQL("CREATE VIEW thread_list AS SELECT * FROM (SELECT _id, recipient_ids, (SELECT COUNT(*)" + of + ") AS message_count, "
				+ "(SELECT MAX(date)" + of + ") AS date, (SELECT snippet" + of + " ORDER BY date DESC LIMIT 1) AS snippet, "
				+ "(SELECT cs" + of + " ORDER BY date DESC LIMIT 1) AS snippet_cs, (SELECT MIN(read)" + of + ") AS read, "
				+ "(SELECT MAX(att)" + of + ") AS has_attachment FROM threads t) WHERE message_count > 0");
		return true;
	}

	// Each target is {table, condition the uri adds, its argument}: sms/inbox is sms with type 1, mms/5/addr the
	// addresses of MMS 5, mms-sms/conversations/7 the SMS and MMS of thread 7.
	private static String[][] targets(Uri uri, boolean reading) {
		List<String> s = uri.getPathSegments();
		String a = uri.getAuthority();
		String first = s.isEmpty() ? "" : s.get(0);
		String id = s.size() > 1 ? s.get(1) : null;
		if (a.equals("mms-sms")) {
			if (first.equals("canonical-addresses"))
				return new String[][] {{"canonical_addresses", null, null}};
			if (reading)
				return new String[][] {{"thread_list", id == null ? null : "_id = ?", id}};
			String w = id == null ? null : "thread_id = ?";
			return new String[][] {{"sms", w, id}, {"mms", w, id}};
		}
		if (first.equals(""))
			return new String[][] {{a, null, null}};
		if (first.equals("inbox"))
			return new String[][] {{a, a.equals("sms") ? "type = 1" : "msg_box = 1", null}};
		if (first.equals("conversations"))
			return new String[][] {{a, "thread_id = ?", id}};
		if (first.equals("part"))
			return new String[][] {{"part", id == null ? null : "_id = ?", id}};
		if (id != null)
			return new String[][] {{"addr", "msg_id = ?", first}};
		return new String[][] {{a, "_id = ?", first}};
	}

	private static String where(String[] t, String selection) {
		if (t[1] == null)
			return selection;
		return selection == null ? t[1] : t[1] + " AND (" + selection + ")";
	}

	private static String[] args(String[] t, String[] selectionArgs) {
		if (t[2] == null)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = t[2];
		if (n > 0)
			System.arraycopy(selectionArgs, 0, all, 1, n);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = targets(uri, true)[0];
		return db.query(t[0], projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
	}

	/**
	 * An SMS, or an MMS given with an "address" value, joins the thread of its address or opens one; the MMS's
	 * address goes to its addr rows (type 137 for the inbox, 151 otherwise). Answers the row's Uri, e.g. content://sms/42.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = targets(uri, false)[0][0];
		ContentValues v = new ContentValues(values);
		String address = v.getAsString("address");
		boolean mms = table.equals("mms");
		if (address != null && (mms || table.equals("sms")) && !v.containsKey("thread_id"))
			v.put("thread_id", idOf("threads", "recipient_ids", String.valueOf(idOf("canonical_addresses", "address", address))));
		if (mms)
			v.remove("address");
		long id = db.insert(table, null, v);
		if (mms && address != null) {
			ContentValues row = new ContentValues();
			row.put("msg_id", id);
			row.put("address", address);
			Integer box = v.getAsInteger("msg_box");
			row.put("type", box == null || box == 1 ? 137 : 151);
			db.insert("addr", null, row);
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	// The _id of the row whose column holds the value, made if there is none.
	private long idOf(String table, String column, String value) {
		Cursor c = db.query(table, new String[] {"_id"}, column + " = ?", new String[] {value}, null, null, null);
		try {
			if (c.moveToFirst())
				return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put(column, value);
		return db.insert(table, null, v);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = 0;
		for (String[] t : targets(uri, false))
			n += db.update(t[0], values, where(t, selection), args(t, selectionArgs));
		changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = 0;
		for (String[] t : targets(uri, false))
			n += db.delete(t[0], where(t, selection), args(t, selectionArgs));
		changed();
		return n;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(CONVERSATIONS, null);
	}

	/** The bytes of part N (content://mms/part/N) come from the file its _data names. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] {"_data"}, null, null, null);
		try {
			if (!c.moveToFirst() || c.getString(0) == null)
				throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri gets a null type in this stub, unlike the platform's SMS and MMS providers,
		// which answer a MIME type for the Uris they serve.
		return null;
	}
}
