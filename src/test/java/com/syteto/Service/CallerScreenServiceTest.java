/*
 * Drives CallerScreenService through create, start and destroy with a Robolectric
 * ServiceController. It inspects three things: the shadow application's registered receivers, a
 * keyguard lock taken from KeyguardManager, and the next started service. The registered helper
 * keeps only receivers whose filter carries both the screen-on and screen-off actions, reduced to
 * class names. A class registered twice therefore counts once, and other registrations are
 * ignored.
 */
package com.syteto.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.syteto.Receiver.NewOutgoingReceiver;
import com.syteto.Receiver.PhoneStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Both receivers get screen on/off and the lock screen is off while the service runs;
 * ending it turns the lock screen back on and restarts the service.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerScreenServiceTest {

    private Set<String> registered(ShadowApplication app) {
        Set<String> names = new HashSet<>();
        for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)
                    && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF))
                names.add(w.getBroadcastReceiver().getClass().getName());
        }
        return names;
    }

    @Test
    public void registersBothReceiversAndRestartsWhenEnded() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        ServiceController<CallerScreenService> controller =
                Robolectric.buildService(CallerScreenService.class).create().startCommand(0, 1);
        Set<String> names = registered(shadowApp);
        assertEquals(2, names.size());
        assertTrue(names.contains(PhoneStateReceiver.class.getName()));
        assertTrue(names.contains(NewOutgoingReceiver.class.getName()));

        // The host's lock screen state, as any lock shows it.
        KeyguardManager.KeyguardLock lockScreen = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        // A disabled lock here means the running service has turned the lock screen off.
        assertFalse(shadowOf(lockScreen).isEnabled());

        // After destroy, the same filter check must find no receivers, the lock must be enabled
        // again, and the service must have started itself anew.
        controller.destroy();
        assertTrue(registered(shadowApp).isEmpty());
        assertTrue(shadowOf(lockScreen).isEnabled());
        assertEquals(CallerScreenService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
    }
}
