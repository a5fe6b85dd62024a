/*
 * The static fields form one store that every screen reads and writes directly. Nothing here
 * guards them, and they reset only when the process restarts. initThemeList appends the two
 * built-in rows, and it has to run before any theme packages are added so those rows stay at
 * positions 0 and 1. Calling it a second time appends both rows again.
 */
package com.syteto.data;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.catalog.model.Event;
import com.syteto.data.model.CallerInfo;
import com.syteto.data.model.ContactRecord;
import com.syteto.data.model.ImageData;
import com.syteto.data.model.LabelInfo;
import com.syteto.data.model.ShapeItem;
import com.syteto.data.model.ThemeItem;
import com.syteto.pipcallerid.R;

import java.util.ArrayList;

/**
 * State shared by the screens for the life of the process: the contact and group lists, the
 * installed and online themes, and the data of the default (DCS) and PIP (PCS) screens.
 */
public class AppState {
    public static ArrayList<ContactRecord> contacts = new ArrayList<ContactRecord>();
    public static ArrayList<ThemeItem> groups = new ArrayList<ThemeItem>();
    // Installed themes: row 0 the default screen, row 1 the PIP screen, then theme packages.
    public static ArrayList<ShapeItem> themes = new ArrayList<ShapeItem>();
    public static ArrayList<CallerInfo> onlineThemes = new ArrayList<CallerInfo>();
    public static Event themeEvent;
    public static boolean themesLoaded;
    public static int contactIndex, thirdIndex, groupIndex, secondIndex, adCounter, clickCount;
    // Name, number and photo of the default screen.
    public static ImageData dcsContact = new ImageData();
    // Name, number, blurred background path and shaped photo path of the PIP screen.
    public static LabelInfo pcsContact = new LabelInfo();

    public static void initThemeList(Context context) {
        themes.add(builtInTheme(context, "Default", "The phone's call screen with the caller's photo.", R.drawable.contact_1));
        themes.add(builtInTheme(context, "PIP", "The caller's photo in a shape on a blurred background.", R.drawable.shape_1_sample));
    }

    /**
     * A built-in row carries only a name, a description, a preview decoded from an app drawable
     * and like status "0". All other ShapeItem fields stay at their defaults.
     */
    private static ShapeItem builtInTheme(Context context, String name, String description, int image) {
        ShapeItem item = new ShapeItem();
        item.setName(name);
        item.setDescription(description);
        item.setPreview(BitmapFactory.decodeResource(context.getResources(), image));
        item.setLikeStatus("0");
        return item;
    }
}
