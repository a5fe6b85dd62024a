/*
 * Lazily created singleton that stores one flag, whether revenue ads are enabled, in the default
 * shared preferences. The flag reads true until false is stored.
 */
package com.syteto.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreferences {

    private static AdPreferences instance;
    private SharedPreferences prefs;

    //keys
    private String revenueAdKey = "is_revenew_ad";

    private AdPreferences(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Not synchronized. Only the first Context passed opens the preferences, and later contexts
     * are ignored.
     */
    public static AdPreferences getInstance(Context ctx) {
        if (instance == null) {
            instance = new AdPreferences(ctx);
        }
        return instance;
    }

    @SuppressLint("ApplySharedPref")
    public void setRevenueAdEnabled(boolean enabled) {
        // commit writes synchronously, so the value is persisted when this returns.
        prefs.edit().putBoolean(revenueAdKey, enabled).commit();
    }

    public boolean isRevenueAdEnabled() {
        return prefs.getBoolean(revenueAdKey, true);
    }



}
