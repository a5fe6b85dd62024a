/*
 * Tests the content provider behind the pci provider authority through the application's
 * ContentResolver. crudByTableAndId runs the same insert, query, update and delete steps on a
 * table URI and on a table/id URI, first for tbl_contact with contactid, then for tbl_group with
 * groupid. themes joins the themename of every returned row with spaces, so each step can be
 * checked as one string. typesAndWrongUris checks the four MIME types and that an unknown table or
 * a non-numeric id makes every operation throw IllegalArgumentException.
 */
package com.syteto.Database.Provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** tbl_contact and tbl_group through a ContentResolver, whole table and by id. */
@RunWith(RobolectricTestRunner.class)
public class PCIProviderTest {
    private static final String BASE = "content://com.syteto.pipcallerid.authorities_pci_provider/";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * A row sets only the id column, isphoto and themename.
     */
    private ContentValues row(String idColumn, String id, String theme) {
        ContentValues v = new ContentValues();
        v.put(idColumn, id);
        v.put("isphoto", "true");
        v.put("themename", theme);
        return v;
    }

    private String themes(Uri uri) {
        return themes(uri, null);
    }

    private String themes(Uri uri, String sortOrder) {
        StringBuilder sb = new StringBuilder();
        // sortOrder goes straight to the query; null leaves the provider's default order. No rows
        // gives an empty string after trim.
        try (Cursor c = resolver.query(uri, null, null, null, sortOrder)) {
            while (c.moveToNext())
                sb.append(c.getString(c.getColumnIndexOrThrow("themename"))).append(' ');
        }
        return sb.toString().trim();
    }

    private void crudByTableAndId(String table, String idColumn) {
        Uri all = Uri.parse(BASE + table);
        // Inserting through the table URI returns that URI with the new id 7 appended.
        assertEquals(Uri.parse(BASE + table + "/7"), resolver.insert(all, row(idColumn, "7", "Default")));
        // An id URI is also accepted for insert; only a non-null result is checked.
        assertNotNull(resolver.insert(Uri.parse(BASE + table + "/9"), row(idColumn, "9", "pci")));
        // With no sort order, rows 7 and 9 come back in insertion order, and contactid or groupid
        // DESC reverses them.
        assertEquals("Default pci", themes(all));
        assertEquals("pci Default", themes(all, idColumn + " DESC"));
        assertEquals("pci", themes(Uri.parse(BASE + table + "/9")));

        ContentValues v = new ContentValues();
        v.put("themename", "Ocean Blue");
        // Updating by id touches one row; the same values sent to the table URI below change both
        // rows.
        assertEquals(1, resolver.update(Uri.parse(BASE + table + "/7"), v, null, null));
        assertEquals("Ocean Blue pci", themes(all));
        v.put("themename", "Neon Night");
        assertEquals(2, resolver.update(all, v, null, null));

        // A by-id delete also applies the selection: row 9 has isphoto "true", so "false" matches
        // nothing and the count is 0.
        assertEquals(0, resolver.delete(Uri.parse(BASE + table + "/9"), "isphoto = ?", new String[]{"false"}));
        assertEquals(1, resolver.delete(Uri.parse(BASE + table + "/9"), null, null));
        assertEquals("Neon Night", themes(all));
        // Only one row is left by then, so the table-wide delete reports 1.
        assertEquals(1, resolver.delete(all, null, null));
        assertEquals("", themes(all));
    }

    @Test
    public void contactAndGroupTablesWholeAndById() {
        crudByTableAndId("tbl_contact", "contactid");
        crudByTableAndId("tbl_group", "groupid");
    }

    @Test
    public void typesAndWrongUris() {
        assertEquals("vnd.android.cursor.dir/vnd.endcodedev.all_contact", resolver.getType(Uri.parse(BASE + "tbl_contact")));
        assertEquals("vnd.android.cursor.item/vnd.endcodedev.single_contact", resolver.getType(Uri.parse(BASE + "tbl_contact/3")));
        assertEquals("vnd.android.cursor.dir/vnd.endcodedev.all_group", resolver.getType(Uri.parse(BASE + "tbl_group")));
        assertEquals("vnd.android.cursor.item/vnd.endcodedev.single_group", resolver.getType(Uri.parse(BASE + "tbl_group/3")));

        // tbl_theme is not a known table, and "abc" does not match the numeric id pattern.
        Uri[] wrong = {Uri.parse(BASE + "tbl_theme"), Uri.parse(BASE + "tbl_contact/abc")};
        for (Uri uri : wrong) {
            expectWrong(() -> resolver.getType(uri));
            expectWrong(() -> resolver.query(uri, null, null, null, null));
            expectWrong(() -> resolver.insert(uri, new ContentValues()));
            expectWrong(() -> resolver.update(uri, new ContentValues(), null, null));
            expectWrong(() -> resolver.delete(uri, null, null));
        }
    }

    /**
     * Passes only on IllegalArgumentException; a normal return reaches fail, and any other
     * exception escapes and fails the test.
     */
    private void expectWrong(Runnable call) {
        try {
            call.run();
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException expected) {
        }
    }
}
