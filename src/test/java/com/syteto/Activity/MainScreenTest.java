/*
 * Opens MainActivity on registered test contacts and checks its two tabs, the start of
 * CallerScreenService and the settings button. It then checks the exit dialog that back opens:
 * dismissing it must leave the activity running with nothing scheduled on the main looper, and
 * confirming it must finish the activity. MainActivity.offers is static, so the test fills it for
 * the first dialog and clears it before the second.
 */
package com.syteto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.ads.model.Offer;
import com.syteto.Service.CallerScreenService;
import com.syteto.TestSupport;
import com.syteto.exit.ExitDialog;
import com.syteto.pipcallerid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Tabs, the way to the caller-ID setting, the service, and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsSettingServiceAndExitDialog() throws Exception {
        TestSupport.registerContacts();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("CONTACTS", tabs.getTabAt(0).getText());
        assertEquals("GROUPS", tabs.getTabAt(1).getText());

        // The service is started during setup, so it is the next service recorded on the
        // application shadow, before any tap.
        assertEquals(CallerScreenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The offer's description is private and is set by reflection, giving the exit dialog one
        // offer to show.
        Offer offer = new Offer();
        Field description = Offer.class.getDeclaredField("description");
        description.setAccessible(true);
        description.set(offer, "An app");
        MainActivity.offers.add(offer);
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        exit.findViewById(R.id.txt_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        // the dismissed dialog leaves nothing running: no rebuild of its offers, no auto-slide
        TestSupport.idle(11000);
        // After an 11-second idle, an empty scheduled-task queue proves that the dismissed dialog
        // left no repeating task behind.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Cleared here because the list is static and would otherwise reach the second dialog and
        // other tests.
        MainActivity.offers.clear();

        main.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.txt_ok).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }
}
