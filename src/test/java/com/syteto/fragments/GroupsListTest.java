/*
 * Builds MainActivity, switches its ViewPager to the groups page, and inspects the groups
 * RecyclerView, the unknown-caller and without-photo rows, and the setting each tap opens. setUp
 * resets the groups list and the ad and click counters in AppState. It also registers the contacts
 * provider before any activity is built. Rows are read with getChildAt, so only laid-out children
 * are available and indexes are child positions.
 */
package com.syteto.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.catalog.model.Campaign;
import com.syteto.Activity.MainActivity;
import com.syteto.Activity.MainSettingActivity;
import com.syteto.Database.RecordDao;
import com.syteto.TestSupport;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.util.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The GROUPS tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsListTest {
    MainActivity activity;

    @Before
    public void setUp() {
        AppState.groups.clear();
        AppState.adCounter = 2;
        AppState.clickCount = 2;
        TestSupport.registerContacts();
    }

    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
    }

    private View row(int i) {
        return ((RecyclerView) activity.findViewById(R.id.rv_groupList)).getChildAt(i);
    }

    /**
     * Returns the visibility of each id in the given order, with each view looked up under the
     * given root.
     */
    private int[] badges(View row, int... ids) {
        int[] v = new int[ids.length];
        for (int i = 0; i < ids.length; i++)
            v[i] = row.findViewById(ids[i]).getVisibility();
        return v;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls check consecutive
     * clicks.
     */
    private void assertOpens(View v, int settingType, int position) {
        v.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(settingType, started.getIntExtra("setting_type", -1));
        assertEquals(position, started.getIntExtra("position", -1));
    }

    @Test
    public void listsSpecialRowsAndGroupsAndTapOpensTheirSetting() {
        openTab();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_groupList);
        // Only the two groups are adapter items; the unknown-caller and without-photo rows sit
        // outside this adapter.
        assertEquals(2, list.getAdapter().getItemCount());
        View family = row(0), work = row(1);
        assertEquals("Family(2)", ((TextView) family.findViewById(R.id.group_name)).getText().toString());
        assertEquals("Work(2)", ((TextView) work.findViewById(R.id.group_name)).getText().toString());
        assertEquals("user@example.com", ((TextView) work.findViewById(R.id.group_account_name)).getText().toString());

        // A group row opens setting type 1 at its row position. The unknown row opens type 2 at
        // position 0, and the without-photo row opens type 2 at position 1.
        assertOpens(work.findViewById(R.id.ll_group), 1, 1);
        assertOpens(activity.findViewById(R.id.ll_unknown), 2, 0);
        assertOpens(activity.findViewById(R.id.ll_withoutphoto), 2, 1);
    }

    @Test
    public void adRotationEndsWithTheScreen() {
        MainActivity.campaigns.add(new Campaign());
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        TestSupport.idle(4000);
        // After destroy and four seconds of looper time, the next scheduled task time must be
        // zero, meaning no task is left queued.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        MainActivity.campaigns.clear();
    }

    @Test
    public void pictureAndBadgesComeFromTheGroupIdAndStaleFlagsAreCleared() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A solid red 60 by 60 PNG is written as 2.info, and the centre pixel of group 2's picture
        // must then be red.
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(ImageUtils.getAppFilePath(ctx, "2.info"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // groupid, isphoto, istheme, themepackage, themename, status
        RecordDao.insertGroups(ctx, new String[]{"2", "1", "1", "com.example.gone", "Gone", "2"});
        RecordDao.insertGroups(ctx, new String[]{"1", "1", "0", "", "Default", "2"});
        RecordDao.insertGroups(ctx, new String[]{"-10", "1", "1", "", "Default", "0"});
        openTab();

        // Children are taken by index: child 0 is the Family row and child 1 the Work row, as in
        // the listing test.
        View work = row(1), family = row(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) work.findViewById(R.id.group_pic)).getDrawable()).getBitmap();
        assertEquals(0xFFFF0000, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        int on = View.VISIBLE, off = View.INVISIBLE;
        assertArrayEquals(new int[]{on, on, on}, badges(work, R.id.img_photo, R.id.img_theme, R.id.img_warning));
        // Family and unknown callers claim a photo that has no file
        assertArrayEquals(new int[]{off, off}, badges(family, R.id.img_photo, R.id.img_theme));
        // Building the tab rewrites group 1's record, so its photo status reads back as 0.
        assertEquals("0", RecordDao.getGroup(ctx, "1").getPhotoStatus());
        // The unknown-caller badges lie outside the RecyclerView, so they are found from the
        // window's decor view.
        assertArrayEquals(new int[]{off, on}, badges(activity.getWindow().getDecorView(), R.id.img_unknow_photo, R.id.img_unknow_theme));
        assertEquals("0", RecordDao.getGroup(ctx, "-10").getPhotoStatus());
    }
}
