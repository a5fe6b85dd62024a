/*
 * Runs a first-launch onboarding flow that also collects the permissions the app needs. A
 * returning user goes straight to MainActivity. A new user pages between two screens and taps a
 * request button that starts a chain: runtime permissions (code 314), then the overlay settings
 * screen (414), then the notification-listener settings screen (514). The outcome is stored
 * through AppPreferences, and each step only starts the next once it succeeds. On versions below M
 * the chain is skipped and a start button appears on the first screen.
 */
package com.syteto.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syteto.pipcallerid.R;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Preference store taken in onCreate. Every permission outcome in this class is written
     * through it, and openMainScreen clears its first-time flag.
     */
    AppPreferences settings;
    RelativeLayout rootLayout;
    /**
     * True only below M, set in onCreate. openMainScreen then records system permissions as
     * granted, because runtime grants are not asked for on those versions.
     */
    boolean legacyMode = false;

    /**
     * First step of the permission chain, run when the request button is tapped. It either asks
     * for the runtime permissions or moves straight on to the overlay check.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!settings.isPhonePermissionGranted()) {
                // The same seven names are checked in onRequestPermissionsResult under code 314. A
                // permission added here must be added there too, or its result is ignored.
                String[] strArr = new String[7];
                strArr[0] = "android.permission.READ_CONTACTS";
                strArr[1] = "android.permission.WRITE_CONTACTS";
                strArr[2] = "android.permission.READ_PHONE_STATE";
                strArr[3] = "android.permission.READ_EXTERNAL_STORAGE";
                strArr[4] = "android.permission.WRITE_EXTERNAL_STORAGE";
                strArr[5] = "android.permission.MODIFY_AUDIO_SETTINGS";
                strArr[6] = "android.permission.RECORD_AUDIO";
                ImageUtils.requestPermissions(this, strArr, 314);
            } else {
                checkOverlayPermission();
            }
            // Ends the M-and-above path so the below-M lines that follow do not also run.
            return;
        }
        // Below M there is nothing to ask at runtime, so the flag is set at once and the start
        // button appears.
        settings.setSystemPermissionsGranted(true);
        showStartScreen();
    }

    private void checkNotificationAccess() {

        // Checks whether this package is among the enabled notification listeners. If it is not,
        // the listener settings screen opens under code 514. If it already is, the start button
        // shows at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
            boolean flag = false;
            for (String packageName : packageNames) {
                if (packageName.equals(getPackageName()))
                    flag = true;
            }

            // The result code the settings screen returns is not read. onActivityResult re-reads
            // the enabled listener set under code 514 instead.
            if (!flag)
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 514);
            else {
                settings.setSystemPermissionsGranted(true);
                showStartScreen();
            }
        } else {
            settings.setSystemPermissionsGranted(true);
            showStartScreen();
        }
    }

    /**
     * Swaps the request button for the start button. It is called on both grant and denial paths,
     * so the user can always continue; the stored flag is what records the outcome.
     */
    public void showStartScreen() {
        findViewById(R.id.img_screen2_start).setVisibility(View.VISIBLE);
        findViewById(R.id.img_request_permission).setVisibility(View.GONE);
    }

    /**
     * Leaves onboarding for good. It is reached from the start and skip buttons and from onCreate
     * for returning users.
     */
    public void openMainScreen() {

        if(legacyMode)
            settings.setSystemPermissionsGranted(true);
        // Clearing the first-time flag makes onCreate send every later launch straight here.
        settings.setFirstTime(false);
        startActivity(new Intent(this, com.syteto.Activity.MainActivity.class));
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // to it.
        finish();
    }

    /**
     * Second step of the chain. It asks for the draw-over-other-apps permission, and only once
     * that is allowed does it move on to notification access.
     */
    public void checkOverlayPermission() {
        //----------overlay permission----------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // The "package:" URI opens this app's own entry on the overlay settings screen.
                // The outcome comes back to onActivityResult under 414.
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 414);
            } else
                checkNotificationAccess();
        } else {
            settings.setSystemPermissionsGranted(true);
            showStartScreen();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Overlay grant is read back from the system rather than from resultCode.
        if (requestCode == 414) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On denial the chain stops here: the notification step is skipped and the flag is
                // stored as false.
                if (Settings.canDrawOverlays(this)) {
                    // canDrawOverlays == true
                    checkNotificationAccess();
                } else {
                    // canDrawOverlays == false
                    settings.setSystemPermissionsGranted(false);
                    showStartScreen();
                }
            }
        } else if (requestCode == 514) {
            // Final step: the enabled listener set is re-read and compared with this package name,
            // the same way as in checkNotificationAccess.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                //----------notification permission----------
                Set<String> enbNotificationListenerPackageList = NotificationManagerCompat.getEnabledListenerPackages(this);
                boolean flag = false;

                for (String packageName : enbNotificationListenerPackageList) {
                    if (packageName.equals(getPackageName()))
                        flag = true;
                }
                // Both branches show the start button. Only the stored flag differs.
                if (flag) {
                    settings.setSystemPermissionsGranted(true);
                    showStartScreen();
                } else {
                    settings.setSystemPermissionsGranted(false);
                    showStartScreen();
                }

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Two screens are toggled by visibility. Next shows screen 2 and Prev shows screen 1
        // again.
        switch (v.getId()) {
            case R.id.img_screen1_next:
                findViewById(R.id.rl_screen_1).setVisibility(View.GONE);
                findViewById(R.id.rl_screen_2).setVisibility(View.VISIBLE);
                break;
            case R.id.img_screen2_prev:
                findViewById(R.id.rl_screen_1).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_screen_2).setVisibility(View.GONE);
                break;
            // Start on either screen and the skip link all leave onboarding the same way, whether
            // or not any permission was granted.
            case R.id.img_screen2_start:
            case R.id.txt_skip:
            case R.id.img_screen1_start:
                openMainScreen();
                break;
            // Starts the permission chain at requestPermissions.
            case R.id.img_request_permission:
                requestPermissions();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Must be set before the first-time check, because openMainScreen writes to it.
        settings = AppPreferences.getInstance(this);

        // finish inside openMainScreen does not end onCreate, so the listener setup below still
        // runs on this instance before it closes.
        if (!settings.isFirstTime()) {
            openMainScreen();
        }

        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        (findViewById(R.id.img_screen1_next)).setOnClickListener(this);
        (findViewById(R.id.img_screen2_prev)).setOnClickListener(this);
        (findViewById(R.id.img_screen2_start)).setOnClickListener(this);
        (findViewById(R.id.img_screen1_start)).setOnClickListener(this);
        (findViewById(R.id.img_request_permission)).setOnClickListener(this);
        TextView txtSkip = (TextView) findViewById(R.id.txt_skip);

        txtSkip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        txtSkip.setOnClickListener(this);

        //in case of below marshmallow version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // With Next hidden, screen 2 and its request button are never reached on these
            // versions. The user starts directly from screen 1.
            legacyMode = true;
            findViewById(R.id.img_screen1_start).setVisibility(View.VISIBLE);
            findViewById(R.id.img_screen1_next).setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Dispatches on the request code passed to the permission request. Codes not handled here
        // go to the superclass.
        switch (requestCode) {
            case 314: {
                // Every entry starts as denied. A permission missing from the response arrays
                // therefore counts as denied, and an interrupted request's empty response fails
                // the check.
                Map<String, Integer> permissionsMap = new HashMap<>();
                // Initial
                permissionsMap.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
                permissionsMap.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_DENIED);
                permissionsMap.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
                permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                permissionsMap.put(Manifest.permission.MODIFY_AUDIO_SETTINGS, PackageManager.PERMISSION_DENIED);
                permissionsMap.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);

                // Fill with response
                for (int i = 0; i < permissions.length; i++) {
                    // Results overwrite the denied defaults position by position, so
                    // permissions[i] pairs with grantResults[i].
                    permissionsMap.put(permissions[i], grantResults[i]);
                }

                // All seven must be granted. For example, six granted with RECORD_AUDIO denied
                // shows the toast and leaves the request button in place to try again.
                if (permissionsMap.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                    // The contact flag is set as well because both contact permissions are among
                    // the seven just checked.
                    settings.setPhonePermissionGranted(true);
                    settings.setContactPermissionGranted(true);
                    // Continues the chain with the overlay step.
                    checkOverlayPermission();

                } else {
                    Toast.makeText(this, "Some Permission is Denied.", Toast.LENGTH_SHORT)
                            .show();
                }

            }
            break;
            case 214: {
                // Only READ_CONTACTS decides this result. As above, it counts as denied when
                // absent from the response.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    settings.setContactPermissionGranted(true);
                    showStartScreen();
                    // The Snackbar is anchored on rootLayout, which onCreate looks up.
                    Snackbar.make(rootLayout, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                }
            }
            break;
            default: {
                // Codes other than 314 and 214 are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


}
