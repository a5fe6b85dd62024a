/*
 * Drives MainSettingActivity end to end under Robolectric with native graphics. setUp registers
 * test contacts and a gallery image, and each test opens the settings screen by tapping a row of
 * the real MainActivity lists. The intent that tap starts is picked up and built into the
 * activity. Helpers replay the photo flow through the chooser, the gallery result and
 * CropActivity. Other helpers read stored records back by reflection and check the preview data
 * left in AppState.
 */
package com.syteto.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syteto.Activity.Preview.DCSPreviewActivity;
import com.syteto.Activity.Preview.PCSPreviewActivity;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.GroupSetting;
import com.syteto.TestSupport;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.pipcallerid.R;
import com.syteto.util.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** MainSettingActivity for a contact, a group, unknown callers and contacts without photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerSettingTest {

    Context ctx;
    MainActivity main;
    ActivityController<MainSettingActivity> shown;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The ad counters are fixed at 2 before any screen opens, so each test starts from the
        // same values whatever an earlier test left in these statics.
        AppState.adCounter = 2;
        AppState.clickCount = 2;
        // Storage permissions are granted so group and special-row pictures can be written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.registerContacts();
        // The gallery returns a 300x200 picture filled with 0xFF2060C0. Cropping keeps that
        // colour, and assertDefaultPreview checks it by pixel.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2060C0);
        File file = new File(ctx.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path must be set before registerGallery, and the crop intent's path extra is later
        // compared with it.
        TestSupport.Gallery.path = file.getAbsolutePath();
        TestSupport.registerGallery();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the contact row as the CONTACTS tab shows it. */
    private MainSettingActivity openContact(int row) {
        ListView list = (ListView) main.findViewById(R.id.contacts_list);
        // The adapter builds the row view directly, so the row can be clicked without layout or
        // scrolling. Row numbers follow the list's order of contacts.
        list.getAdapter().getView(row, null, list).findViewById(R.id.ll_contact).performClick();
        return open();
    }

    /** Taps a view of the GROUPS tab (ll_group: the Work row). */
    private MainSettingActivity openGroupRow(int viewId) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // For ll_group the click goes to the child at index 1 of the group RecyclerView; other ids
        // are fixed views on the groups page.
        View list = main.findViewById(R.id.rv_groupList);
        (viewId == R.id.ll_group ? ((RecyclerView) list).getChildAt(1) : main.findViewById(viewId)).performClick();
        return open();
    }

    private MainSettingActivity open() {
        // Takes the intent the tap started and builds the settings activity from it. shown keeps
        // the controller so a test can pause and resume the activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        shown = Robolectric.buildActivity(MainSettingActivity.class, intent).setup();
        return shown.get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent next(Activity a, Class<?> expected) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Preview -> the default preview with this name and number and the picked (blue) picture. */
    private void assertDefaultPreview(Activity a, String name, String number) {
        a.findViewById(R.id.ll_preview).performClick();
        next(a, DCSPreviewActivity.class);
        assertEquals(name, AppState.dcsContact.getName());
        assertEquals(number, AppState.dcsContact.getNumber());
        int px = AppState.dcsContact.getPhoto().getPixel(10, 10);
        // Allowing a summed channel difference under 12 tolerates rounding from compression and
        // scaling, while still telling the picked blue apart from other colours.
        assertTrue(Math.abs(Color.red(px) - 0x20) + Math.abs(Color.green(px) - 0x60) + Math.abs(Color.blue(px) - 0xC0) < 12);
    }

    /** Photo -> gallery pick -> CropActivity -> its result back. */
    private void setPhoto(MainSettingActivity setting) {
        setting.findViewById(R.id.ll_photo).performClick();
        // The photo tap starts a chooser; the actual pick intent is inside it as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(setting).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the chooser with a gallery content URI; the crop intent below proves the screen
        // resolved it to the registered file path.
        shadowOf(setting).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(TestSupport.Gallery.path, crop.intent.getStringExtra("path"));
        // CropActivity runs on its own from the intent it was sent. Its result is fed back by hand
        // with null data, since the cropped square travels in the application's bitmap field.
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.btn_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /** The record's columns in order: id, isphoto, istheme, themepackage, themename, isuseandroid/status. */
    private void assertRecord(String[] expected, Object record) throws Exception {
        String[] got = new String[6];
        int i = 0;
        boolean group = record instanceof GroupSetting;
        // The first and last getter names depend on the record type: GroupId and GroupType for a
        // GroupSetting, ContactId and UsedAndroid otherwise. All of these getters must return
        // String.
        for (String m : new String[]{group ? "GroupId" : "ContactId", "PhotoStatus", "ThemeStatus", "ThemePackage", "ThemeName", group ? "GroupType" : "UsedAndroid"})
            got[i++] = (String) record.getClass().getMethod("get" + m).invoke(record);
        assertArrayEquals(expected, got);
    }

    @Test
    public void contactPhotoUnlocksThemeAndPreviewShowsIt() throws Exception {
        MainSettingActivity setting = openContact(2);
        assertEquals("Carla Diaz", text(setting, R.id.txt_contact_name));

        // Before any photo is set, the theme tap only shows a toast and starts nothing.
        setting.findViewById(R.id.ll_theme).performClick();
        assertEquals("For theme selaction, set photo to contact", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());

        setPhoto(setting);
        assertNotNull(ContactUtils.getContactPhoto(ctx, "3"));
        // Setting the photo creates the contact's record with photo flag 1 and theme name Default.
        assertRecord(new String[]{"3", "1", "0", "", "Default", "0"}, RecordDao.getContact(ctx, "3"));

        setting.findViewById(R.id.ll_theme).performClick();
        Intent theme = next(setting, ThemeSelectionActivity.class);
        // setting_type 0 marks a contact; position 2 is the row that was tapped.
        assertEquals(0, theme.getIntExtra("setting_type", -1));
        assertEquals(2, theme.getIntExtra("position", -1));

        assertDefaultPreview(setting, "Carla Diaz", "555-0103");
    }

    @Test
    public void groupPhotoIsStoredUnderItsIdAndServesItsMembers() throws Exception {
        MainSettingActivity setting = openGroupRow(R.id.ll_group);
        assertEquals("Work", text(setting, R.id.txt_contact_name));
        setPhoto(setting);

        // A group's picture is written to a file named after the group id, and its record holds
        // "2" in the last column.
        File file = new File(Environment.getExternalStorageDirectory(), "PIP Caller ID/2.info");
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        assertRecord(new String[]{"2", "1", "0", "", "Default", "2"}, RecordDao.getGroup(ctx, "2"));
        // The preview of a group shows a fixed sample name and number rather than a member's.
        assertDefaultPreview(setting, "Jone Cena", "99000 XXXXX");

        // David (Work, no photo of his own) is told that Work's screen applies, and previews it
        MainSettingActivity david = openContact(3);
        // A member of the group who has no photo of their own sees an info line naming the group.
        assertEquals(View.VISIBLE, david.findViewById(R.id.ll_info).getVisibility());
        assertTrue(text(david, R.id.txt_info).contains("Work"));
        assertDefaultPreview(david, "David Chen", "555-0104");
        // with a photo of his own, the line about Work's photo goes when the screen is back
        setPhoto(david);
        // The info line is refreshed on resume, so the pause and resume are needed before checking
        // it.
        shown.pause().resume();
        assertEquals(View.GONE, david.findViewById(R.id.ll_info).getVisibility());
    }

    @Test
    public void specialRowsUseTheirOwnNamesFilesAndKeys() throws Exception {
        assertEquals("Unknown callers", text(openGroupRow(R.id.ll_unknown), R.id.txt_contact_name));
        MainSettingActivity withoutPhoto = openGroupRow(R.id.ll_withoutphoto);
        assertEquals("Contacts without photo", text(withoutPhoto, R.id.txt_contact_name));
        setPhoto(withoutPhoto);

        // The without-photo row writes pwc.info in the app's files and leaves unknow.info absent,
        // so the two special rows keep separate files.
        assertNotNull(BitmapFactory.decodeFile(ImageUtils.getAppFilePath(ctx, "pwc.info")));
        assertNull(BitmapFactory.decodeFile(ImageUtils.getAppFilePath(ctx, "unknow.info")));
        // The without-photo row's record uses key -100 and group type "1".
        assertRecord(new String[]{"-100", "1", "0", "", "Default", "1"}, RecordDao.getGroup(ctx, "-100"));
        // Emma is in no group: the without-photo screen applies to her
        MainSettingActivity emma = openContact(4);
        assertTrue(text(emma, R.id.txt_info).contains("Contacts without photo"));
        assertDefaultPreview(emma, "Emma Stone", "555-0105");
    }

    @Test
    public void phoneScreenCheckboxIsStoredAndShown() throws Exception {
        MainSettingActivity bob = openContact(1);
        CheckBox box = (CheckBox) bob.findViewById(R.id.chkUsedAndroid);
        assertFalse(box.isChecked());
        box.performClick();
        // Checking the box alone creates a record with "1" in the last column while the photo and
        // theme flags stay "0".
        assertRecord(new String[]{"2", "0", "0", "", "Default", "1"}, RecordDao.getContact(ctx, "2"));
        box.performClick();
        assertEquals("0", RecordDao.getContact(ctx, "2").getUsedAndroid());
        // The third click leaves the box checked, and reopening the row shows that stored state.
        box.performClick();

        assertTrue(((CheckBox) openContact(1).findViewById(R.id.chkUsedAndroid)).isChecked());
    }

    @Test
    public void storedRecordSelectsStatusWarningAndPreview() throws Exception {
        // contactid, isphoto, istheme, themepackage, themename, isuseandroid
        RecordDao.insertContacts(ctx, new String[]{"1", "1", "0", "", "pci", "0"});
        RecordDao.insertContacts(ctx, new String[]{"2", "0", "1", "com.example.gone", "Gone", "0"});

        // The two records above skip the photo flow. The first names theme pci; the second points
        // at a package that is not installed.
        MainSettingActivity alice = openContact(0);
        assertEquals("PIP Caller Screen is selected", text(alice, R.id.txt_themeStatus));
        assertEquals(View.GONE, alice.findViewById(R.id.ll_warning).getVisibility());
        alice.findViewById(R.id.ll_preview).performClick();
        next(alice, PCSPreviewActivity.class);
        assertEquals("Alice Walker", AppState.pcsContact.getName());
        assertEquals("+1 555-0101", AppState.pcsContact.getNumber());
        // For this record (theme name pci, contact id 1) the PIP files sit in the subfolder pci1.
        assertEquals(ImageUtils.getAppSubFilePath(ctx, "pci1", "blur.info"), AppState.pcsContact.getBlurPath());
        assertEquals(ImageUtils.getAppSubFilePath(ctx, "pci1", "shape.info"), AppState.pcsContact.getShapePath());

        MainSettingActivity bob = openContact(1);
        assertEquals("Gone is selected", text(bob, R.id.txt_themeStatus));
        // A theme whose package is not installed still shows its stored name, and the warning row
        // becomes visible.
        assertEquals(View.VISIBLE, bob.findViewById(R.id.ll_warning).getVisibility());
    }
}
