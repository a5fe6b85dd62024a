/*
 * Wraps the SQLite database pci_db. Its tables tbl_contact, tbl_group and tbl_theme each hold an
 * autoincrement sr_no key and six text columns. Callers pass a table name plus an index into
 * columns for that table, and the two must refer to the same table. open creates the helper and
 * the handle the data methods use, so it must come first, and close releases them.
 */
package com.syteto.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager {

	private OpenHelper helper;
	private SQLiteDatabase database;
	private Context context = null;
	// column names per table index: 0 = tbl_contact, 1 = tbl_group, 2 = tbl_theme
	public static final String[][] columns = {
			{ "sr_no",
					"contactid",
					"isphoto",
					"istheme",
					"themepackage",
					"themename",
					"isuseandroid" },
			{ "sr_no", 
				"groupid",
				"isphoto",
				"istheme",
				"themepackage",
				"themename",
				"status" },
			{ "sr_no", 
				"name",
				"package",
				"appid",
				"islike",
				"isfavourite",
				"likecount" } };

	public DatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * Maps data[i] to columns[cursor][i + 1], skipping sr_no so SQLite assigns it; e.g. for index
	 * 0, a six-element array fills contactid through isuseandroid. More than six values throws
	 * ArrayIndexOutOfBoundsException, and fewer leave the rest null. Returns the new row id, or -1
	 * on failure.
	 */
	synchronized public long insert(String tableName, int cursor, String[] data) {
		ContentValues contentValuse = new ContentValues();
		for (int i = 0; i < data.length; i++) {
			contentValuse.put(columns[cursor][i + 1], data[i]);
		}
		return database.insert(tableName, null, contentValuse);
	}

	/**
	 * Returns every row with its columns in columns order, so position 0 is sr_no; a failure is
	 * logged with the table name and rethrown.
	 */
	synchronized public Cursor query(String tableName, int cursor) {
		Cursor mCursor = null;
		try {
			mCursor = database.query(tableName, columns[cursor], null, null,
					null, null, null);
		} catch (Exception e) {
			Log.e("yo", "query failed: " + tableName, e);
			throw e;
		}
		return mCursor;
	}

	/**
	 * The selection is raw SQL, so the caller must escape values; on no match getCount() is 0 and
	 * no row can be read.
	 */
	synchronized public Cursor queryFirst(String tableName, int cursor,
			String query) {
		Cursor mCursor = database.query(tableName, columns[cursor], query, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public DatabaseManager open() {
		helper = new OpenHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * True when at least one row matched; a null whereClause deletes every row.
	 */
	synchronized public boolean delete(String tableName, int cursor, String whereClause) {
		return database.delete(tableName, whereClause, null) > 0;
	}

	/**
	 * Uses the same data-to-column mapping as insert, applied to every row the whereClause
	 * matches.
	 */
	public boolean update(String tableName, int cursor,String whereClause, String[] data) {
		ContentValues content = new ContentValues();
		for (int i = 0; i < data.length; i++) {
			content.put(columns[cursor][i + 1], data[i]);
		}
		return database.update(tableName, content, whereClause, null) > 0;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Creates the three tables with columns in the same order as columns, which the index-based
	 * reads of query results depend on.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, "pci_db", null,
					1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table tbl_contact (sr_no integer primary key autoincrement,contactid text,isphoto text,istheme text,themepackage text,themename text,isuseandroid text);");
			db.execSQL("create table tbl_group (sr_no integer primary key autoincrement,groupid text,isphoto text,istheme text,themepackage text,themename text,status text);");
			db.execSQL("create table tbl_theme (sr_no integer primary key autoincrement,name text,package text,appid text,islike text,isfavourite text,likecount text);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("create table tbl_contact (sr_no integer primary key autoincrement,contactid text,isphoto text,istheme text,themepackage text,themename text,isuseandroid text);");
			db.execSQL("create table tbl_group (sr_no integer primary key autoincrement,groupid text,isphoto text,istheme text,themepackage text,themename text,status text);");
			db.execSQL("create table tbl_theme (sr_no integer primary key autoincrement,name text,package text,appid text,islike text,isfavourite text,likecount text);");
		}
	}

}
