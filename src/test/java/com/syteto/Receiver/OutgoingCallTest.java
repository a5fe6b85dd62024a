/*
 * Checks which outgoing-call screen the app starts when the new-outgoing-call broadcast arrives.
 * Between dials it rewrites the stored record of contact 1, then reads the started activity and
 * AppState after each dial. Each step relies on the records left by the step before, so the order
 * of updates inside the single test matters. Each dial call sends the broadcast, runs the looper
 * and takes exactly one started intent off the queue.
 */
package com.syteto.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;

import com.syteto.Activity.Callscreen.DCSOutgoingScreen;
import com.syteto.Activity.Callscreen.PCSOutgoingScreen;
import com.syteto.Database.RecordDao;
import com.syteto.TestSupport;
import com.syteto.data.AppState;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Dialling a contact shows the outgoing screen that its record names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutgoingCallTest {

    /**
     * Robolectric's getNextStartedActivity returns null when nothing was started, so the callers
     * then fail on getComponent rather than on an assertion.
     */
    private Intent dial(Application app, String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        // The looper runs for 300 ms, in six 50 ms steps, so that work the receiver posts has run
        // before the started activity is read.
        TestSupport.idle(300);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void contactRecordPicksTheOutgoingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the static instance field before enabling caller ID, so this test does not start
        // from an AppPreferences object cached by another test.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences.getInstance(app).setCallerIdEnabled(true);
        // Overlay permission is granted through the shadow settings before any dial, because every
        // dial here is expected to start a screen.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.registerContacts();

        // The fields follow the order given in ContactsListTest: contact 1, photo flag 1, theme
        // flag 0, no package and theme name Default. The dial then expects the default screen,
        // with the contact's name, number and a photo.
        RecordDao.insertContacts(app, new String[]{"1", "1", "0", "", "Default", "0"});
        Intent screen = dial(app, "+1 555-0101");
        assertEquals(DCSOutgoingScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals("Alice Walker", AppState.dcsContact.getName());
        assertEquals("+1 555-0101", AppState.dcsContact.getNumber());
        assertNotNull(AppState.dcsContact.getPhoto());

        // Only the theme flag (0 to 1) and the theme name (Default to pci) change. The dial then
        // expects the PCS screen, with shape and blur paths under the pci1 sub-folder.
        RecordDao.updateContact(app, "1", new String[]{"1", "1", "1", "", "pci", "0"});
        screen = dial(app, "+1 555-0101");
        assertEquals(PCSOutgoingScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals(ImageUtils.getAppSubFilePath(app, "pci1", "shape.info"), AppState.pcsContact.getShapePath());
        assertEquals(ImageUtils.getAppSubFilePath(app, "pci1", "blur.info"), AppState.pcsContact.getBlurPath());

        // The package is installed in the shadow package manager so that the record names an
        // installed package. The started component is then that package's ThemeOutgoingScreen,
        // carrying cgid, name, number and type extras.
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.example.pcitheme.neon";
        shadowOf(app.getPackageManager()).installPackage(theme);
        RecordDao.updateContact(app, "1", new String[]{"1", "1", "102", "com.example.pcitheme.neon", "Neon Night", "0"});
        screen = dial(app, "+1 555-0101");
        assertEquals("com.example.pcitheme.neon.ThemeOutgoingScreen", screen.getComponent().getClassName());
        assertEquals("1", screen.getStringExtra("cgid"));
        assertEquals("Alice Walker", screen.getStringExtra("name"));
        assertEquals("+1 555-0101", screen.getStringExtra("number"));
        assertEquals("contact", screen.getStringExtra("type"));

        // Theme records without a package, the contact's and its group's: the default screen.
        RecordDao.updateContact(app, "1", new String[]{"1", "1", "101", "", "Neon Night", "0"});
        assertEquals(DCSOutgoingScreen.class.getName(), dial(app, "+1 555-0101").getComponent().getClassName());
        // A red picture is written as 2.info before group 2's record is stored. The last assertion
        // then requires the default screen for 555-0103 to show that picture, whose top-left pixel
        // is red.
        IncomingCallTest.picture(ImageUtils.getAppFilePath(app, "2.info"), Color.RED);
        RecordDao.insertGroups(app, new String[]{"2", "1", "101", "", "Neon Night", "2"});
        assertEquals(DCSOutgoingScreen.class.getName(), dial(app, "555-0103").getComponent().getClassName());
        assertEquals(Color.RED, AppState.dcsContact.getPhoto().getPixel(0, 0));
    }
}
