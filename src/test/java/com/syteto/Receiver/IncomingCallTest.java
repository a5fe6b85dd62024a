/*
 * Checks which incoming call screen a RINGING phone state broadcast starts and what caller data it
 * leaves in AppState. setUp resets the AppPreferences singleton, turns caller ID on, grants the
 * overlay permission and registers the test contacts. ring sends the broadcast and returns the
 * next activity started. The first test moves one contact's record through the default screen, the
 * PIP screen, an installed theme and a theme without a package. The second covers unknown numbers,
 * group records, the without-photo fallback, the phone's own screen and caller ID turned off.
 */
package com.syteto.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.TelephonyManager;

import com.syteto.Activity.Callscreen.DCSIncomingScreen;
import com.syteto.Activity.Callscreen.PCSIncomingScreen;
import com.syteto.Database.RecordDao;
import com.syteto.TestSupport;
import com.syteto.data.AppState;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** A ringing phone shows the screen that the caller's record (or its fallbacks) names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomingCallTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static field makes getInstance build a new instance, so a preference
        // changed in one test does not carry into the next.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences.getInstance(app).setCallerIdEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.registerContacts();
    }

    /** Sends the RINGING broadcast and returns the screen started 200 ms later, null when none. */
    private Intent ring(String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Waiting 300 ms covers the 200 ms delay before the screen starts.
        TestSupport.idle(300);
        // getNextStartedActivity takes the intent off the recorded list, so each ring sees only
        // what it started itself.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Writes a one-colour picture to a file under the app folder, as the setting screens do. */
    static void picture(String path, int color) {
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ImageUtils.saveAsPng(bmp, path);
    }

    @Test
    public void contactRecordPicksTheScreen() {
        // Alice (contact 1) has a photo; template "Default".
        RecordDao.insertContacts(app, new String[]{"1", "1", "0", "", "Default", "0"});
        Intent screen = ring("+1 555-0101");
        assertEquals(DCSIncomingScreen.class.getName(), screen.getComponent().getClassName());
        // The screen gets the phone state as its "state" extra.
        assertEquals(TelephonyManager.EXTRA_STATE_RINGING, screen.getStringExtra("state"));
        assertEquals("Alice Walker", AppState.dcsContact.getName());
        assertEquals("+1 555-0101", AppState.dcsContact.getNumber());
        assertNotNull(AppState.dcsContact.getPhoto());

        // Updating the same record to the "pci" theme switches to the PIP screen, whose picture
        // paths point into the pci1 folder.
        RecordDao.updateContact(app, "1", new String[]{"1", "1", "1", "", "pci", "0"});
        screen = ring("+1 555-0101");
        assertEquals(PCSIncomingScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals(ImageUtils.getAppSubFilePath(app, "pci1", "blur.info"), AppState.pcsContact.getBlurPath());
        assertEquals(ImageUtils.getAppSubFilePath(app, "pci1", "shape.info"), AppState.pcsContact.getShapePath());
        assertEquals("Alice Walker", AppState.pcsContact.getName());

        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.example.pcitheme.ocean";
        shadowOf(app.getPackageManager()).installPackage(theme);
        // With the theme package installed, the screen is that package's ThemeIncomingScreen. It
        // receives the caller as extras: the contact id as cgid and "contact" as type.
        RecordDao.updateContact(app, "1", new String[]{"1", "1", "101", "com.example.pcitheme.ocean", "Ocean Blue", "0"});
        screen = ring("+1 555-0101");
        assertEquals("com.example.pcitheme.ocean.ThemeIncomingScreen", screen.getComponent().getClassName());
        assertEquals("com.example.pcitheme.ocean", screen.getComponent().getPackageName());
        assertEquals("1", screen.getStringExtra("cgid"));
        assertEquals("Alice Walker", screen.getStringExtra("name"));
        assertEquals("+1 555-0101", screen.getStringExtra("number"));
        assertEquals("contact", screen.getStringExtra("type"));
        assertEquals(TelephonyManager.EXTRA_STATE_RINGING, screen.getStringExtra("state"));

        // A theme record without a package falls back to the default screen.
        RecordDao.updateContact(app, "1", new String[]{"1", "1", "101", "", "Ocean Blue", "0"});
        assertEquals(DCSIncomingScreen.class.getName(), ring("+1 555-0101").getComponent().getClassName());
    }

    @Test
    public void fallbacksAndSwitches() {
        // Each fallback picture has its own colour, so the pixel at (0,0) shows which one was
        // used: 2.info for group 2, pwc.info for callers without a photo, unknow.info for unknown
        // numbers.
        picture(ImageUtils.getAppFilePath(app, "2.info"), Color.RED);
        picture(ImageUtils.getAppFilePath(app, "pwc.info"), Color.GREEN);
        picture(ImageUtils.getAppFilePath(app, "unknow.info"), Color.BLUE);

        // Unknown number, no unknown-callers record: default screen with a random frame.
        Intent screen = ring("555-0999");
        assertEquals(DCSIncomingScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals("555-0999", AppState.dcsContact.getName());
        int frame = AppState.dcsContact.getPhoto().getPixel(0, 0);
        // The random frame is only checked to differ from the unknown-caller picture.
        assertNotEquals(Color.BLUE, frame);

        // ... and with one, its picture.
        RecordDao.insertGroups(app, new String[]{"-10", "1", "0", "", "Default", "0"});
        ring("555-0999");
        assertEquals(Color.BLUE, AppState.dcsContact.getPhoto().getPixel(0, 0));

        // Carla (no photo, no record, group 2 Work): the group's record and picture.
        RecordDao.insertGroups(app, new String[]{"2", "1", "0", "", "Default", "2"});
        screen = ring("555-0103");
        assertEquals(DCSIncomingScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals("Carla Diaz", AppState.dcsContact.getName());
        // A caller with no contact record falls back to the record and picture of its group 2.
        assertEquals(Color.RED, AppState.dcsContact.getPhoto().getPixel(0, 0));
        RecordDao.updateGroup(app, "2", new String[]{"2", "1", "101", "", "Ocean Blue", "2"});
        // A theme record for the group that names no package still gives the default screen.
        assertEquals(DCSIncomingScreen.class.getName(), ring("555-0103").getComponent().getClassName());

        // Bob's group 1 has no record, Emma has no group: both get "without photo" (-100).
        RecordDao.insertGroups(app, new String[]{"-100", "1", "0", "", "Default", "1"});
        ring("555-0102");
        assertEquals("Bob Martin", AppState.dcsContact.getName());
        // The same green picture covers a caller whose group has no record and a caller with no
        // group.
        assertEquals(Color.GREEN, AppState.dcsContact.getPhoto().getPixel(0, 0));
        ring("555-0105");
        assertEquals("Emma Stone", AppState.dcsContact.getName());
        assertEquals(Color.GREEN, AppState.dcsContact.getPhoto().getPixel(0, 0));

        // "Use the phone's own screen" shows nothing, even with a photo.
        RecordDao.insertContacts(app, new String[]{"1", "1", "0", "", "Default", "1"});
        // This record differs from the first test's only in its last value, and it leaves the
        // phone's own screen, so no activity starts and ring returns null.
        assertNull(ring("+1 555-0101"));

        // Caller ID off: nothing at all.
        AppPreferences.getInstance(app).setCallerIdEnabled(false);
        // With caller ID off, neither a group-backed caller nor an unknown number starts a screen.
        assertNull(ring("555-0103"));
        assertNull(ring("555-0999"));
    }
}
