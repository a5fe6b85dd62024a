/*
 * Reads resources from another installed package by type and name. The package's Resources come
 * from the package manager, and getIdentifier turns the name into an id, returning 0 when the name
 * is absent. The value is then decoded or read from those Resources. An uninstalled package gives
 * null, the same as a missing name.
 */
package com.syteto.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a theme package's own resources by name.
 */
public class ThemePreferences {

    /**
     * The drawable resource "name" of the package, decoded; null when missing.
     */
    public static Bitmap getDrawable(String pkg, String name, Context context) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            int id = res.getIdentifier(name, "drawable", pkg);
            // decodeResource itself returns null for a resource it cannot decode as a bitmap.
            return id == 0 ? null : BitmapFactory.decodeResource(res, id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The string resource "name" of the package; null when missing.
     */
    public static String getString(String pkg, String name, Context context) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            int id = res.getIdentifier(name, "string", pkg);
            return id == 0 ? null : res.getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
