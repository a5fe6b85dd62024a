/*
 * Walks SplashActivity from its intro pages through the permission chain to MainActivity. A tap on
 * the request button asks for runtime permissions with code 314. Granting them opens the overlay
 * settings with code 414, and that result leads to the notification-listener settings with code
 * 514. Each test starts from a fresh AppPreferences singleton with overlays denied, then drives
 * the chain by feeding results back through onRequestPermissionsResult and the shadow's
 * receiveResult. Which of those results arrive decides whether the start button appears and
 * whether the chain moves on.
 */
package com.syteto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.syteto.pipcallerid.R;
import com.syteto.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The intro, the permission chain 314 -> 414 -> 514, start/skip and a later launch. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    /**
     * Written in the package/class form that the enabled_notification_listeners secure setting
     * holds, so the app sees its own listener as enabled.
     */
    private static final String LISTENER =
            "com.syteto.pipcallerid/com.syteto.Service.NotificationReceiverService";

    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        // AppPreferences keeps a static instance, so it is cleared by reflection; otherwise values
        // such as the first-launch flag would carry from one test to the next.
        Field f = AppPreferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ShadowSettings.setCanDrawOverlays(false);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private boolean visible(int id) {
        return splash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void setListenerEnabled() {
        Settings.Secure.putString(splash.getContentResolver(), "enabled_notification_listeners", LISTENER);
    }

    @Test
    public void introChainStartThenLaterLaunchGoesStraightToMain() {
        splash.findViewById(R.id.img_screen1_next).performClick();
        assertTrue(visible(R.id.rl_screen_2));
        assertFalse(visible(R.id.rl_screen_1));
        splash.findViewById(R.id.img_screen2_prev).performClick();
        assertTrue(visible(R.id.rl_screen_1));
        assertFalse(visible(R.id.rl_screen_2));
        splash.findViewById(R.id.img_screen1_next).performClick();

        ShadowActivity shadow = shadowOf(splash);
        splash.findViewById(R.id.img_request_permission).performClick();
        ShadowActivity.PermissionsRequest req = shadow.getLastRequestedPermission();
        assertEquals(314, req.requestCode);
        assertEquals(7, req.requestedPermissions.length);
        // new int[7] is all zeros, which is PERMISSION_GRANTED for every one of the seven
        // permissions.
        splash.onRequestPermissionsResult(314, req.requestedPermissions, new int[7]);

        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(414, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The start button stays hidden while the overlay step is still pending.
        assertFalse(visible(R.id.img_screen2_start));
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay grant is switched on before the result is delivered, because the activity
        // can only see the grant through canDrawOverlays, whatever result code it receives.
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult access = shadow.getNextStartedActivityForResult();
        assertEquals(514, access.requestCode);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.intent.getAction());
        setListenerEnabled();
        shadow.receiveResult(access.intent, Activity.RESULT_OK, null);
        assertTrue(visible(R.id.img_screen2_start));
        assertFalse(visible(R.id.img_request_permission));
        // The phone-permission flag is stored only once the whole chain has finished.
        assertTrue(AppPreferences.getInstance(splash).isPhonePermissionGranted());

        splash.findViewById(R.id.img_screen2_start).performClick();
        assertFalse(AppPreferences.getInstance(splash).isFirstTime());
        assertEquals(MainActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Only create() is run, which is enough: the stored first-launch flag is now false, so
        // onCreate itself starts MainActivity and finishes the splash. The preferences singleton
        // was not reset within this test, so that flag is still set.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipStoresFirstLaunchDoneAndOpensMain() {
        splash.findViewById(R.id.txt_skip).performClick();
        assertFalse(AppPreferences.getInstance(splash).isFirstTime());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsToastAndStops() {
        splash.findViewById(R.id.img_request_permission).performClick();
        String[] perms = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // an interrupted request answers with empty arrays and grants nothing
        splash.onRequestPermissionsResult(314, new String[0], new int[0]);
        assertFalse(AppPreferences.getInstance(splash).isPhonePermissionGranted());
        int[] results = new int[7];
        // PERMISSION_DENIED on just one of the seven is enough to stop the chain.
        results[2] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(314, perms, results);
        assertEquals("Some Permission is Denied.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started;
        // Every activity started for a result after the denial must carry 314, which proves that
        // neither the overlay (414) nor the listener (514) settings were opened.
        while ((started = shadowOf(splash).getNextStartedActivityForResult()) != null)
            assertEquals(314, started.requestCode);
        assertFalse(visible(R.id.img_screen2_start));
        assertFalse(AppPreferences.getInstance(splash).isPhonePermissionGranted());
    }

    @Test
    public void overlayDeniedOrListenerRefusedStillShowsStart() {
        splash.findViewById(R.id.img_request_permission).performClick();
        splash.onRequestPermissionsResult(314, shadowOf(splash).getLastRequestedPermission().requestedPermissions, new int[7]);
        // The overlay screen is cancelled while canDrawOverlays is still false, and the start
        // button still appears.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(visible(R.id.img_screen2_start));
    }

    @Test
    public void grantedEarlierShowsStartWithoutOpeningSettings() {
        // All three conditions are already met before the tap, so the activity shows the start
        // button without starting any settings screen for a result.
        AppPreferences.getInstance(splash).setPhonePermissionGranted(true);
        ShadowSettings.setCanDrawOverlays(true);
        setListenerEnabled();
        splash.findViewById(R.id.img_request_permission).performClick();
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        assertTrue(visible(R.id.img_screen2_start));
    }
}
