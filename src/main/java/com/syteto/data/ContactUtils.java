/*
 * Static helpers over the contacts provider's Data table and phone lookup, plus a package check.
 * Each query opens a cursor, reads only what it needs and closes it. A null cursor falls back to
 * the default result instead of failing. Photo reads and writes both go through Data rows of the
 * Photo MIME type: reads select by contact, writes by raw contact. The list helpers scan in-memory
 * lists only and never touch the provider.
 */
package com.syteto.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;

import com.syteto.data.model.CallerInfo;
import com.syteto.data.model.ContactRecord;
import com.syteto.data.model.ThemeItem;

import java.util.ArrayList;

/**
 * Lookups in the contacts provider and the package manager.
 */
public class ContactUtils {

    /**
     * False for an empty name or a package that is not installed.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        // The empty check comes first, so the package manager is never asked about a null or empty
        // name.
        if (pkg == null || pkg.equals(""))
            return false;
        try {
            // Flag 0 asks for basic info only; the call is made just to see whether it throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The Groups _ID of the first group the contact belongs to, "" when none.
     */
    public static String getContactGroupId(Context context, String contactId) {
        String groupId = "";
        // Membership rows are Data rows of the GroupMembership MIME type, and their GROUP_ROW_ID
        // holds the Groups _ID. With no sort order given, a contact in several groups gets
        // whichever row the cursor returns first.
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[]{GroupMembership.GROUP_ROW_ID},
                Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[]{contactId, GroupMembership.CONTENT_ITEM_TYPE}, null);
        if (c != null) {
            // A null column also leaves the result as "", so callers only need to test for the
            // empty string.
            if (c.moveToFirst() && !c.isNull(0))
                groupId = c.getString(0);
            c.close();
        }
        return groupId;
    }

    /**
     * Key = contact id and name = display name of the contact owning the number; for an unknown
     * number the key is "" and the name is the number itself.
     */
    public static CallerInfo findContactRecord(Context context, String number) {
        CallerInfo info = new CallerInfo();
        info.setKey("");
        info.setName(number);
        info.setPhone(number);
        // The number is encoded as a path segment so that characters such as + or # don't break
        // the URI.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = context.getContentResolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            // When several contacts share the number, only the first match is used.
            if (c.moveToFirst()) {
                info.setKey(c.getString(0));
                info.setName(c.getString(1));
            }
            c.close();
        }
        return info;
    }

    /**
     * The contact's photo from its Photo data rows, null when it has none.
     */
    public static Bitmap getContactPhoto(Context context, String contactId) {
        return queryPhoto(context, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[]{contactId, Photo.CONTENT_ITEM_TYPE});
    }

    /**
     * The photo of the data row with that id (a contact's PHOTO_ID), null when none or 0.
     */
    public static Bitmap getContactPhoto(Context context, long photoId) {
        if (photoId == 0)
            return null;
        return queryPhoto(context, Data._ID + "=?", new String[]{String.valueOf(photoId)});
    }

    private static Bitmap queryPhoto(Context context, String selection, String[] args) {
        Bitmap bitmap = null;
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Photo.PHOTO}, selection, args, null);
        if (c != null) {
            // Rows are read until one decodes. A row whose blob is null or fails to decode is
            // skipped. The cursor is closed whether or not a bitmap was found.
            while (bitmap == null && c.moveToNext()) {
                byte[] data = c.getBlob(0);
                if (data != null)
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            c.close();
        }
        return bitmap;
    }

    /**
     * Replaces the photo of the raw contact, or adds one when it has none.
     */
    public static void setContactPhoto(Context context, long rawContactId, byte[] jpeg) {
        ContentResolver cr = context.getContentResolver();
        String rawId = String.valueOf(rawContactId);
        // -1 means no Photo row was found; any id read back switches the write below to an update.
        long photoRow = -1;
        Cursor c = cr.query(Data.CONTENT_URI, new String[]{Data._ID},
                Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[]{rawId, Photo.CONTENT_ITEM_TYPE}, null);
        if (c != null) {
            if (c.moveToFirst())
                photoRow = c.getLong(0);
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(Photo.PHOTO, jpeg);
        // Only the PHOTO blob of the first Photo row of this raw contact changes. Any further
        // Photo rows are left as they are.
        if (photoRow >= 0) {
            cr.update(Data.CONTENT_URI, values, Data._ID + "=?", new String[]{String.valueOf(photoRow)});
        } else {
            // A new row needs its owning raw contact and its MIME type. IS_SUPER_PRIMARY 1 marks
            // it as the contact's primary photo.
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            values.put(Data.IS_SUPER_PRIMARY, 1);
            cr.insert(Data.CONTENT_URI, values);
        }
    }

    /**
     * The title of the group whose id is id, "" when not listed.
     */
    public static String getGroupName(ArrayList<ThemeItem> groups, String id) {
        for (ThemeItem group : groups) {
            // The match is exact string equality, and the first listed group with that id wins.
            if (group.getGroupId().equals(id))
                return group.getTitle();
        }
        return "";
    }

    /**
     * True when a listed contact already carries this section letter.
     */
    public static boolean hasContactWithLetter(ArrayList<ContactRecord> list, String letter) {
        for (ContactRecord record : list) {
            if (record.matchesSectionLetter(letter))
                return true;
        }
        return false;
    }

    /**
     * True when a contact with the same key (contact id) is already listed.
     */
    public static boolean containsContact(ArrayList<ContactRecord> list, ContactRecord item) {
        for (ContactRecord record : list) {
            if (record.hasSameContactId(item))
                return true;
        }
        return false;
    }

    /**
     * Number of membership rows of the group.
     */
    public static int countContacts(Context context, String groupId) {
        int count = 0;
        // This counts Data rows, not distinct contacts. Each raw contact in the group adds a row,
        // so a contact joined from two member raw contacts counts twice.
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                new String[]{GroupMembership.CONTENT_ITEM_TYPE, groupId}, null);
        if (c != null) {
            // Only the row count is needed, so no row is read; a null cursor gives 0.
            count = c.getCount();
            c.close();
        }
        return count;
    }
}
