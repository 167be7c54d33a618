/*
 * SQLite helper for the blocked-number list: onCreate makes the table on first open, getAll reads
 * every number and delete removes one. Each method opens the database it needs and closes the
 * helper afterward, so no connection is held between calls.
 */
package com.norravel.guagua.data.blacklist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocked numbers, one row each in tbl_blacklist of blacklist.db, in the order they were
 * stored. Each call closes the database before returning.
 */
public final class BlackListStore extends SQLiteOpenHelper {

	public BlackListStore(Context context) {
		super(context, "blacklist.db", null, 1);
	}

	public List<String> getAll() {
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query("tbl_blacklist", new String[] { "number" }, null, null, null, null, "id");
		// Column 0 is number, the only column requested.
		while (cursor.moveToNext())
			numbers.add(cursor.getString(0));
		cursor.close();
		close();
		return numbers;
	}

	public void delete(String number) {
		// Every row with this number is removed, duplicates included; an unknown number changes
		// nothing.
		getWritableDatabase().delete("tbl_blacklist", "number = ?", new String[] { number });
		close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_blacklist (id INTEGER PRIMARY KEY, number TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
