// Stand-in for the platform's media store (authority media), which Robolectric lacks: image and audio rows of the
// external and internal volumes in an in-memory SQLite store, each with a file that openFile reads and writes.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private static final String[] COLUMNS = {"_data", "title", "_display_name", "mime_type"};
	private SQLiteDatabase db;

	/** Registers a fresh, empty media store. */
	public static MediaProvider register() {
		return Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, volume TEXT, kind TEXT, _data TEXT, title TEXT, "
				+ "_display_name TEXT, mime_type TEXT)");
		return true;
	}

	// The rows of <volume>/<images|audio>/media[/<id>], then the caller's selection; its arguments follow the uri's.
	private static String where(Uri uri, String selection) {
		return "volume = ? AND kind = ?" + (uri.getPathSegments().size() > 3 ? " AND _id = ?" : "")
				+ (selection == null ? "" : " AND (" + selection + ")");
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> s = uri.getPathSegments();
		List<String> a = new ArrayList<String>(Arrays.asList(s.get(0), s.get(1)));
		if (s.size() > 3) a.add(s.get(3));
		if (selectionArgs != null) a.addAll(Arrays.asList(selectionArgs));
		return a.toArray(new String[0]);
	}

	// Only the columns this store keeps; others the platform sends (dates, pending flags) are left out.
	private static ContentValues kept(ContentValues values) {
		ContentValues v = new ContentValues();
		for (String c : COLUMNS)
			if (values != null && values.getAsString(c) != null) v.put(c, values.getAsString(c));
		return v;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	/** Adds a row to the uri's volume and kind; a row without _data gets a new file under the app's storage. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = kept(values);
		v.put("volume", uri.getPathSegments().get(0));
		v.put("kind", uri.getPathSegments().get(1));
		long id = db.insert("files", null, v);
		if (!v.containsKey("_data")) {
			File dir = new File(getContext().getFilesDir(), "media");
			dir.mkdirs();
			ContentValues data = new ContentValues();
			data.put("_data", new File(dir, String.valueOf(id)).getPath());
			db.update("files", data, "_id = ?", new String[] {String.valueOf(id)});
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues v = kept(values);
		// Values for columns outside COLUMNS are dropped. An update that sets only such columns
		// therefore changes no row and returns 0, where the platform's media store applies them.
		return v.size() == 0 ? 0 : db.update("files", v, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("files", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// getType gives null in this stub, while the platform's media store answers the MIME type
		// of a media uri.
		return null;
	}

	/** Opens the row's file in the given mode ("r", "w", ...). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
			if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}
}
