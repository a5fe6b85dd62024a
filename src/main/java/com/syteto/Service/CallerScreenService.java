/*
 * Runs as an unbound background service that keeps the lock screen disabled and listens for
 * screen-on and screen-off broadcasts through two receivers. onCreate takes a keyguard lock,
 * disables it and registers both receivers with one shared filter. onDestroy undoes each of these
 * steps in turn and then asks for a fresh start of the same service.
 */
package com.syteto.Service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.syteto.Receiver.NewOutgoingReceiver;
import com.syteto.Receiver.PhoneStateReceiver;

public class CallerScreenService extends Service {

    BroadcastReceiver outgoingReceiver;
    BroadcastReceiver phoneStateReceiver;
    /**
     * Held from onCreate until onDestroy so that the same lock object can re-enable the keyguard.
     */
    KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        // The lock screen stays off while the service runs; onDestroy turns it back on.
        keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("IN");
        keyguardLock.disableKeyguard();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        outgoingReceiver = new NewOutgoingReceiver();
        phoneStateReceiver = new PhoneStateReceiver();
        // Both receivers get the same filter, so each is delivered only the screen-on and
        // screen-off actions.
        registerReceiver(phoneStateReceiver, filter);
        registerReceiver(outgoingReceiver, filter);
        super.onCreate();
    }

    // Service stops here and starts itself again
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(phoneStateReceiver);
        unregisterReceiver(outgoingReceiver);
        keyguardLock.reenableKeyguard();
        startService(new Intent(this, CallerScreenService.class));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
