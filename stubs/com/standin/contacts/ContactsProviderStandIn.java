// Stand-in for the Android contacts provider (authority com.android.contacts), which Robolectric lacks.
// An in-memory SQLite db laid out with the real ContactsContract column names, so the callers'
// projections and selections run unchanged. Filled from a tab-separated data file (see stubs/contacts.tsv)
// given by setDataFile(File) or the system property "contacts.data", before the provider is created.
// Registered only by tests and the start example:
//   Robolectric.buildContentProvider(ContactsProviderStandIn.class).create("com.android.contacts")
package com.standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ContactsProviderStandIn extends ContentProvider {

    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String PHOTO = "vnd.android.cursor.item/photo";
    private static final String MEMBERSHIP = "vnd.android.cursor.item/group_membership";

    private static final int PHONES = 1, DATA = 2, DATA_ID = 3, PHONE_LOOKUP = 4, CONTACTS = 5,
            CONTACTS_ID = 6, CONTACT_PHOTO = 7, GROUPS = 8;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI("com.android.contacts", "data/phones", PHONES);
        matcher.addURI("com.android.contacts", "data", DATA);
        matcher.addURI("com.android.contacts", "data/#", DATA_ID);
        matcher.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
        matcher.addURI("com.android.contacts", "contacts", CONTACTS);
        matcher.addURI("com.android.contacts", "contacts/#", CONTACTS_ID);
        matcher.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
        matcher.addURI("com.android.contacts", "groups", GROUPS);
    }

    private static File dataFile;
    private SQLiteDatabase db;

    public static void setDataFile(File file) {
        dataFile = file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 14; i++)
            dataColumns.append(", data").append(i).append(" TEXT");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, lookup TEXT, photo_id INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + dataColumns + ", data15 BLOB)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
        // A new data row belongs to the contact of its raw contact; a new photo row becomes the contact's photo.
        db.execSQL("CREATE TRIGGER data_inserted AFTER INSERT ON data BEGIN"
                + " UPDATE data SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = new.raw_contact_id) WHERE _id = new._id;"
                + " UPDATE contacts SET photo_id = new._id WHERE new.mimetype = '" + PHOTO + "'"
                + " AND _id = (SELECT contact_id FROM raw_contacts WHERE _id = new.raw_contact_id); END");
        StringBuilder dataView = new StringBuilder("CREATE VIEW view_data AS SELECT data._id AS _id,"
                + " data.raw_contact_id AS raw_contact_id, data.contact_id AS contact_id, mimetype AS mimetype,"
                + " is_primary AS is_primary, is_super_primary AS is_super_primary");
        for (int i = 1; i <= 15; i++)
            dataView.append(", data").append(i).append(" AS data").append(i);
        dataView.append(", display_name AS display_name, sort_key AS sort_key, lookup AS lookup, photo_id AS photo_id"
                + " FROM data JOIN contacts ON contacts._id = data.contact_id");
        db.execSQL(dataView.toString());
        db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '" + PHONE + "'");
        db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id AS contact_id,"
                + " display_name AS display_name, lookup AS lookup, photo_id AS photo_id, data1 AS number,"
                + " data2 AS type, data3 AS label, data4 AS normalized_number FROM view_phones");
        if (dataFile == null && System.getProperty("contacts.data") != null)
            dataFile = new File(System.getProperty("contacts.data"));
        if (dataFile != null)
            load(dataFile);
        return true;
    }

    /**
     * Lines (tab-separated, '#' starts a comment):
     * contact  contactId rawContactId displayName lookupKey photoFile(relative to the data file, may be empty)
     * phone    rawContactId number type
     * group    groupId title accountName accountType
     * member   rawContactId groupId
     */
    private void load(File file) {
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                String[] f = line.split("\t", -1);
                ContentValues v = new ContentValues();
                switch (f[0]) {
                    case "contact":
                        v.put("_id", f[1]);
                        v.put("display_name", f[3]);
                        v.put("sort_key", f[3]);
                        v.put("lookup", f[4]);
                        db.insert("contacts", null, v);
                        v = new ContentValues();
                        v.put("_id", f[2]);
                        v.put("contact_id", f[1]);
                        db.insert("raw_contacts", null, v);
                        if (!f[5].isEmpty()) {
                            v = new ContentValues();
                            v.put("raw_contact_id", f[2]);
                            v.put("mimetype", PHOTO);
                            v.put("data15", Files.readAllBytes(new File(file.getParentFile(), f[5]).toPath()));
                            db.insert("data", null, v);
                        }
                        break;
                    case "phone":
                        v.put("raw_contact_id", f[1]);
                        v.put("mimetype", PHONE);
                        v.put("data1", f[2]);
                        v.put("data2", f[3]);
                        v.put("data4", f[2].replaceAll("[^0-9+]", ""));
                        db.insert("data", null, v);
                        break;
                    case "group":
                        v.put("_id", f[1]);
                        v.put("title", f[2]);
                        v.put("account_name", f[3]);
                        v.put("account_type", f[4]);
                        db.insert("groups", null, v);
                        break;
                    case "member":
                        v.put("raw_contact_id", f[1]);
                        v.put("mimetype", MEMBERSHIP);
                        v.put("data1", f[2]);
                        db.insert("data", null, v);
                        break;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("contacts data file " + file, e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case PHONES:
                return db.query("view_phones", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA_ID:
                return db.query("view_data", projection, and("_id = ?", selection), args(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
            case PHONE_LOOKUP: {
                // Numbers match on their last (up to) 9 digits, as the phone matches loosely written numbers.
                String digits = uri.getLastPathSegment().replaceAll("[^0-9]", "");
                String tail = digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
                if (tail.isEmpty())
                    return db.query("view_phone_lookup", projection, and("normalized_number = ?", selection), args("", selectionArgs), null, null, sortOrder);
                return db.query("view_phone_lookup", projection, and("normalized_number LIKE ?", selection), args("%" + tail, selectionArgs), null, null, sortOrder);
            }
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACTS_ID:
                return db.query("contacts", projection, and("_id = ?", selection), args(uri.getPathSegments().get(1), selectionArgs), null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("view_data", projection, and("_id = (SELECT photo_id FROM contacts WHERE _id = ?)", selection),
                        args(uri.getPathSegments().get(1), selectionArgs), null, null, sortOrder);
            case GROUPS:
                return db.query("groups", projection, selection, selectionArgs, null, null, sortOrder);
        }
        throw new IllegalArgumentException("not served by the contacts stand-in: " + uri);
    }

    private static String and(String own, String selection) {
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    private static String[] args(String own, String[] selectionArgs) {
        if (selectionArgs == null)
            return new String[]{own};
        String[] all = Arrays.copyOf(new String[]{own}, selectionArgs.length + 1);
        System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != DATA)
            throw new IllegalArgumentException("not served by the contacts stand-in: " + uri);
        return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != DATA)
            throw new IllegalArgumentException("not served by the contacts stand-in: " + uri);
        return db.update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not served by the contacts stand-in: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
