/*
 * Builds MainActivity against a contacts provider filled from a tab-separated file, then inspects
 * the contacts ListView. Rows come from the adapter as fresh views, so they are checked without
 * scrolling or laying out the list. setUp clears AppState.contacts so that each build loads the
 * list again, and sets AppState.adCounter to 2. The tests cover names and section letters, photos
 * and frame placeholders, badges taken from stored records, closing of phone cursors, and sort
 * order.
 */
package com.syteto.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.standin.contacts.ContactsProviderStandIn;
import com.syteto.Activity.MainActivity;
import com.syteto.Activity.MainSettingActivity;
import com.syteto.Database.RecordDao;
import com.syteto.TestSupport;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.util.ResourceLists;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The CONTACTS tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsListTest {

    MainActivity activity;
    ListView list;

    @Before
    public void setUp() {
        AppState.contacts.clear();
        AppState.adCounter = 2;
    }

    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.contacts_list);
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row each time, so no view from an
     * earlier call is reused.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Each row's name and section letter (null: letter line hidden). */
    private void assertRows(String[][] expected) {
        // The count is checked first, so an extra or missing row fails before any row is compared.
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = row(i);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
            TextView letter = (TextView) row.findViewById(R.id.sort_key);
            // A null letter requires the letter line to be GONE, not INVISIBLE. Any other letter
            // requires VISIBLE with exactly that text.
            assertEquals(expected[i][1] == null ? View.GONE : View.VISIBLE, letter.getVisibility());
            if (expected[i][1] != null)
                assertEquals(expected[i][1], letter.getText().toString());
        }
    }

    /**
     * The row's bitmap is compared with the given picture scaled to the mask drawable's size.
     * sameAs requires equal size, config and pixels, so the check holds only if the row scales the
     * picture the same way.
     */
    private boolean showsPicture(View row, Bitmap b) {
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mask);
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.contact_pic)).getDrawable()).getBitmap();
        return shown.sameAs(Bitmap.createScaledBitmap(b, mask.getWidth(), mask.getHeight(), true));
    }

    /** Visibility of the photo, theme and warning badges. */
    private int[] badges(int i) {
        View row = row(i);
        return new int[]{row.findViewById(R.id.img_photo).getVisibility(),
                row.findViewById(R.id.img_theme).getVisibility(), row.findViewById(R.id.img_warning).getVisibility()};
    }

    @Test
    public void listsEveryContactWithLetterAndPhotoAndTapOpensItsSetting() {
        TestSupport.registerContacts();
        openTab();
        assertRows(new String[][]{{"Alice Walker", "A"}, {"Bob Martin", "B"}, {"Carla Diaz", "C"},
                {"David Chen", "D"}, {"Emma Stone", "E"}});
        // Alice shows her own photo, Bob a frame placeholder
        assertTrue(showsPicture(row(0), BitmapFactory.decodeFile(new File("stubs/contact_photo.jpg").getAbsolutePath())));
        View bob = row(1);
        boolean isFrame = false;
        // The placeholder may be any of the frame drawables, so the row passes if it matches one
        // of them.
        for (int frame : ResourceLists.contactFrames)
            isFrame |= showsPicture(bob, BitmapFactory.decodeResource(activity.getResources(), frame));
        assertTrue(isFrame);

        // Clicking the third row's container must start MainSettingActivity with setting_type 0
        // and position 2, which is the row index.
        row(2).findViewById(R.id.ll_contact).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("setting_type", -1));
        assertEquals(2, started.getIntExtra("position", -1));
    }

    @Test
    public void badgesFollowTheStoredSettings() {
        TestSupport.registerContacts();
        Context ctx = RuntimeEnvironment.getApplication();
        // contactid, isphoto, istheme, themepackage, themename, isuseandroid
        RecordDao.insertContacts(ctx, new String[]{"1", "1", "1", "", "Default", "0"});
        RecordDao.insertContacts(ctx, new String[]{"3", "1", "0", "", "Default", "0"});
        RecordDao.insertContacts(ctx, new String[]{"4", "0", "0", "com.example.gone", "Gone", "1"});
        openTab();

        // Badges turned off by a flag are INVISIBLE. Only the photo badge of a record that uses
        // the phone's own screen is GONE.
        int on = View.VISIBLE, off = View.INVISIBLE;
        // Contact 1 has photo and theme flags set, so those badges show and the warning does not.
        // The second row has no stored record, so all three badges are hidden.
        assertArrayEquals(new int[]{on, on, off}, badges(0));
        assertArrayEquals(new int[]{off, off, off}, badges(1));
        // Carla's photo flag has no photo behind it: hidden and cleared in the record
        assertArrayEquals(new int[]{off, off, off}, badges(2));
        assertEquals("0", RecordDao.getContact(ctx, "3").getPhotoStatus());
        // David uses the phone's own screen and names a theme that is not installed
        assertArrayEquals(new int[]{View.GONE, on, on}, badges(3));
    }

    /** The contacts provider stand-in, keeping the phone cursors it hands out. */
    public static class KeepsCursors extends ContactsProviderStandIn {
        /**
         * Static, so it collects the phone cursors handed out by every instance of this provider.
         */
        static List<Cursor> phones = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            Cursor c = super.query(uri, p, s, a, o);
            // Only cursors for the phone content URI are kept; every other query passes through
            // unchanged.
            if (uri.equals(CommonDataKinds.Phone.CONTENT_URI))
                phones.add(c);
            return c;
        }
    }

    @Test
    public void eachLoadClosesItsCursor() {
        ContactsProviderStandIn.setDataFile(new File("stubs/contacts.tsv"));
        Robolectric.buildContentProvider(KeepsCursors.class).create("com.android.contacts");
        openTab();
        // The list must not be empty, so the loop below cannot pass when no phone query happened.
        assertFalse(KeepsCursors.phones.isEmpty());
        for (Cursor c : KeepsCursors.phones)
            assertTrue(c.isClosed());
    }

    @Test
    public void sortedWithTheLetterOnlyOnTheFirstOfEach() throws Exception {
        File data = File.createTempFile("contacts", ".tsv");
        // Four contacts, each followed by one phone line. Two names share the letter A and one
        // starts with a digit, which exercises the sort and the letter rules.
        Files.write(data.toPath(), ("contact\t1\t11\tZoe Park\tz\t\nphone\t11\t555-0001\t2\n"
                + "contact\t2\t12\tAnna Bell\ta\t\nphone\t12\t555-0002\t2\n"
                + "contact\t3\t13\tAdam Ray\tr\t\nphone\t13\t555-0003\t2\n"
                + "contact\t4\t14\t9 Taxi\tt\t\nphone\t14\t555-0004\t2\n").getBytes("UTF-8"));
        ContactsProviderStandIn.setDataFile(data);
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create("com.android.contacts");
        openTab();
        // The name starting with a digit sorts first under #. The second name under A hides its
        // letter line.
        assertRows(new String[][]{{"9 Taxi", "#"}, {"Adam Ray", "A"}, {"Anna Bell", null}, {"Zoe Park", "Z"}});
    }
}
