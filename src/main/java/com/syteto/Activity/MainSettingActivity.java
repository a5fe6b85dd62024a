/*
 * Shows and edits the caller-screen settings for one target, chosen by the intent extras
 * setting_type and position: a contact in AppState.contacts (0), a group in AppState.groups (1),
 * or one of two special rows (2). Each onResume runs checkPermissions, and once storage access is
 * granted, updateView fills in the name, photo, theme status, warning and info banner, and sets
 * infoFileName, infoType and infoKey. A new photo goes through the gallery or camera, then
 * CropActivity, and comes back as request code 2; that path saves the image, resets the stored
 * theme to Default through RecordDao and unlocks theme selection. Previews go to
 * DCSPreviewActivity, PCSPreviewActivity or an installed theme package's ThemePreviewActivity,
 * chosen from the stored theme name.
 */
package com.syteto.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syteto.Activity.Preview.DCSPreviewActivity;
import com.syteto.Activity.Preview.PCSPreviewActivity;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.CallerSetting;
import com.syteto.Database.model.GroupSetting;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.util.ResourceLists;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

/**
 * The Class MainSettingActivity.
 */
public class MainSettingActivity extends Activity implements View.OnClickListener {

    /**
     * Selects the target kind: 0 means a contact, 1 a group, 2 a special row. It decides which
     * list position indexes and which RecordDao table is read and written.
     */
    int settingType;
    /**
     * For type 0 this indexes AppState.contacts and for type 1 AppState.groups. For type 2, 0 is
     * the unknown-contacts row and 1 is the without-photo row.
     */
    int position;
    TextView nameText;
    ImageView contactPhoto;
    RelativeLayout rootLayout;
    Random random = new Random();
    ImageView themeIcon;
    TextView themeStatusText, themeTitleText;
    /**
     * Set to true when updateView finds no photo for the target. While true, the theme button only
     * shows a toast. It is cleared when a photo is found or once a cropped photo has been saved.
     */
    boolean themeLocked = false;
    TextView infoText;
    /**
     * These three are set by updateView only for types 1 and 2, and onActivityResult reads them to
     * name the saved PNG and the group record. They stay empty until updateView has run. Example:
     * a group with id "7" gives "7.info", type "2" and key "7".
     */
    String infoFileName = "";
    String infoType = "", infoKey = "";
    CheckBox usedCheckBox;
    /**
     * Chooses between the gallery pick (request 1) and the camera capture (request 0) in
     * chooseImageSource.
     */
    boolean pickFromGallery = true;

    /**
     * Requests a banner only when the app came from the store and revenue ads are enabled.
     * Otherwise the ad view is set to GONE so it takes up no layout space.
     */
    private void loadAd() {
        AdPreferences preferences = AdPreferences.getInstance(MainSettingActivity.this);
        boolean adEnabled = ImageUtils.isInstalledFromStore(MainSettingActivity.this) && preferences.isRevenueAdEnabled();
        if (adEnabled) {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    /**
     * Passes name, number and photo through the shared static AppState.dcsContact. Only the is_ad
     * flag travels in the intent, so the static object must be filled before the activity starts.
     */
    private void openDefaultPreview(String name, String number, Bitmap bmp) {
        AppState.dcsContact.setName(name);
        AppState.dcsContact.setNumber(number);
        AppState.dcsContact.setPhoto(bmp);
        Intent mainIntent = new Intent(MainSettingActivity.this, DCSPreviewActivity.class);
        mainIntent.putExtra("is_ad", true);
        startActivity(mainIntent);
    }

    /**
     * Same hand-off as openDefaultPreview, but through AppState.pcsContact, and it carries the
     * paths of the blur and shape image files instead of a bitmap.
     */
    private void openPciPreview(String name, String number, String cimgPath, String nimgPath) {
        AppState.pcsContact.setName(name);
        AppState.pcsContact.setNumber(number);
        AppState.pcsContact.setBlurPath(cimgPath);
        AppState.pcsContact.setShapePath(nimgPath);
        Intent mainIntent = new Intent(MainSettingActivity.this, PCSPreviewActivity.class);
        mainIntent.putExtra("is_ad", true);
        startActivity(mainIntent);
    }

    /**
     * Called by checkPermissions on every resume and after a contact edit returns. It refreshes
     * the screen from AppState and RecordDao, and it must run before any photo result so that
     * infoFileName and infoKey are set.
     */
    private void updateView() {
        // The setting button is hidden in every branch. Group and special targets also hide the
        // ll_setting block.
        if (settingType == 1 || settingType == 2) {
            findViewById(R.id.btn_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_setting).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_setting).setVisibility(View.GONE);
        }
        if (settingType == 0) {
            nameText.setText(AppState.contacts.get(position).getName());
        } else if (settingType == 1) {
            nameText.setText(AppState.groups.get(position).getTitle());
        } else if (settingType == 2) {
            if (position == 0) {
                nameText.setText(getResources().getString(R.string.unknowcontacts));
            } else if (position == 1) {
                nameText.setText(getResources().getString(R.string.withoutphotocontact));
            }
        }
        // Maps special and group targets to their storage names. Position 0 gives "unknow.info"
        // with key "-10", and position 1 gives "pwc.info" with key "-100". A group uses its own id
        // for both the file and the key.
        if (settingType == 1 || settingType == 2) {
            if (settingType == 2 && position == 0) {
                infoFileName = "unknow.info";
                infoType = "0";
                infoKey = "-10";
            } else if (settingType == 2 && position == 1) {
                infoFileName = "pwc.info";
                infoType = "1";
                infoKey = "-100";
            } else if (settingType == 1) {
                infoFileName = AppState.groups.get(position).getGroupId() + ".info";
                infoType = "2";
                infoKey = AppState.groups.get(position).getGroupId();
            }
        }
        // A contact's photo comes from the contacts provider. A missing photo greys out the theme
        // row and sets themeLocked.
        if (settingType == 0) {
            Log.e("ContactId", AppState.contacts.get(position).getContactId());
            Bitmap bmp = ContactUtils.getContactPhoto(this, AppState.contacts.get(position).getContactId());
            if (bmp != null) {
                bmp = ImageUtils.scaleBitmapToScreen(bmp, MainSettingActivity.this, true);
                contactPhoto.setImageBitmap(bmp);
                themeIcon.setImageResource(R.drawable.icon_theme);
                themeTitleText.setTextColor(getResources().getColor(R.color.txt_dark));
                themeStatusText.setTextColor(getResources().getColor(R.color.txt_light));
                themeLocked = false;
            } else {
                themeIcon.setImageResource(R.drawable.icon_theme_disable);
                themeTitleText.setTextColor(getResources().getColor(R.color.blackLight));
                themeStatusText.setTextColor(getResources().getColor(R.color.blackLight));
                themeLocked = true;
            }
        } else if (settingType == 1 || settingType == 2) {
            // For groups and special rows, the photo is a file in the app's storage. decodeFile
            // returns null when that file is absent or cannot be decoded, which leads to the
            // locked branch.
            String imgFile = ImageUtils.getAppFilePath(MainSettingActivity.this, infoFileName);
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile);
            if (myBitmap != null) {
                myBitmap = ImageUtils.scaleBitmapToScreen(myBitmap, MainSettingActivity.this, true);
                contactPhoto.setImageBitmap(myBitmap);
                themeIcon.setImageResource(R.drawable.icon_theme);
                themeTitleText.setTextColor(getResources().getColor(R.color.txt_dark));
                themeStatusText.setTextColor(getResources().getColor(R.color.txt_light));
                themeLocked = false;
            } else {
                themeIcon.setImageResource(R.drawable.icon_theme_disable);
                themeTitleText.setTextColor(getResources().getColor(R.color.blackLight));
                themeStatusText.setTextColor(getResources().getColor(R.color.blackLight));
                themeLocked = true;
            }
        }
        // The status text and checkbox change only when a record exists; otherwise they keep
        // whatever they already showed. Theme name "Default" and "pci" get fixed labels, and any
        // other name is shown as it is. setChecked fires the checkbox listener when the state
        // changes, which writes the same value back.
        if (settingType == 0) {
            if (RecordDao.isContactExists(this, AppState.contacts.get(position).getContactId())) {
                CallerSetting setting = RecordDao.getContact(this, AppState.contacts.get(position).getContactId());
                if (setting.getUsedAndroid().equals("1")) {
                    usedCheckBox.setChecked(true);
                } else {
                    usedCheckBox.setChecked(false);
                }
                if (setting.getThemeName().equals("Default")) {
                    themeStatusText.setText("Default Caller Screen is selected");
                } else if (setting.getThemeName().equals("pci")) {
                    themeStatusText.setText("PIP Caller Screen is selected");
                } else {
                    themeStatusText.setText(setting.getThemeName() + " is selected");
                }
                // The missing-theme warning is hidden when the package is installed or the package
                // name is empty, so it appears only for a named package that is not on the device.
                if (ContactUtils.isPackageInstalled(this, setting.getThemePackage()) || setting.getThemePackage().equals("")) {
                    findViewById(R.id.ll_warning).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_warning).setVisibility(View.VISIBLE);
                }
            }
        } else if (settingType == 1 || settingType == 2) {
            // Group records are looked up by infoKey, so the special rows use "-10" and "-100" as
            // their group ids.
            if (RecordDao.isGroupExists(this, infoKey)) {
                GroupSetting setting = RecordDao.getGroup(this, infoKey);
                if (setting.getThemeName().equals("Default")) {
                    themeStatusText.setText("Default Caller Screen is selected");
                } else if (setting.getThemeName().equals("pci")) {
                    themeStatusText.setText("PIP Caller Screen is selected");
                } else {
                    themeStatusText.setText(setting.getThemeName() + " is selected");
                }
                if (ContactUtils.isPackageInstalled(this, setting.getThemePackage()) || setting.getThemePackage().equals("")) {
                    findViewById(R.id.ll_warning).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_warning).setVisibility(View.VISIBLE);
                }
            }
        }

        // The info banner is hidden only when the contact has both a stored record and a photo. In
        // every other case showInfoText receives the contact's group id, so it can describe the
        // group image that applies to the contact.
        if (settingType == 0) {
            String id = AppState.contacts.get(position).getContactId();
            String storedKey = ContactUtils.getContactGroupId(this, id);
            boolean contactExists = RecordDao.isContactExists(this, id);
            if (contactExists) {
                Bitmap bmp = ContactUtils.getContactPhoto(this, id);
                if (bmp != null) {
                    findViewById(R.id.ll_info).setVisibility(View.GONE);
                } else {
                    showInfoText(storedKey);
                }
            } else {
                showInfoText(storedKey);
            }
        }
    }

    /**
     * Picks the preview screen. A contact with a photo is shown by its stored theme, or the
     * default screen if it has no record. A contact without a photo falls through to its group's
     * preview. Groups and special rows always go to openThemePreview.
     */
    private void openPreview() {

        if (settingType == 0) {
            String id = AppState.contacts.get(position).getContactId();
            String storedKey = ContactUtils.getContactGroupId(this, id);
            boolean contactExists = RecordDao.isContactExists(this, id);
            if (contactExists) {
                CallerSetting setting = RecordDao.getContact(this, id);
                String callerType = setting.getThemeName();
                String pkgName = setting.getThemePackage();
                Bitmap bmp = ContactUtils.getContactPhoto(this, id);
                if (bmp != null) {
                    if (callerType.equals("Default")) {
                        openDefaultPreview(AppState.contacts.get(position).getName(), AppState.contacts.get(position).getNumber(), bmp);
                    } else if (callerType.equals("pci")) {
                        // PIP assets for a contact live in a subfolder named "pci" plus the
                        // contact id, in the files blur.info and shape.info.
                        String themeName = "pci" + AppState.contacts.get(position).getContactId();
                        String cimgPath = ImageUtils.getAppSubFilePath(MainSettingActivity.this, themeName, "blur.info");
                        String nimgPath = ImageUtils.getAppSubFilePath(MainSettingActivity.this, themeName, "shape.info");
                        openPciPreview(AppState.contacts.get(position).getName(), AppState.contacts.get(position).getNumber(), cimgPath, nimgPath);
                    } else {
                        // If the stored package is named but not installed, the default preview is
                        // shown. Otherwise pkgName + ".ThemePreviewActivity" is launched by
                        // explicit component, e.g. "com.example.theme" gives
                        // "com.example.theme.ThemePreviewActivity", with type "contact" and the
                        // contact id as cgid.
                        if (!ContactUtils.isPackageInstalled(this, pkgName) && !pkgName.equals("")) {
                            openDefaultPreview(AppState.contacts.get(position).getName(), AppState.contacts.get(position).getNumber(), bmp);
                        } else {
                            String className = pkgName + ".ThemePreviewActivity";
                            Intent i = new Intent();
                            i.putExtra("cgid", AppState.contacts.get(position).getContactId());
                            i.putExtra("name", AppState.contacts.get(position).getName());
                            i.putExtra("number", AppState.contacts.get(position).getNumber());
                            i.putExtra("type", "contact");
                            i.putExtra("is_ad", true);
                            i.setComponent(new ComponentName(pkgName, className));
                            startActivity(i);
                        }
                    }
                } else {
                    openThemePreview(storedKey, true);
                }
            } else {
                Bitmap bmp = ContactUtils.getContactPhoto(this, id);
                if (bmp != null) {
                    openDefaultPreview(AppState.contacts.get(position).getName(), AppState.contacts.get(position).getNumber(), bmp);
                } else {
                    openThemePreview(storedKey, true);
                }
            }
        } else {
            // Uses the same key mapping as updateView: a group's id, "-10" for position 0 or
            // "-100" for position 1. Any other type 2 position leaves the key empty, and
            // openThemePreview turns an empty key into "-100".
            String strKey = "";
            if (settingType == 1) {
                strKey = AppState.groups.get(position).getGroupId();
            } else if (settingType == 2 && position == 0) {
                strKey = "-10";
            } else if (settingType == 2 && position == 1) {
                strKey = "-100";
            }
            openThemePreview(strKey, false);
        }
    }

    /**
     * Picks one of ResourceLists.contactFrames at random and uses it as the photo when a group has
     * no stored image. nextInt(length) gives an index from 0 to length-1, and it throws if the
     * array is empty.
     */
    private Bitmap randomBitmap() {
        return BitmapFactory.decodeResource(getResources(), ResourceLists.contactFrames[random.nextInt(ResourceLists.contactFrames.length)]);
    }

    /**
     * On API 23 and up, updateView runs only when both read and write storage are granted, because
     * it decodes image files from storage. Older versions grant permissions at install time, so
     * the view is refreshed directly.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasReadStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasReadStoragePermission == PackageManager.PERMISSION_GRANTED && hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                updateView();
            } else {
                requestPermissions();
            }
        } else {
            updateView();
        }
    }

    /**
     * Requests the storage permissions. If the permission has been denied previously, a Snackbar will prompt the user to grant the permission, otherwise it is requested directly.
     */
    private void requestPermissions() {
        // Both branches use request code 3, which onRequestPermissionsResult matches. If a
        // rationale is due for either permission, an indefinite Snackbar waits for OK before
        // asking. Note that ResourceLists.permissions is the set that gets requested.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, ResourceLists.permissions, 3);
        } else {
            Snackbar.make(rootLayout, R.string.permission_contacts_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainSettingActivity.this, ResourceLists.permissions, 3);
                }
            }).show();
        }
    }

    /**
     * The gallery pick returns under code 1 through a chooser. The camera writes temp.jpg at the
     * external storage root and returns under code 0, where onActivityResult looks the file up by
     * that name.
     */
    private void chooseImageSource() {
        if (pickFromGallery) {
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Select File"), 1);
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(f));
            startActivityForResult(cameraIntent, 0);
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. managedQuery ties the cursor to the activity, so it is not closed here.
     */
    public String getPathFromUri(Uri imageUri, Activity activity) {

        String path;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(imageUri, projection, null, null,
                null);
        int column_index_data = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(column_index_data);
        return path;
    }

    /**
     * An empty key means the without-photo row ("-100"). The banner is made visible only when the
     * group record exists, its image decodes and a name is found. When the record exists but the
     * image is missing, the banner's visibility is left as it was.
     */
    public void showInfoText(String strKey) {
        if (strKey.equals("")) {
            strKey = "-100";
        }
        if (RecordDao.isGroupExists(MainSettingActivity.this, strKey)) {
            GroupSetting setting = RecordDao.getGroup(MainSettingActivity.this, strKey);
            String fName = "";
            // Group type "2" stores its image as key plus ".info" and type "1" uses pwc.info. Any
            // other type leaves fName empty, so the decode below fails.
            if (setting.getGroupType().equals("2")) {
                fName = strKey + ".info";
            } else if (setting.getGroupType().equals("1")) {
                fName = "pwc.info";
            }
            String imgFile = ImageUtils.getAppFilePath(MainSettingActivity.this, fName);
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile);
            if (myBitmap != null) {
                String name = "";
                if (strKey == "-100") {
                    name = getResources().getString(R.string.withoutphotocontact);
                } else {
                    name = ContactUtils.getGroupName(AppState.groups, strKey);
                }
                if (name != "") {
                    // The message is assembled from info_1, the name in bold, info_2, the name
                    // again and info_3, and Html.fromHtml renders it so the b tags take effect.
                    infoText.setText(Html.fromHtml(getResources().getString(R.string.info_1)
                            + " <b>" + name + "</b> "
                            + getResources().getString(R.string.info_2)
                            + " " + name + " "
                            + getResources().getString(R.string.info_3)));
                    findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
                }

            }
        } else {
            findViewById(R.id.ll_info).setVisibility(View.GONE);
        }
    }

    /**
     * Opens a group-level preview for key strKey; an empty key becomes "-100". With isContact true
     * it shows the current contact's name and number, so a contact without a photo previews with
     * the group's image. With isContact false it uses fixed sample text, and key "-10" uses the
     * unknowmsg string as the name.
     */
    public void openThemePreview(String strKey, boolean isContact) {
        if (strKey.equals("")) {
            strKey = "-100";
        }
        String contactName = "", contactNumber = "";
        if (isContact) {
            contactName = AppState.contacts.get(position).getName();
            contactNumber = AppState.contacts.get(position).getNumber();
        } else {
            if (strKey.equals("-10")) {
                contactName = getResources().getString(R.string.unknowmsg);
            } else {
                contactName = "Jone Cena";
            }
            contactNumber = "99000 XXXXX";
        }
        // Derives the image file and the PIP folder suffix from the group type: "2" gives key.info
        // and the key itself, "1" gives pwc.info and "pwc", "0" gives unknow.info and "unknow".
        // Example: key "7" of type "2" reads "7.info", and its PIP assets sit in folder "pci7".
        if (RecordDao.isGroupExists(this, strKey)) {
            GroupSetting setting = RecordDao.getGroup(this, strKey);
            String callerType = setting.getThemeName();
            String pkgName = setting.getThemePackage();
            String themeName, ttyp = "";
            if (setting.getGroupType().equals("2")) {
                themeName = strKey + ".info";
                ttyp = strKey;
            } else if (setting.getGroupType().equals("1")) {
                themeName = "pwc.info";
                ttyp = "pwc";
            } else if (setting.getGroupType().equals("0")) {
                themeName = "unknow.info";
                ttyp = "unknow";
            } else {
                // An unknown group type gets an empty file name, the decode returns null, and a
                // random frame is shown instead.
                themeName = "";
            }
            String imgFile = ImageUtils.getAppFilePath(MainSettingActivity.this, themeName);
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile);
            if (myBitmap != null) {
                if (callerType.equals("Default")) {
                    openDefaultPreview(contactName, contactNumber, myBitmap);
                } else if (callerType.equals("pci")) {
                    String themeName1 = "pci" + ttyp;
                    String cimgPath = ImageUtils.getAppSubFilePath(MainSettingActivity.this, themeName1, "blur.info");
                    String nimgPath = ImageUtils.getAppSubFilePath(MainSettingActivity.this, themeName1, "shape.info");
                    openPciPreview(contactName, contactNumber, cimgPath, nimgPath);
                } else {
                    // Same fallback as the contact path: a named package that is not installed
                    // gets the default preview. Otherwise the package's ThemePreviewActivity
                    // receives the group key as cgid and type "group".
                    if (!ContactUtils.isPackageInstalled(this, pkgName) && !pkgName.equals("")) {
                        openDefaultPreview(contactName, contactNumber, myBitmap);
                    } else {
                        String className = pkgName + ".ThemePreviewActivity";
                        Intent i = new Intent();
                        i.putExtra("cgid", strKey);
                        i.putExtra("name", contactName);
                        i.putExtra("number", contactNumber);
                        i.putExtra("type", "group");
                        i.setComponent(new ComponentName(pkgName, className));
                        startActivity(i);
                    }
                }
            } else {
                // The group record exists but has no stored image, so the default screen is shown
                // with a random frame.
                openDefaultPreview(contactName, contactNumber, randomBitmap());
            }

        } else {
            // With no record, keys "-100" and "-10" and every non-contact call show the default
            // screen with a random frame. A contact whose group has no record retries once with
            // "-100", and if that record is absent too, the retry takes this first branch.
            if (strKey == "-100" || strKey == "-10" || !isContact) {
                openDefaultPreview(contactName, contactNumber, randomBitmap());
            } else {
                // contact without own group setting: fall back to the "without photo" group
                openThemePreview("-100", true);
            }
        }
    }

    /**
     * Encodes the bitmap in memory as JPEG at quality 80. The resulting bytes are what gets
     * written into the contacts provider.
     */
    public byte[] compressToJpeg(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    /**
     * Only RESULT_OK results are handled. The request codes are 2002 for the contact edit, 0 for
     * the camera, 1 for the gallery and 2 for the crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Re-reads the edited contact's phone rows by contact id and copies the name, number,
            // lookup key and photo id into the same AppState entry. When there are several rows,
            // the last one read wins. updateView then shows the new values.
            if (requestCode == 2002) {
                Uri contactUri = CommonDataKinds.Phone.CONTENT_URI;
                String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
                String[] selectionArgs = {AppState.contacts.get(position).getContactId()};
                Cursor cursor = getContentResolver().query(contactUri, new String[]{
                        CommonDataKinds.Phone.DISPLAY_NAME,
                        "sort_key",
                        CommonDataKinds.Phone.LOOKUP_KEY,
                        CommonDataKinds.Phone.NUMBER,
                        CommonDataKinds.Phone.PHOTO_ID,
                        CommonDataKinds.Phone.CONTACT_ID,
                        CommonDataKinds.Phone.DATA1
                }, selection, selectionArgs, "sort_key");
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(cursor
                                .getColumnIndex("display_name"));
                        String number = cursor.getString(cursor
                                .getColumnIndex("data1"));
                        String contact_id = cursor.getString(cursor
                                .getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
                        String lookupKey = cursor.getString(cursor
                                .getColumnIndex("lookup"));
                        long photo_id = cursor.getLong(cursor
                                .getColumnIndex(CommonDataKinds.Phone.PHOTO_ID));
                        AppState.contacts.get(position).setName(name);
                        AppState.contacts.get(position).setNumber(number);
                        AppState.contacts.get(position).setLookupKey(lookupKey);
                        AppState.contacts.get(position).setPhotoId(photo_id);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                updateView();
            } else if (requestCode == 0) {
                // Searches the external storage root for the temp.jpg written by the camera. If it
                // is not found, f is still the directory and that path goes to CropActivity.
                // Exceptions, such as listFiles returning null, are printed, and no crop starts.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                try {
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    Intent cropIntent = new Intent(MainSettingActivity.this, CropActivity.class);
                    cropIntent.putExtra("path", f.getAbsolutePath());
                    startActivityForResult(cropIntent, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1) {
                // The gallery Uri is turned into a file path, because CropActivity is given a path
                // rather than a Uri.
                String path = getPathFromUri(data.getData(), MainSettingActivity.this);
                Intent cropIntent = new Intent(MainSettingActivity.this, CropActivity.class);
                cropIntent.putExtra("path", path);
                startActivityForResult(cropIntent, 2);
            } else if (requestCode == 2) {

                // The cropped image comes from PSIApplication.bitmap, not from the result intent,
                // and is scaled to a square of screen width, e.g. 1080 gives 1080x1080.
                int width = ImageUtils.getScreenWidth(this);
                PSIApplication application = (PSIApplication) MainSettingActivity.this.getApplication();
                Bitmap bitmap = Bitmap.createScaledBitmap(application.bitmap, width, width, true);

                // A contact's photo is written into the contacts provider through its raw contact
                // id. A group or special row saves a PNG under infoFileName, which updateView must
                // already have set.
                if (settingType == 0) {
                    ContactUtils.setContactPhoto(MainSettingActivity.this, Long.parseLong(AppState.contacts.get(position).getRawContactId()), compressToJpeg(bitmap));
                    contactPhoto.setImageBitmap(bitmap);
                } else if (settingType == 1 || settingType == 2) {
                    String imagePath = ImageUtils.getAppFilePath(MainSettingActivity.this, infoFileName);
                    ImageUtils.saveAsPng(bitmap, imagePath);
                    contactPhoto.setImageBitmap(bitmap);
                }
                if (settingType == 0) {
                    if (RecordDao.isContactExists(this, AppState.contacts.get(position).getContactId())) {
                        CallerSetting setting = RecordDao.getContact(this, AppState.contacts.get(position).getContactId());
                        // Setting a new photo resets the target to the Default screen, with theme
                        // status "0" and no package, whatever theme was chosen before.
                        setting.setPhotoStatus("1");
                        setting.setThemeStatus("0");
                        setting.setThemePackage("");
                        setting.setThemeName("Default");
                        // Array order is id, photo status, theme status, theme package, theme name,
                        // used flag. The group variants end with the group type instead of the
                        // used flag. The insert and update calls here and in the checkbox listener
                        // all build it in this order.
                        String[] arr1 = {setting.getContactId(), setting.getPhotoStatus(), setting.getThemeStatus()
                                , setting.getThemePackage(), setting.getThemeName(), setting.getUsedAndroid()};
                        RecordDao.updateContact(this, AppState.contacts.get(position).getContactId(), arr1);
                    } else {
                        // A contact with no record gets a new one whose used flag is taken from
                        // the checkbox's current state.
                        CallerSetting setting = new CallerSetting();
                        setting.setContactId(AppState.contacts.get(position).getContactId());
                        setting.setPhotoStatus("1");
                        setting.setThemeStatus("0");
                        setting.setThemePackage("");
                        setting.setThemeName("Default");
                        if (usedCheckBox.isChecked()) {
                            setting.setUsedAndroid("1");
                        } else {
                            setting.setUsedAndroid("0");
                        }
                        RecordDao.insertContacts(this, new String[]{
                                setting.getContactId(), setting.getPhotoStatus(), setting.getThemeStatus()
                                , setting.getThemePackage(), setting.getThemeName(), setting.getUsedAndroid()});
                    }
                } else if (settingType == 1 || settingType == 2) {
                    // Group records are keyed by infoKey. A new record takes infoType as its group
                    // type, e.g. "0" for the unknown-contacts row, and openThemePreview later uses
                    // that type to find the image file.
                    if (RecordDao.isGroupExists(this, infoKey)) {
                        GroupSetting setting = RecordDao.getGroup(this, infoKey);
                        setting.setPhotoStatus("1");
                        setting.setThemeStatus("0");
                        setting.setThemePackage("");
                        setting.setThemeName("Default");
                        String[] arr1 = {setting.getGroupId(), setting.getPhotoStatus(), setting.getThemeStatus()
                                , setting.getThemePackage(), setting.getThemeName(), setting.getGroupType()};
                        RecordDao.updateGroup(this, infoKey, arr1);
                    } else {
                        GroupSetting setting = new GroupSetting();
                        setting.setGroupId(infoKey);
                        setting.setPhotoStatus("1");
                        setting.setThemeStatus("0");
                        setting.setThemePackage("");
                        setting.setThemeName("Default");
                        setting.setGroupType(infoType);
                        RecordDao.insertGroups(this, new String[]{
                                setting.getGroupId(), setting.getPhotoStatus(), setting.getThemeStatus()
                                , setting.getThemePackage(), setting.getThemeName(), setting.getGroupType()});
                    }
                }
                // A photo now exists, so theme selection is unlocked here without running a full
                // updateView.
                if (themeLocked) {
                    themeIcon.setImageResource(R.drawable.icon_theme);
                    themeTitleText.setTextColor(getResources().getColor(R.color.txt_dark));
                    themeStatusText.setTextColor(getResources().getColor(R.color.txt_light));
                    themeLocked = false;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // The popup's edit action opens the system contact editor on the contact's lookup URI
            // under code 2002, whose result reloads the contact. Returning false leaves the click
            // marked as not consumed.
            case R.id.btn_setting:
                PopupMenu popupMenu = new PopupMenu(MainSettingActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_mainsetting, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_edit:
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + AppState.contacts.get(position).getLookupKey()));
                                startActivityForResult(intent, 2002);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
                break;
            case R.id.ll_preview:
                openPreview();
                break;
            // Starts the photo flow: the gallery, then the crop, then the save in onActivityResult
            // code 2.
            case R.id.ll_photo:
                pickFromGallery = true;
                chooseImageSource();
                break;
            // Theme selection needs a photo first. ThemeSelectionActivity receives the same
            // setting_type and position, so it edits the same target.
            case R.id.ll_theme:
                if (themeLocked) {
                    Toast.makeText(this, "For theme selaction, set photo to contact", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ThemeSelectionActivity.class);
                    intent.putExtra("setting_type", settingType);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The intent must carry the extras setting_type and position. No data is shown here; the first
     * updateView comes from onResume through checkPermissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsetting);

        settingType = getIntent().getExtras().getInt("setting_type");
        position = getIntent().getExtras().getInt("position");

        findViewById(R.id.btn_back).setOnClickListener(MainSettingActivity.this);
        findViewById(R.id.btn_setting).setOnClickListener(MainSettingActivity.this);
        findViewById(R.id.ll_preview).setOnClickListener(MainSettingActivity.this);
        findViewById(R.id.ll_photo).setOnClickListener(MainSettingActivity.this);
        findViewById(R.id.ll_theme).setOnClickListener(MainSettingActivity.this);
        findViewById(R.id.ll_setting).setOnClickListener(MainSettingActivity.this);

        nameText = (TextView) findViewById(R.id.txt_contact_name);
        contactPhoto = (ImageView) findViewById(R.id.img_contact_pic);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        themeIcon = (ImageView) findViewById(R.id.img_theme_icon);
        themeStatusText = (TextView) findViewById(R.id.txt_themeStatus);
        themeTitleText = (TextView) findViewById(R.id.txt_themetitle);
        infoText = (TextView) findViewById(R.id.txt_info);

        usedCheckBox = (CheckBox) findViewById(R.id.chkUsedAndroid);

        // Saves the used flag for the current contact whenever the checkbox changes, updating the
        // existing record or creating one. The array order matches the one documented in
        // onActivityResult.
        usedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (RecordDao.isContactExists(MainSettingActivity.this, AppState.contacts.get(position).getContactId())) {
                    CallerSetting setting = RecordDao.getContact(MainSettingActivity.this, AppState.contacts.get(position).getContactId());
                    if (isChecked) {
                        setting.setUsedAndroid("1");
                    } else {
                        setting.setUsedAndroid("0");
                    }
                    String[] arr1 = {setting.getContactId(), setting.getPhotoStatus(), setting.getThemeStatus()
                            , setting.getThemePackage(), setting.getThemeName(), setting.getUsedAndroid()};
                    RecordDao.updateContact(MainSettingActivity.this, AppState.contacts.get(position).getContactId(), arr1);
                } else {
                    // A record created from this listener has photo status "0", because no photo
                    // was set through this path.
                    CallerSetting setting = new CallerSetting();
                    setting.setContactId(AppState.contacts.get(position).getContactId());
                    setting.setPhotoStatus("0");
                    setting.setThemeStatus("0");
                    setting.setThemePackage("");
                    setting.setThemeName("Default");
                    if (isChecked) {
                        setting.setUsedAndroid("1");
                    } else {
                        setting.setUsedAndroid("0");
                    }
                    RecordDao.insertContacts(MainSettingActivity.this, new String[]{
                            setting.getContactId(), setting.getPhotoStatus(), setting.getThemeStatus()
                            , setting.getThemePackage(), setting.getThemeName(), setting.getUsedAndroid()});
                }
            }

        });
        // The ad is requested once per creation, not on each resume.
        loadAd();
    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 3 comes from requestPermissions. If everything is granted the screen is filled in;
        // a refusal closes the activity, because updateView cannot read the stored images without
        // storage access.
        if (requestCode == 3) {
            if (ImageUtils.allGranted(grantResults)) {
                Snackbar.make(rootLayout, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                updateView();
            } else {
                Snackbar.make(rootLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                finish();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs the permission check and refresh each time the activity becomes visible, so changes
     * made in theme selection, previews or the contact editor show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions();
    }
}
