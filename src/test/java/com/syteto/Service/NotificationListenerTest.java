/*
 * Checks how NotificationReceiverService is declared, in the way the system finds it. A query for
 * the notification-listener service interface, limited to the app's own package, must resolve to
 * exactly that one service. That service must also require the bind-notification-listener
 * permission.
 */
package com.syteto.Service;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.notification.NotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The listener is declared the way the notification-access settings look it up. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void listenerIsFoundWithItsBindPermission() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();
        // Limiting the intent to the app's package keeps listeners from other installed packages
        // out of the count.
        List<ResolveInfo> found = pm.queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(ctx.getPackageName()), 0);
        assertEquals(1, found.size());
        assertEquals(NotificationReceiverService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE,
                pm.getServiceInfo(new ComponentName(ctx, NotificationReceiverService.class), 0).permission);
    }
}
