/*
 * Shows the device's contact groups in a single-column RecyclerView, beside two fixed entries,
 * ll_unknown and ll_withoutphoto. Each fixed entry is drawn from a frame image or a saved photo,
 * with markers read from GroupSetting records stored under the ids "-10" and "-100". onCreateView
 * binds every view and then calls loadGroups, which refills AppState.groups and ends in
 * loadThemeImages; it then calls setupBigAd and setupAds, and onResume repeats loadGroups. A click
 * on a fixed entry opens MainSettingActivity, either directly or after an interstitial whose close
 * handler opens it. A Runnable that reposts itself on handler swaps the large promo image to a
 * random entry of MainActivity.campaigns until onDestroy removes it.
 */
package com.syteto.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syteto.Activity.MainActivity;
import com.syteto.Activity.MainSettingActivity;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.GroupSetting;
import com.syteto.adapter.GroupListAdapter;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.data.model.ThemeItem;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;
import com.syteto.util.ResourceLists;

import java.util.Random;

public class GroupFragment extends Fragment implements View.OnClickListener {
    View rootView;
    AdPreferences adPreferences;
    /**
     * Created in setupAds on its ad branch only and null otherwise; onClick tests the same two
     * conditions before it reaches showInterstitial.
     */
    InterstitialAd interstitialAd;

    ImageView unknownPic, wpcPic, unknownPhoto, unknownTheme, wpcPhoto, wpcTheme, unknownWarning, wpcWarning;
    ImageView bigAdImage;
    RecyclerView groupList;
    GroupListAdapter groupAdapter;
    LinearLayout withoutPhotoLayout, unknownLayout;
    AppPreferences preferenceHelper;
    RelativeLayout mainLayout;
    Random random = new Random();
    /**
     * openSettings does nothing unless ignoreAd is 0, and onClick resets it to 0 on every click.
     * currentAdIndex is the campaign last picked by loadRandomAdImage, and it is the one the promo
     * click handler opens.
     */
    int ignoreAd = 0, currentAdIndex = 0;
    /**
     * Delay in milliseconds between rotation runs; it starts at 3000, and adRotateTask raises it
     * to 10000, after which nothing lowers it again.
     */
    int adDelay = 3000;
    int adCycles = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment, so adRotateTask runs on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * 0 for the ll_unknown entry and 1 for ll_withoutphoto; sent to MainSettingActivity as the
     * "position" extra.
     */
    int position;

    /**
     * Each run that finds campaigns counts a cycle and shows a new random image, and every run
     * reposts itself whether or not there were campaigns. Once startAdRotation posts it at 3000
     * ms, runs land at 3, 6, 9, 12 and 15 s; the fifth run sets the delay to 10000, so the next
     * one lands at 25 s and later runs follow 10 s apart.
     */
    final Runnable adRotateTask = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.campaigns.size() > 0) {
                adCycles++;
                if (adCycles == 5)
                    adDelay = 10000;
                loadRandomAdImage();
            }
            handler.postDelayed(this, adDelay);
        }
    };

    /**
     * Requests a fresh interstitial; interstitialAd must already exist, which the ad branch of
     * setupAds ensures.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Opens settings straight away when no interstitial is ready, so the click still leads
     * somewhere; when the ad does show, its onAdClosed opens settings instead.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded() && ImageUtils.isInstalledFromStore(getActivity())) {
            interstitialAd.show();
        } else
            openSettings();
    }

    /**
     * Loads the banner and prepares the interstitial when ImageUtils.isInstalledFromStore and the
     * revenue-ad preference both hold; otherwise it hides the banner and creates no interstitial.
     */
    private void setupAds() {
        AdPreferences adPreferences = AdPreferences.getInstance(getActivity());
        if (ImageUtils.isInstalledFromStore(getActivity()) && adPreferences.isRevenueAdEnabled()) {
            com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getActivity().getString(R.string.admob_interstitial_id));
            // When onAdClosed() fires, the next interstitial is requested before settings open, so a later
            // click can find one ready.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                    openSettings();
                }
            });
            loadInterstitial();
        } else {
            AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts MainSettingActivity with setting_type 2 and the position chosen in onClick.
     */
    private void openSettings() {
        if (ignoreAd == 0) {
            Intent intent = new Intent(getActivity(), MainSettingActivity.class);
            intent.putExtra("setting_type", 2);
            intent.putExtra("position", position);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Wires the large promo image and starts the rotation. A click logs the campaign through
     * MainActivity.tracker, then opens its package in the store app, falling back to the web store
     * page when no activity handles the market link.
     */
    private void setupBigAd() {
        bigAdImage = (ImageView) rootView.findViewById(R.id.img_ad_big);
        // open link when user clicks on an ad banner
        bigAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = MainActivity.campaigns.get(currentAdIndex).getAppId();
                MainActivity.tracker.trackClick(getResources().getString(R.string.las_app_id), appId, "Special");
                String appLink = MainActivity.campaigns.get(currentAdIndex).getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appLink)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appLink)));
                }
            }
        });

        startAdRotation();
    }

    /**
     * Picks a campaign in the range 0 to size minus 1 and downloads its image with Picasso.
     * random.nextInt throws when the size is 0, so callers must check that campaigns is non-empty,
     * as adRotateTask does. A failed download changes nothing, so the previous image stays in
     * place.
     */
    private void loadRandomAdImage() {
        currentAdIndex = random.nextInt(MainActivity.campaigns.size());
        String imageUrl = "http://images.example/APICall/GetImageData.aspx?ImageName=" + MainActivity.campaigns.get(currentAdIndex).getImageName() + "&Type=Special";
        // download image
        Picasso.with(getActivity()).load(imageUrl)
                .into(new Target() {
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        if (bitmap != null) {
                            bigAdImage.setImageBitmap(ImageUtils.scaleBitmapByFactor(bitmap, getActivity(), 1080));
                        }
                    }
                });
    }

    /**
     * Rebuilds the shared AppState.groups list from the Groups table, ordered by title, with a
     * member count for each group from ContactUtils.countContacts; it then binds the list and
     * refreshes the two fixed entries. groupList must already be bound, which onCreateView does
     * before calling this.
     */
    private void loadGroups() {
        if (AppState.groups.size() > 0) AppState.groups.clear();
        String[] projection = new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_TYPE, ContactsContract.Groups.ACCOUNT_NAME};

        Cursor groups = getActivity().getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, null, null, ContactsContract.Groups.TITLE);
        while (groups.moveToNext()) {
            String groupID = groups.getString(groups.getColumnIndex(ContactsContract.Groups._ID));
            String groupTitle = groups.getString(groups.getColumnIndex(ContactsContract.Groups.TITLE));
            String groupAccount = groups.getString(groups.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
            String groupAccountType = groups.getString(groups.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));

            ThemeItem theme = new ThemeItem();
            theme.setGroupId(groupID);
            theme.setTitle(groupTitle);
            theme.setAccountName(groupAccount);
            theme.setAccountType(groupAccountType);
            theme.setMemberCount(ContactUtils.countContacts(getActivity(), groupID));
            AppState.groups.add(theme);
        }
        groups.close();

        // Uses the same index rule as the contact list: up to five groups, any position is picked
        // and secondIndex is left alone; beyond that, the index comes from the first half and
        // secondIndex is 5 later, or 2 later. With 8 groups, an index of 3 gives a secondIndex of
        // 5, because 8 is not below 8.
        if (AppState.groups != null && AppState.groups.size() > 0) {
            if (AppState.groups.size() <= 5) {
                AppState.groupIndex = random.nextInt(AppState.groups.size());
            } else {
                AppState.groupIndex = random.nextInt(AppState.groups.size() / 2);
                if (AppState.groupIndex + 5 < AppState.groups.size()) {
                    AppState.secondIndex = AppState.groupIndex + 5;
                } else {
                    AppState.secondIndex = AppState.groupIndex + 2;
                }
            }
            groupAdapter = new GroupListAdapter(getActivity(), AppState.groups);
            groupList.setAdapter(groupAdapter);
        }

        loadThemeImages();
    }

    /**
     * Scales every image to the size of the mask drawable so both fixed entries match. Each entry
     * first gets a random frame from ResourceLists.groupFrames; a saved photo file replaces it
     * when one decodes, and the stored GroupSetting, if there is one, sets the photo, theme and
     * warning markers.
     */
    private void loadThemeImages() {
        // Load for Unknown group
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask);
        Bitmap outputBm = BitmapFactory.decodeResource(getActivity().getResources(), ResourceLists.groupFrames[random.nextInt(ResourceLists.groupFrames.length)]);
        outputBm = Bitmap.createScaledBitmap(outputBm, bitmap.getWidth(), bitmap.getHeight(), true);
        unknownPic.setImageBitmap(outputBm);

        // Load for WPC group
        outputBm = BitmapFactory.decodeResource(getActivity().getResources(), ResourceLists.groupFrames[random.nextInt(ResourceLists.groupFrames.length)]);
        outputBm = Bitmap.createScaledBitmap(outputBm, bitmap.getWidth(), bitmap.getHeight(), true);
        wpcPic.setImageBitmap(outputBm);

        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
        // the random frame shown; that null also triggers the photo-status reset below.
        outputBm = BitmapFactory.decodeFile(ImageUtils.getAppFilePath(getActivity(), "unknow.info"));
        if (outputBm != null) {
            outputBm = Bitmap.createScaledBitmap(outputBm, bitmap.getWidth(), bitmap.getHeight(), true);
            unknownPic.setImageBitmap(outputBm);
        }

        // Check if unknown group settings were saved or not
        if (RecordDao.isGroupExists(getActivity(), "-10")) {
            GroupSetting groupSetting = RecordDao.getGroup(getActivity(), "-10");
            // A stored photoStatus of "1" shows the photo marker. If the photo file no longer decodes,
            // the record is rewritten with "0" in that slot and the marker is hidden, so the stale
            // flag does not return.
            if (groupSetting.getPhotoStatus().equals("1")) {
                unknownPhoto.setVisibility(View.VISIBLE);
                // Check if file does not exists
                if (outputBm == null) {
                    // The fields go in the order id, photo status, theme status, theme package,
                    // theme name and group type; only the second one changes.
                    String[] values = new String[]{groupSetting.getGroupId(), "0", groupSetting.getThemeStatus(), groupSetting.getThemePackage(), groupSetting.getThemeName(), groupSetting.getGroupType()};
                    RecordDao.updateGroup(getActivity(), "-10", values);
                    unknownPhoto.setVisibility(View.INVISIBLE);
                }
            } else
                unknownPhoto.setVisibility(View.INVISIBLE);

            if (groupSetting.getThemeStatus().equals("1")) {
                unknownTheme.setVisibility(View.VISIBLE);
            } else
                unknownTheme.setVisibility(View.INVISIBLE);

            // The warning shows only when a non-empty theme package is not installed; an empty
            // package name counts as nothing to warn about.
            if (ContactUtils.isPackageInstalled(getActivity(), groupSetting.getThemePackage()) || groupSetting.getThemePackage().equals("")) {
                unknownWarning.setVisibility(View.INVISIBLE);
            } else
                unknownWarning.setVisibility(View.VISIBLE);
        } else {
            // Without a stored record, the warning marker keeps its layout state; only the photo
            // and theme markers are hidden.
            unknownPhoto.setVisibility(View.INVISIBLE);
            unknownTheme.setVisibility(View.INVISIBLE);
        }

        // The same steps run for the second fixed entry, using its own photo file and the record
        // stored under "-100".
        outputBm = BitmapFactory.decodeFile(ImageUtils.getAppFilePath(getActivity(), "pwc.info"));
        if (outputBm != null) {
            outputBm = Bitmap.createScaledBitmap(outputBm, bitmap.getWidth(), bitmap.getHeight(), true);
            wpcPic.setImageBitmap(outputBm);
        }

        // Check if wpc groups settings were saved or not
        if (RecordDao.isGroupExists(getActivity(), "-100")) {
            GroupSetting groupSetting = RecordDao.getGroup(getActivity(), "-100");
            if (groupSetting.getPhotoStatus().equals("1")) {
                wpcPhoto.setVisibility(View.VISIBLE);
                // Check if file does not exists
                if (outputBm == null) {
                    String[] values = new String[]{groupSetting.getGroupId(), "0", groupSetting.getThemeStatus(), groupSetting.getThemePackage(), groupSetting.getThemeName(), groupSetting.getGroupType()};
                    RecordDao.updateGroup(getActivity(), "-100", values);
                    wpcPhoto.setVisibility(View.INVISIBLE);
                }
            } else
                wpcPhoto.setVisibility(View.INVISIBLE);

            if (groupSetting.getThemeStatus().equals("1")) {
                wpcTheme.setVisibility(View.VISIBLE);
            } else
                wpcTheme.setVisibility(View.INVISIBLE);

            if (ContactUtils.isPackageInstalled(getActivity(), groupSetting.getThemePackage()) || groupSetting.getThemePackage().equals("")) {
                wpcWarning.setVisibility(View.INVISIBLE);
            } else
                wpcWarning.setVisibility(View.VISIBLE);
        } else {
            wpcPhoto.setVisibility(View.INVISIBLE);
            wpcTheme.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is bound before loadGroups, which fills groupList and the fixed-entry images
        // and markers; setupAds runs last and creates the interstitial that clicks use.
        rootView = inflater.inflate(R.layout.fragment_group, container, false);
        adPreferences = AdPreferences.getInstance(getActivity());
        preferenceHelper = AppPreferences.getInstance(getActivity());
        withoutPhotoLayout = (LinearLayout) rootView.findViewById(R.id.ll_withoutphoto);
        unknownLayout = (LinearLayout) rootView.findViewById(R.id.ll_unknown);

        withoutPhotoLayout.setOnClickListener(this);
        unknownLayout.setOnClickListener(this);

        groupList = (RecyclerView) rootView.findViewById(R.id.rv_groupList);
        // One span makes the grid a single column; with nested scrolling off, the list does not
        // dispatch nested scroll events to a scrolling parent.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        groupList.setLayoutManager(layoutManager);
        groupList.setNestedScrollingEnabled(false);

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_main);
        unknownPic = (ImageView) rootView.findViewById(R.id.group_unknow_pic);
        wpcPic = (ImageView) rootView.findViewById(R.id.group_wpc_pic);
        unknownPhoto = (ImageView) rootView.findViewById(R.id.img_unknow_photo);
        unknownTheme = (ImageView) rootView.findViewById(R.id.img_unknow_theme);
        wpcPhoto = (ImageView) rootView.findViewById(R.id.img_wpc_photo);
        wpcTheme = (ImageView) rootView.findViewById(R.id.img_wpc_theme);
        wpcWarning = (ImageView) rootView.findViewById(R.id.img_wpc_warning);
        unknownWarning = (ImageView) rootView.findViewById(R.id.img_unknow_warning);
        loadGroups();
        setupBigAd();
        setupAds();
        return rootView;
    }

    /**
     * Shows the promo container and schedules the first run after adDelay. When campaigns is null
     * or empty it does nothing, and the container keeps its layout state.
     */
    public void startAdRotation() {
        if (MainActivity.campaigns != null && MainActivity.campaigns.size() > 0) {
            rootView.findViewById(R.id.fl_ads).setVisibility(View.VISIBLE);
            // A new view restarts the rotation, so only one chain runs.
            handler.removeCallbacks(adRotateTask);
            handler.postDelayed(adRotateTask, adDelay);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_unknown:
                position = 0;
                ignoreAd = 0;
                // An interstitial is tried when the shared AppState.clickCount is 1 or a multiple
                // of 4, checked before the increment below: counts 0, 1, 4 and 8 qualify, while 2,
                // 3 and 5 do not. Both fixed entries share the one count.
                if (ImageUtils.isInstalledFromStore(getActivity()) && adPreferences.isRevenueAdEnabled() && (AppState.clickCount == 1 || AppState.clickCount % 4 == 0)) {
                    showInterstitial();
                } else {
                    openSettings();
                }
                AppState.clickCount++;
                break;

            case R.id.ll_withoutphoto:
                position = 1;
                ignoreAd = 0;
                // Follows the same branch as the ll_unknown case, with position 1.
                if (ImageUtils.isInstalledFromStore(getActivity()) && adPreferences.isRevenueAdEnabled() && (AppState.clickCount == 1 || AppState.clickCount % 4 == 0)) {
                    showInterstitial();
                } else {
                    openSettings();
                }
                AppState.clickCount++;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads groups and their markers each time onResume() runs, so settings saved elsewhere show
        // up.
        loadGroups();
    }

    @Override
    public void onDestroy() {
        // Removes the rotation so it cannot run after onDestroy().
        handler.removeCallbacks(adRotateTask);
        super.onDestroy();
    }
}
