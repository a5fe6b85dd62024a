/*
 * Exposes two SQLite tables, tbl_contact and tbl_group, through one content authority, each with a
 * collection URI and a numeric single-row URI. Every operation first maps the request URI through
 * URI_MATCHER to a table name. For single-row URIs it also adds a contactid or groupid condition
 * taken from the last path segment. An unmatched URI throws IllegalArgumentException. The helper
 * is built in onCreate, and each call opens the database on demand; delete, insert and update then
 * notify observers of the request URI.
 */
package com.syteto.Database.Provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syteto.Database.DatabaseManager;

public class PCIProvider extends ContentProvider {

	/**
	 * Maps URIs of this authority to the four codes below; match returns UriMatcher.NO_MATCH for
	 * anything else, which every switch sends to its default branch.
	 */
	private static final UriMatcher URI_MATCHER;

	/**
	 * Constants for matching content Uri
	 */
	private static final int ALL_CONTACT = 1;
	private static final int Single_Contact = 2;
	private static final int ALL_GROUP = 3;
	private static final int Single_Group = 4;

	static {
		// The # wildcard accepts only a numeric segment, so tbl_contact/12 matches Single_Contact
		// while tbl_contact/abc matches nothing.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.syteto.pipcallerid.authorities_pci_provider",
				"tbl_contact", ALL_CONTACT);
		URI_MATCHER.addURI("com.syteto.pipcallerid.authorities_pci_provider",
				"tbl_contact/#", Single_Contact);
		URI_MATCHER.addURI("com.syteto.pipcallerid.authorities_pci_provider",
				"tbl_group", ALL_GROUP);
		URI_MATCHER.addURI("com.syteto.pipcallerid.authorities_pci_provider",
				"tbl_group/#", Single_Group);
	}

	/**
	 * Set in onCreate, which the platform runs before any request reaches the provider; every
	 * request method dereferences it.
	 */
	private DatabaseManager.OpenHelper dbHelper;

	/**
	 * Prefix of the URI that insert returns, for example BASE_URI followed by tbl_group/3.
	 */
	public static final Uri BASE_URI = Uri
			.parse("content://com.syteto.pipcallerid.authorities_pci_provider/");

	public static final Uri CONTACT_URI = Uri
			.parse("content://com.syteto.pipcallerid.authorities_pci_provider/tbl_contact");

	public static final Uri GROUP_URI = Uri
			.parse("content://com.syteto.pipcallerid.authorities_pci_provider/tbl_group");



	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableToDelete = "";
		switch (URI_MATCHER.match(uri)) {
		case ALL_CONTACT:
			tableToDelete = "tbl_contact";
			break;
		case Single_Contact:
			tableToDelete = "tbl_contact";
			// The matcher has already ensured the segment is digits. Example: deleting
			// .../tbl_contact/42 with selection "x = ?" runs "x = ? AND contactid = 42", and with
			// an empty selection just "contactid = 42".
			String userId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				selection = "contactid = " + userId;
			} else {
				selection = selection + " AND contactid = " + userId;
			}
			break;
		case ALL_GROUP:
			tableToDelete = "tbl_group";
			break;
		case Single_Group:
			tableToDelete = "tbl_group";
			String groupId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				selection = "groupid = " + groupId;
			} else {
				selection = selection + " AND groupid = " + groupId;
			}
			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the number of rows removed; a null selection on a collection URI removes every
		// row of the table.
		int cnt = db
				.delete(tableToDelete, selection, selectionArgs);
		// Observers hear of the request URI even when nothing was deleted; observers of the
		// collection URI that accept descendants also hear of single-row changes.
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		String uriType;

		// Collection URIs report a vnd.android.cursor.dir type and single-row URIs a
		// vnd.android.cursor.item type.
		switch (URI_MATCHER.match(uri)) {
		case ALL_CONTACT:
			uriType = "vnd.android.cursor.dir/vnd.endcodedev.all_contact";
			break;
		case Single_Contact:
			uriType = "vnd.android.cursor.item/vnd.endcodedev.single_contact";
			break;
		case ALL_GROUP:
			uriType = "vnd.android.cursor.dir/vnd.endcodedev.all_group";
			break;
		case Single_Group:
			uriType = "vnd.android.cursor.item/vnd.endcodedev.single_group";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return uriType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values == null) {
			throw new NullPointerException();
		}

		long id = 0;
		Uri uriInserted = null;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = "";

		switch (URI_MATCHER.match(uri)) {
		case ALL_CONTACT:
			tableName = "tbl_contact";// table name exit in database
			break;
		// A single-row URI inserts into the same table as the collection URI; its id segment is
		// not used.
		case Single_Contact:
			tableName = "tbl_contact";
			break;
		case ALL_GROUP:
			tableName = "tbl_group";// table name exit in database
			break;
		case Single_Group:
			tableName = "tbl_group";
			break;
		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

		id = db.insert(tableName, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id produces a result
		// URI and a change notification; otherwise null is returned. The result URI names the row
		// by its contact or group id, as the single-row URIs do.
		if (id > 0) {
			String key = values.getAsString(tableName.equals("tbl_contact") ? "contactid" : "groupid");
			uriInserted = Uri.withAppendedPath(BASE_URI, tableName + "/" + key);
			// The request URI is notified, not the returned row URI.
			getContext().getContentResolver().notifyChange(uri, null);
			Log.i("AppProvider", "INSERTED");
		} else {
			Log.i("AppProvider", "NOT INSERTED");
		}

		return uriInserted;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database is opened by the first getWritableDatabase or
		// getReadableDatabase call.
		dbHelper = new DatabaseManager.OpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		String tableName = "";
		String columns[];
		switch (URI_MATCHER.match(uri)) {
		/**
		 *  Get all contacts
		 */
		case ALL_CONTACT:
			columns = DatabaseManager.columns[0];
			tableName = "tbl_contact";
			break;
		/**
		 * Get single contact
		 */
		case Single_Contact:
			String userId = uri.getLastPathSegment();
			// concatenateWhere wraps both parts in parentheses, and appendSelectionArgs adds the
			// id after the caller's arguments so the placeholders line up. Example: selection "x =
			// ?" with args {"a"} on .../tbl_contact/7 becomes "(x = ?) AND (contactid = ?)" with
			// {"a", "7"}.
			selection = DatabaseUtils.concatenateWhere(selection, "contactid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{userId});
			columns = DatabaseManager.columns[0];
			tableName  = "tbl_contact";
			break;
		/**
		 *  Get all groups
		 */
		case ALL_GROUP:
			// Row 1 of DatabaseManager.columns is the group column list; row 0 is used for
			// contacts.
			columns = DatabaseManager.columns[1];
			tableName = "tbl_group";
			break;
		/**
		 * Get single group
		 */
		case Single_Group:
			String groupId = uri.getLastPathSegment();
			selection = DatabaseUtils.concatenateWhere(selection, "groupid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{groupId});
			columns = DatabaseManager.columns[1];
			tableName  = "tbl_group";
			break;
		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		Cursor cr = db.query(tableName, columns, selection, selectionArgs,
				null, null, sortOrder);
		return cr;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tableToUpdate = "";
		switch (URI_MATCHER.match(uri)) {
		case ALL_CONTACT:
			tableToUpdate = "tbl_contact";
			break;
		case Single_Contact:
			tableToUpdate = "tbl_contact";
			String userId = uri.getLastPathSegment();
			// Same id binding as in query: the id goes in as an argument, not into the SQL text.
			selection = DatabaseUtils.concatenateWhere(selection, "contactid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{userId});
			break;
		case ALL_GROUP:
			tableToUpdate = "tbl_group";
			break;
		case Single_Group:
			tableToUpdate = "tbl_group";
			String groupId = uri.getLastPathSegment();
			selection = DatabaseUtils.concatenateWhere(selection, "groupid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{groupId});
			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the number of rows changed; a null selection on a collection URI updates every
		// row.
		int cnt = db.update(tableToUpdate, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

}
