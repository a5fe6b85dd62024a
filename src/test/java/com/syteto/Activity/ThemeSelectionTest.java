/*
 * Tests the INSTALL and ONLINE lists of the theme selection screen and provides setup helpers for
 * the theme dialog tests. prepare resets AppState's theme and contact state and registers the test
 * contacts. It then lists one contact with contact id 1 and raw contact id 11 and installs the
 * theme package in the shadow package manager. open starts the screen for that contact and waits
 * for the catalog to answer, and a local catalog server runs from setUp to tearDown. list searches
 * the whole view tree for the list_theme view by adapter type, while texts and applied build every
 * adapter row to read names and applied marks.
 */
package com.syteto.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.catalog.server.CatalogServer;
import com.syteto.Database.RecordDao;
import com.syteto.TestSupport;
import com.syteto.adapter.ThemeInstallAdapter;
import com.syteto.adapter.ThemeOnlineAdapter;
import com.syteto.data.AppState;
import com.syteto.data.model.ContactRecord;
import com.syteto.pipcallerid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The INSTALL and ONLINE tabs of the theme selection; also the shared setup of the theme dialog tests. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectionTest {

    /**
     * The package prepare installs and that stored records name.
     */
    public static final String OCEAN = "com.example.pcitheme.ocean";
    CatalogServer server;
    Application app;

    /** Alice as ContactFragment lists her, the Ocean theme installed (without theme_bg/desc). */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.registerContacts();
        // These AppState fields are static and outlive a test, so they are cleared here; otherwise
        // themes or contacts from an earlier test would show up in the lists.
        AppState.themes.clear();
        AppState.onlineThemes.clear();
        AppState.themeEvent = null;
        AppState.themesLoaded = false;
        AppState.contacts.clear();
        ContactRecord alice = new ContactRecord();
        alice.setContactId("1");
        alice.setName("Alice Walker");
        alice.setNumber("+1 555-0101");
        alice.setSectionLetter("A");
        alice.setRawContactId("11");
        alice.setLookupKey("0r1-alice");
        AppState.contacts.add(alice);
        PackageInfo info = new PackageInfo();
        info.packageName = OCEAN;
        // Only the package name is set on the installed package.
        shadowOf(app.getPackageManager()).installPackage(info);
        return app;
    }

    /** Opens the theme selection for Alice, as MainSettingActivity does, and lets the catalog answer. */
    public static ActivityController<ThemeSelectionActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeSelectionActivity.class)
                .putExtra("setting_type", 0).putExtra("position", 0);
        ActivityController<ThemeSelectionActivity> controller =
                Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup();
        // The wait lets the catalog request finish before the lists are read.
        TestSupport.idle(1000);
        return controller;
    }

    @Before
    public void setUp() throws Exception {
        app = prepare();
        server = TestSupport.startCatalog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void installedThemeListedAndAppliedUntilUninstalled() {
        // Alice's stored choice is the Ocean theme package
        RecordDao.insertContacts(app, new String[]{"1", "1", "2", OCEAN, "Ocean Blue", "0"});
        ActivityController<ThemeSelectionActivity> controller = open();
        Activity activity = controller.get();

        ListView install = list(activity, ThemeInstallAdapter.class);
        assertEquals("[Default, PIP, Ocean Blue]", texts(install, R.id.txt_theme_name));
        // Only the third row carries the applied mark, matching the stored package choice.
        assertEquals("[false, false, true]", applied(install));
        // After open, the catalog's answer is stored locally: theme 101 has a like count of 14.
        assertEquals(14, RecordDao.getTheme(app, "101").getLikeCount());
        assertEquals("[Neon Night, Autumn Leaves]", texts(list(activity, ThemeOnlineAdapter.class), R.id.txt_theme_name));

        shadowOf(app.getPackageManager()).removePackage(OCEAN);
        // Pausing and resuming makes the screen check the installed packages again. The removed
        // theme's stored rows are deleted and it moves to the front of the online list.
        controller.pause().resume();
        TestSupport.idle(500);
        assertEquals(0, RecordDao.getAllThemes(app).size());
        assertEquals("[Default, PIP]", texts(list(activity, ThemeInstallAdapter.class), R.id.txt_theme_name));
        assertEquals("[Ocean Blue, Neon Night, Autumn Leaves]",
                texts(list(activity, ThemeOnlineAdapter.class), R.id.txt_theme_name));
    }

    @Test
    public void pipChoiceMarkedAndNoRecordMarksDefault() {
        Activity activity = open().get();
        // With no stored record for the contact, the Default row is the one marked.
        assertEquals("[true, false, false]", applied(list(activity, ThemeInstallAdapter.class)));

        RecordDao.insertContacts(app, new String[]{"1", "1", "1", "", "pci", "0"});
        // The new pci record shows without reopening, because applied rebuilds each row from the
        // adapter.
        assertEquals("[false, true, false]", applied(list(activity, ThemeInstallAdapter.class)));
    }

    /** The tab's list whose adapter has that type. */
    public static ListView list(Activity activity, Class<?> adapterType) {
        // Both tabs' lists use the list_theme id, so findViewById would return only one; walking
        // every view lets the adapter type decide.
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v.getId() == R.id.list_theme && adapterType.isInstance(((ListView) v).getAdapter()))
                return (ListView) v;
        }
        throw new AssertionError("no list with " + adapterType.getSimpleName());
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps row i of the list, which opens that theme's dialog. */
    public static void tapRow(ListView list, int i) {
        // A null convertView makes the adapter build a new row, so the click reaches the listener
        // it sets on rl_theme_main.
        list.getAdapter().getView(i, null, list).findViewById(R.id.rl_theme_main).performClick();
    }

    static String texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Every row is built through getView, visible or not, so the result does not depend on
        // layout or scrolling.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts.toString();
    }

    static String applied(ListView list) {
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            marks.add(list.getAdapter().getView(i, null, list).findViewById(R.id.img_theme_apply).getVisibility() == View.VISIBLE);
        return marks.toString();
    }
}
