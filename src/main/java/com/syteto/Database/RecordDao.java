/*
 * Static helpers that each open their own DatabaseManager, run one insert, query, update or delete
 * on tbl_contact, tbl_group or tbl_theme, and close it at the end, so no connection is kept
 * between calls. Lookups match on contactid, groupid or appid, with the id quoted through
 * DatabaseUtils.sqlEscapeString before it enters the where clause. Rows are read back by column
 * position, relying on the column order of DatabaseManager.columns, and turned into CallerSetting,
 * GroupSetting or ContactRecord objects.
 */
package com.syteto.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.syteto.Database.model.CallerSetting;
import com.syteto.Database.model.ContactRecord;
import com.syteto.Database.model.GroupSetting;

import java.util.ArrayList;

public class RecordDao {

	/**
	 * An empty table gives an empty list, because moveToFirst leaves the cursor past the last row
	 * and the loop never runs.
	 */
	public static ArrayList<ContactRecord> getAllThemes(Context context) {
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		Cursor mCursor = manager.query("tbl_theme", 2);
		ArrayList<ContactRecord> themes = new ArrayList<ContactRecord>();
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			ContactRecord theme = new ContactRecord();
			theme.setPosition(mCursor.getInt(0));
			theme.setName(mCursor.getString(1));
			theme.setPackageName(mCursor.getString(2));
			theme.setAppId(mCursor.getString(3));
			theme.setLikeStatus(mCursor.getString(4));
			theme.setFavouriteStatus(mCursor.getString(5));
			// likecount is stored as text; a null or non-numeric value makes parseInt throw
			// NumberFormatException.
			theme.setLikeCount(Integer.parseInt(mCursor.getString(6)));
			themes.add(theme);

			mCursor.moveToNext();
		}
		mCursor.close();
		manager.close();
		return themes;
	}

	public static void insertContacts(Context context, String[] data) {
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		// data order is contactid, isphoto, istheme, themepackage, themename, isuseandroid,
		// matching columns[0] after sr_no.
		manager.insert("tbl_contact", 0, data);
		manager.close();
	}

	public static boolean isContactExists(Context context, String id) {
		boolean isExists = false;
		// sqlEscapeString quotes the id and doubles any inner quote, e.g. ab'c becomes 'ab''c', so
		// the id is compared as a string literal.
		String where = "contactid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		Cursor mCursor = manager.queryFirst("tbl_contact",
				0, where);
		// Any count above zero counts, so duplicate ids still report true.
		isExists = mCursor.getCount() > 0 ? true : false;
		mCursor.close();
		manager.close();
		return isExists;
	}

	public static boolean updateContact(Context context, String id,
			String[] data) {
		boolean isExists = false;
		String where = "contactid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		// Overwrites the columns after sr_no from data for every row with this contactid.
		manager.update("tbl_contact", 0, where, data);
		manager.close();
		return isExists;
	}

	public static CallerSetting getContact(Context context, String id) {
		String where = "contactid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		// Expects a matching row, e.g. checked with isContactExists first; with none, getInt(0)
		// throws because the cursor has no current row. With duplicates only the first row is
		// returned.
		Cursor cursor = manager.queryFirst("tbl_contact",
				0, where);
		CallerSetting caller = new CallerSetting();
		caller.setPosition(cursor.getInt(0));
		caller.setContactId(cursor.getString(1));
		caller.setPhotoStatus(cursor.getString(2));
		caller.setThemeStatus(cursor.getString(3));
		caller.setThemePackage(cursor.getString(4));
		caller.setThemeName(cursor.getString(5));
		caller.setUsedAndroid(cursor.getString(6));
		cursor.close();
		manager.close();
		return caller;
	}

	public static void insertGroups(Context context, String[] data) {
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		// data order is groupid, isphoto, istheme, themepackage, themename, status.
		manager.insert("tbl_group", 1, data);
		manager.close();
	}

	public static boolean updateGroup(Context context, String id, String[] data) {
		boolean isExists = false;
		String where = "groupid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		manager.update("tbl_group", 1, where, data);
		manager.close();
		return isExists;
	}

	public static void insertThemes(Context context, String[] data) {
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		// data order is name, package, appid, islike, isfavourite, likecount; likecount must parse
		// as an int for getTheme and getAllThemes.
		manager.insert("tbl_theme", 2, data);
		manager.close();
	}

	public static boolean isGroupExists(Context context, String id) {
		boolean isExists = false;
		String where = "groupid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		Cursor mCursor = manager.queryFirst("tbl_group", 1,
				where);
		isExists = mCursor.getCount() > 0 ? true : false;
		mCursor.close();
		manager.close();
		return isExists;
	}

	public static boolean updateTheme(Context context, String id, String[] data) {
		boolean isExists = false;
		// Themes are matched on appid, not on name or package.
		String where = "appid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		manager.update("tbl_theme", 2, where, data);
		manager.close();
		return isExists;
	}

	public static GroupSetting getGroup(Context context, String id) {
		String where = "groupid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		// Same precondition as getContact: without a matching group row, the first getInt throws.
		Cursor cursor = manager.queryFirst("tbl_group", 1,
				where);
		GroupSetting group = new GroupSetting();
		group.setPosition(cursor.getInt(0));
		group.setGroupId(cursor.getString(1));
		group.setPhotoStatus(cursor.getString(2));
		group.setThemeStatus(cursor.getString(3));
		group.setThemePackage(cursor.getString(4));
		group.setThemeName(cursor.getString(5));
		// Column 6 is the status column of tbl_group.
		group.setGroupType(cursor.getString(6));
		cursor.close();
		manager.close();
		return group;
	}

	public static boolean isThemeExists(Context context, String id) {
		boolean isExists = false;
		String where = "appid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		Cursor mCursor = manager.queryFirst("tbl_theme", 2,
				where);
		isExists = mCursor.getCount() > 0 ? true : false;
		mCursor.close();
		manager.close();
		return isExists;
	}

	public static ContactRecord getTheme(Context context, String id) {
		String where = "appid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		Cursor cursor = manager.queryFirst("tbl_theme", 2,
				where);
		ContactRecord theme = new ContactRecord();
		theme.setPosition(cursor.getInt(0));
		theme.setName(cursor.getString(1));
		theme.setPackageName(cursor.getString(2));
		theme.setAppId(cursor.getString(3));
		theme.setLikeStatus(cursor.getString(4));
		theme.setFavouriteStatus(cursor.getString(5));
		// Same parse as in getAllThemes, with the same NumberFormatException on a bad likecount.
		theme.setLikeCount(Integer.parseInt(cursor.getString(6)));
		cursor.close();
		manager.close();
		return theme;
	}

	public static boolean deleteTheme(Context context, String id) {
		// Returns true when at least one row with this appid was removed, and false for an unknown
		// id.
		String where = "appid=" + DatabaseUtils.sqlEscapeString(id);
		DatabaseManager manager = new DatabaseManager(context);
		manager.open();
		boolean isDeleted = manager.delete("tbl_theme", 2,
				where);
		manager.close();
		return isDeleted;
	}
}
