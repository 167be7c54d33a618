/*
 * Stores one integer status per id in tbl_location of a local SQLite database. Each static method
 * opens a fresh helper, does one query or write and closes it again, so no connection outlives a
 * call. An id of -1 counts as no id: getStatus returns -1 and setStatus writes nothing.
 */
package com.norravel.guagua.tool;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LocationDbHelper extends SQLiteOpenHelper {
    private LocationDbHelper() {
        super(AppContext.getContext(), "LocationDBHelper.db", null, 1);
    }

    public static int getStatus(long id) {
        LocationDbHelper helper = new LocationDbHelper();
        int result;
        if (id == -1) {
            result = -1;
        } else {
            // Reads the status of the single row for id. A missing row also yields -1, so -1 means
            // both "no id" and "unknown id".
            Cursor cursor = helper.getReadableDatabase().query("tbl_location", new String[]{"status"}, "id = " + id, null, null, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                result = -1;
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                cursor.moveToFirst();
                result = cursor.getInt(0);
                cursor.close();
            }
        }
        helper.close();
        return result;
    }

    public static void setStatus(long id, int status) {
        LocationDbHelper helper = new LocationDbHelper();
        if (id != -1) {
            // Delete followed by insert replaces any existing row, leaving at most one row per id
            // (id is also the primary key).
            helper.getWritableDatabase().delete("tbl_location", "id = " + id, null);
            ContentValues values = new ContentValues();
            values.put("id", Long.valueOf(id));
            values.put("status", Integer.valueOf(status));
            helper.getWritableDatabase().insert("tbl_location", null, values);
        }
        helper.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_location (id INTEGER PRIMARY KEY, status INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
