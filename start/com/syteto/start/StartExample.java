/*
 * A single test walks through the first launch: two intro clicks, the permission chain, the start
 * click, the main screen and its groups tab. snap is called after each step. The system's side is
 * played in order. Runtime permissions are granted and reported, overlay permission is set before
 * the first activity result, and notification access is written before the second. Each
 * receiveResult answers the next intent started for a result, so that order matters. open builds
 * whichever activity an intent names, and the catalog server is stopped at the end.
 */
package com.syteto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.catalog.server.CatalogServer;
import com.syteto.Activity.SplashActivity;
import com.syteto.Service.NotificationReceiverService;
import com.syteto.TestSupport;
import com.syteto.pipcallerid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: Robolectric stands in for the Android host. This registers the host parts that
 * Robolectric lacks (the contacts provider from stubs/contacts.tsv, the theme catalog server),
 * launches SplashActivity as on a first launch, goes through the intro to the main screen, and
 * writes a PNG of each screen it opens to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws IOException {
        // mkdirs does nothing if the folder exists, and each run overwrites PNGs of the same name.
        SCREENS.mkdirs();
        TestSupport.registerContacts();
        CatalogServer catalog = TestSupport.startCatalog();
        Application app = RuntimeEnvironment.getApplication();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        snap(splash, "1-intro-screen-1");
        splash.findViewById(R.id.img_screen1_next).performClick();
        snap(splash, "2-intro-screen-2");
        splash.findViewById(R.id.img_request_permission).performClick();

        // The host's part of the permission chain: the user grants the runtime permissions, the
        // overlay permission and notification access on the system screens.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Set before the first activity result is delivered, matching a user who granted it on
        // that system screen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Notification access is recorded as the flattened NotificationReceiverService component
        // in the secure setting, written before the second result is delivered.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationReceiverService.class).flattenToString());
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        snap(splash, "3-permissions-granted");
        splash.findViewById(R.id.img_screen2_start).performClick();

        // The start click leaves the main screen's intent in the queue. open builds that class
        // with the same intent, so its extras arrive.
        Activity main = open(shadowOf(splash).getNextStartedActivity());
        snap(main, "4-main-contacts");
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.idle(500);
        snap(main, "5-main-groups");
        catalog.stop();
    }

    /**
     * Builds and sets up the activity the intent names, then runs the looper for 500 ms so that
     * delayed work appears in later snapshots.
     */
    static Activity open(Intent intent) throws IOException {
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(intent), intent).setup().get();
        TestSupport.idle(500);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void snap(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Two passes: a pager adds its pages during the first layout.
        for (int pass = 0; pass < 2; pass++) {
            // The decor view is measured and laid out at exactly 720 by 1280 pixels, so every
            // snapshot has that size whatever the emulated display is.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            TestSupport.idle(100);
        }
        // The bitmap matches the layout size. PNG is lossless, so the quality value of 100 has no
        // effect on the output.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
