/*
 * Singleton over the default shared preferences that stores the app's flags and a counter: rating,
 * permission grants, first launch, the caller id switch and the open count. Each setter commits at
 * once, and each getter supplies its own default when the key is absent.
 */
package com.syteto.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    private static AppPreferences instance;
    private SharedPreferences prefs;

    //keys
    private String rateKey = "is_rate";
    /**
     * Permission flags record only what the app last stored, not a live check of what the system
     * has granted.
     */
    private String contactPermissionKey = "permission_contact";
    private String phonePermissionKey = "permission_phone";
    private String systemPermissionKey = "permission_system";
    private String firstTimeKey = "is_first_time";
    private String callerIdKey = "caller_id";
    private String openCounterKey = "app_open_counter";
    private  String photoKey = "photo";
    private  String backgroundKey = "background";

    private AppPreferences(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Not synchronized. The Context from the first call is the only one used to open the
     * preferences.
     */
    public static AppPreferences getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppPreferences(ctx);
        }
        return instance;
    }

    @SuppressLint("ApplySharedPref")
    public void setOpenCounter(int counter) {
        // commit blocks until the write finishes, so a read right after sees the new value.
        prefs.edit().putInt(openCounterKey, counter).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setPhonePermissionGranted(boolean raw) {
        prefs.edit().putBoolean(phonePermissionKey, raw).commit();
    }

    public boolean isPhonePermissionGranted() {
        return prefs.getBoolean(phonePermissionKey, false);
    }

    public int getOpenCounter() {
        // Defaults to 1, so a fresh install reads one open before setOpenCounter is ever called.
        return prefs.getInt(openCounterKey, 1);
    }

    @SuppressLint("ApplySharedPref")
    public void setContactPermissionGranted(boolean raw) {
        prefs.edit().putBoolean(contactPermissionKey, raw).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setRated(boolean raw) {
        prefs.edit().putBoolean(rateKey, raw).commit();
    }

    public boolean isRated() {
        return prefs.getBoolean(rateKey, false);
    }

    @SuppressLint("ApplySharedPref")
    public void setFirstTime(boolean raw) {
        prefs.edit().putBoolean(firstTimeKey, raw).commit();
    }

    public boolean isFirstTime() {
        // Reads true until false is stored, so a fresh install counts as a first run.
        return prefs.getBoolean(firstTimeKey, true);
    }

    @SuppressLint("ApplySharedPref")
    public void setCallerIdEnabled(boolean enabled) {
        prefs.edit().putBoolean(callerIdKey, enabled).commit();
    }

    public boolean isCallerIdEnabled() {
        // Caller id counts as off until it is explicitly enabled.
        return prefs.getBoolean(callerIdKey, false);
    }


    // Overlay and notification access, which are granted in the system settings.
    @SuppressLint("ApplySharedPref")
    public void setSystemPermissionsGranted(boolean raw) {
        // This flag has a setter but no getter in this class.
        prefs.edit().putBoolean(systemPermissionKey, raw).commit();
    }
}
