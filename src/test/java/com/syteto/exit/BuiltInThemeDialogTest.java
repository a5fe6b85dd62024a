/*
 * Opens the theme selection screen through ThemeSelectionTest helpers while a catalog server runs.
 * The tests then tap rows of the installed-themes list and check what the dialog's buttons do. Row
 * 0 is Default, row 1 is PIP and row 2 is the ThemeSelectionTest.OCEAN package, all applied for
 * contact 1. setUp prepares the app before starting the server and opening the screen. tearDown
 * stops the server so the next test can start its own.
 */
package com.syteto.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.catalog.server.CatalogServer;
import com.syteto.Activity.PIPSettingActivity;
import com.syteto.Activity.Preview.DCSPreviewActivity;
import com.syteto.Activity.ThemeSelectionTest;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.CallerSetting;
import com.syteto.Database.model.ContactRecord;
import com.syteto.TestSupport;
import com.syteto.adapter.ThemeInstallAdapter;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The dialog of an installed theme (Default, PIP, a theme package) for one contact. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInThemeDialogTest {

    CatalogServer server;
    Application app;
    Activity activity;
    ListView install;

    @Before
    public void setUp() throws Exception {
        app = ThemeSelectionTest.prepare();
        server = TestSupport.startCatalog();
        activity = ThemeSelectionTest.open().get();
        install = ThemeSelectionTest.list(activity, ThemeInstallAdapter.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the newest dialog Robolectric has recorded. If the tap opens no dialog, this is an
     * earlier dialog or null.
     */
    Dialog tap(int row) {
        ThemeSelectionTest.tapRow(install, row);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void defaultStoresRecordAndOpensDefaultPreview() {
        Dialog dialog = tap(0);
        // Applying Default must do four things: store theme name Default with photo status 1 for
        // contact 1, start the default preview, set the contact in AppState, and close the dialog.
        dialog.findViewById(R.id.btn_apply).performClick();

        CallerSetting setting = RecordDao.getContact(app, "1");
        assertEquals("Default", setting.getThemeName());
        assertEquals("1", setting.getPhotoStatus());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DCSPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alice Walker", AppState.dcsContact.getName());
        assertEquals("+1 555-0101", AppState.dcsContact.getNumber());
        assertNotNull(AppState.dcsContact.getPhoto());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pipAndThemePackageOpenTheirSettingScreens() {
        tap(1).findViewById(R.id.btn_apply).performClick();
        Intent pip = shadowOf(activity).getNextStartedActivity();
        assertEquals(PIPSettingActivity.class.getName(), pip.getComponent().getClassName());
        // Both extras are read with -1 as the fallback, so a value of 0 proves the intent set
        // them.
        assertEquals(0, pip.getIntExtra("setting_type", -1));
        assertEquals(0, pip.getIntExtra("position", -1));

        tap(2).findViewById(R.id.btn_apply).performClick();
        Intent theme = shadowOf(activity).getNextStartedActivity();
        // The theme package's own setting activity is started by component. It receives the same
        // four extras that the package's outgoing screen gets.
        assertEquals(ThemeSelectionTest.OCEAN, theme.getComponent().getPackageName());
        assertEquals(ThemeSelectionTest.OCEAN + ".ThemeSettingActivity", theme.getComponent().getClassName());
        assertEquals("1", theme.getStringExtra("cgid"));
        assertEquals("Alice Walker", theme.getStringExtra("name"));
        assertEquals("+1 555-0101", theme.getStringExtra("number"));
        assertEquals("contact", theme.getStringExtra("type"));
    }

    @Test
    public void likeStoresNewCountAndShareSendsBackground() {
        Dialog dialog = tap(2);
        dialog.findViewById(R.id.img_like).performClick();
        // The looper runs for a second so that an answer from the catalog server can reach the
        // dialog before the like count is read.
        TestSupport.idle(1000);

        assertEquals("15", ((TextView) dialog.findViewById(R.id.txt_likecnt)).getText().toString());
        // The like stores theme record 101 with the new count 15, like status 1, the name and the
        // package. Exactly one theme record exists afterward.
        ContactRecord record = RecordDao.getTheme(app, "101");
        assertEquals(15, record.getLikeCount());
        assertEquals("1", record.getLikeStatus());
        assertEquals("Ocean Blue", record.getName());
        assertEquals(ThemeSelectionTest.OCEAN, record.getPackageName());
        assertEquals(1, RecordDao.getAllThemes(app).size());

        dialog.findViewById(R.id.img_share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, and that intent's stream URI
        // must point to a non-empty file on disk.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }
}
