// Stand-in for the platform's contacts provider (authority com.android.contacts), which Robolectric lacks: phone
// rows at Phone.CONTENT_URI and the contact photos read through Contacts.openContactPhotoInputStream.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers a fresh provider without contacts. */
	public static ContactsProvider register() {
		return Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// data1 number, data2 type, data3 label, data15 photo bytes (Phone and Photo column names).
		db.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, "
				+ "data2 INTEGER DEFAULT 2, data3 TEXT, photo_id INTEGER DEFAULT 0, data15 BLOB)");
		return true;
	}

	/**
	 * contacts/N/photo answers the photo of contact N; any other uri the phone rows. The selection goes inside
	 * parentheses, as the platform's provider puts it, so a selection may close them early.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().endsWith("/" + ContactsContract.Contacts.Photo.CONTENT_DIRECTORY))
			return db.query("phone", projection, "contact_id = ? AND data15 IS NOT NULL",
					new String[] {uri.getPathSegments().get(1)}, null, null, null);
		return db.rawQuery("SELECT * FROM phone WHERE (" + (selection == null ? "1" : selection) + ")"
				+ (sortOrder == null ? "" : " ORDER BY " + sortOrder), selectionArgs);
	}

	/** Adds a phone row, e.g. display_name, data1 (number), contact_id, photo_id and data15 for a photo. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("phone", null, values);
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Update and delete change nothing and report 0 rows in this stub, unlike the platform's
		// contacts provider, which changes the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Null here, while the platform's contacts provider returns a MIME type for its content
		// uris.
		return null;
	}
}
