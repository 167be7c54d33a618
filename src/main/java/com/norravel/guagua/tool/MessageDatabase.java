/*
 * Stores attachment records in one SQLite table and reads them back by row id. Each public static
 * method builds a fresh helper on the application context, does one insert, read, update or
 * delete, and then closes it. An insert returns the new row id, which callers later pass to
 * loadMessage or updateMessage, and -1 stands for "no row" throughout. Insert and read take a
 * shared static lock, so they run one at a time even across separate helper instances.
 */
package com.norravel.guagua.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.norravel.guagua.attach.Attachment;

import java.io.File;

public final class MessageDatabase extends SQLiteOpenHelper
{
	
	/**
	 * Static so that every helper instance synchronizes on the same object; insertRow and
	 * readMessage hold it while they touch the table.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Returns -1 for a null attachment or a failed insert, otherwise the id of the newest row
	 * after the insert.
	 */
	public static int insertMessage(Attachment attachment)
	{
		int rowId;
		if(attachment == null)
		{
			rowId = -1;
		}else{
			String name = attachment.getName();
			String path = attachment.getPath();
			int type = attachment.getType();
			long size = attachment.getSize();
			int state = attachment.getState();
			MessageDatabase database = new MessageDatabase(AppContext.getContext());
			rowId = database.insertRow(name, path, type, size, state);
			database.close();
		}
		return rowId;
	}
	
	/**
	 * After inserting, the id is read back as the largest id in the table (ordered descending,
	 * limit 1); holding the lock keeps another insertRow from adding a row in between.
	 */
	private int insertRow(String name, String path, int type, long size, int state)
	{
		synchronized(lock)
		{
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("name", name);
			contentvalues.put("path", path);
			contentvalues.put("type", Integer.valueOf(type));
			contentvalues.put("size", Long.valueOf(size));
			contentvalues.put("transfer_status", Integer.valueOf(state));

			SQLiteDatabase sqlitedatabase = getWritableDatabase();
			long rowid = sqlitedatabase.insert("tbl_msg", null, contentvalues);
			if(rowid == -1L)
			{
				return -1;
			}else{
				sqlitedatabase = getReadableDatabase();
				Cursor cursor = sqlitedatabase.query("tbl_msg",  new String[] { "id" }, null, null, null, null, "id desc", String.valueOf(1));
				if(cursor == null)
				{
					return -1;
				}
		
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				cursor.close();
				return id;
			}
		}
	}
	
	public static Attachment loadMessage(int id)
	{
		MessageDatabase database =  new MessageDatabase(AppContext.getContext());
		Attachment attachment = database.readMessage(id);
		database.close();
		return attachment;
	}
	
	/**
	 * An id of -1 means no record and returns null without querying; an id with no matching row
	 * also yields null.
	 */
	private Attachment readMessage(int id)
	{
		Attachment attachment;
		if(id == -1)
		{
			attachment = null;
		}else{
			synchronized(lock)
			{
				// id is an int, so the concatenated clause is always a plain number.
				String conditionStmt = "id=" + id;
				SQLiteDatabase sqlitedatabase = getReadableDatabase();
				Cursor cursor =  sqlitedatabase.query( "tbl_msg", new String[] {"path", "name", "type", "size", "transfer_status" }, conditionStmt, null, null, null, null, null);
				if(cursor == null)
				{
					attachment = null;
				}else{
					Uri uri = null;
					if(cursor.moveToFirst() )
					{
						// The stored path becomes a file URI, the attachment is rebuilt from URI,
						// name and size, and its saved transfer state is applied afterwards.
						uri = Uri.fromFile(new File(cursor.getString(0)));
						String name = cursor.getString(1);
						int type = cursor.getInt(2);
						long size = cursor.getLong(3);
						int state = cursor.getInt(4);
						
						attachment = MediaItemFactory.getInstance().createItem(uri, name, size);
						attachment.setState(state);
					}else{
						attachment = null;
					}
					cursor.close();
				}
			}
		}
		return attachment;
	}
		
	/**
	 * Does nothing for id -1; otherwise overwrites all five columns of that row from the
	 * attachment, which must then be non-null.
	 */
	public static void updateMessage(int id, Attachment attachment)
	{
		if(id != -1)
		{
			MessageDatabase database = new MessageDatabase(AppContext.getContext());
			ContentValues contentvalues = new ContentValues();
			
			contentvalues.put("name", attachment.getName());
			contentvalues.put("path", attachment.getPath());
			contentvalues.put("type", Integer.valueOf(attachment.getType()));
			contentvalues.put("size", Long.valueOf(attachment.getSize()));
			contentvalues.put("transfer_status", Integer.valueOf(attachment.getState()));
			
			SQLiteDatabase sqlitedatabase = database.getWritableDatabase();
			sqlitedatabase.update("tbl_msg", contentvalues, (new StringBuilder("id = ")).append(id).toString(), null);
			
			database.close();
		}
	}
	
	
	/**
	 * conditionStmt is passed as the raw WHERE clause; with null, SQLite deletes every row.
	 */
	public static void deleteMessages(String conditionStmt)
	{
		MessageDatabase database = new MessageDatabase(AppContext.getContext());
		SQLiteDatabase sqlitedatabase = database.getWritableDatabase();
		sqlitedatabase.delete("tbl_msg", conditionStmt, null);
		database.close();
	}
	
	
	private MessageDatabase(Context context)
	{
		// All instances open the same database file at schema version 1.
		super(context, "SystemConstant.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Runs only when the database file is first created; AUTOINCREMENT means ids of deleted
		// rows are not handed out again.
		String sql = "CREATE TABLE IF NOT EXISTS tbl_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, path VARCHAR(100) , name VARCHAR(50), type INTEGER, size INTEGER, transfer_status INTEGER)";
		db.execSQL(sql);
		
	}

	@Override
	public final void onUpgrade(SQLiteDatabase sqlitedatabase, int old_version, int newVersion)
	{
		
	}
}
