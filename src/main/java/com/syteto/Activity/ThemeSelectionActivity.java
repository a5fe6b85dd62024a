/*
 * Shows a two-tab theme picker. One tab is for themes installed on the device, the other for
 * themes offered by a remote catalog that are not installed. Each time the screen resumes,
 * database records for uninstalled packages are deleted. Then the catalog event is taken from
 * AppState or downloaded, and syncInstalledThemes splits it: missing packages fill
 * AppState.onlineThemes, and installed ones get database records. loadThemeList then rebuilds
 * AppState.themes from the built-in list plus every database record, and the pager is rebuilt so
 * new fragments are made after the lists change.
 */
package com.syteto.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.catalog.api.ThemeDownloader;
import com.catalog.model.Campaign;
import com.catalog.model.Event;
import com.catalog.model.Offer;
import com.catalog.model.ProductInfo;
import com.catalog.model.RemoteTheme;
import com.syteto.Database.RecordDao;
import com.syteto.Database.model.ContactRecord;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.data.ThemePreferences;
import com.syteto.data.model.CallerInfo;
import com.syteto.data.model.ShapeItem;
import com.syteto.fragments.EmptyFragment;
import com.syteto.fragments.InstalledThemeFragment;
import com.syteto.fragments.OnlineThemeFragment;
import com.syteto.pipcallerid.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeSelectionActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    InstalledThemeFragment installFragment;
    OnlineThemeFragment onlineFragment;
    EmptyFragment themeListFragment;
    /**
     * Read from the launching intent and passed to the installed-theme fragment.
     */
    int settingType;
    int selectedPosition;


    /**
     * Created again on every resume by fetchRemoteThemes. Its listener only acts on onEvent.
     */
    ThemeDownloader downloader;

    /**
     * Each call replaces the pager's adapter with new fragment instances, adding two tabs in
     * order: INSTALL at 0 and ONLINE at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        installFragment = new InstalledThemeFragment(settingType, selectedPosition);
        themeListFragment = new EmptyFragment();
        onlineFragment = new OnlineThemeFragment();
        ThemeSelectionActivity.TabPagerAdapter adapter = new ThemeSelectionActivity.TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(installFragment, "INSTALL");
        adapter.addFragment(onlineFragment, "ONLINE");
        viewPager.setAdapter(adapter);
    }

    /**
     * Splits the catalog's themes by whether their package is installed. onlineSync is true only
     * when the event was just downloaded, and only then may existing records be updated.
     */
    private void syncInstalledThemes(boolean onlineSync) {

        // Cleared first so that repeated syncs on each resume do not pile up duplicate entries.
        AppState.onlineThemes.clear();

        for (RemoteTheme remoteTheme : AppState.themeEvent.getThemes()) {

            //themes that are not installed go to the online list
            if (!ContactUtils.isPackageInstalled(this, remoteTheme.getPackageName())) {

                CallerInfo callerInfo = new CallerInfo();
                callerInfo.setName(remoteTheme.getName());
                callerInfo.setPackageName(remoteTheme.getPackageName());
                callerInfo.setId(remoteTheme.getId());
                callerInfo.setDescription(remoteTheme.getDescription());
                callerInfo.setIconUrl(remoteTheme.getIconUrl());
                callerInfo.setBannerUrl(remoteTheme.getBannerUrl());
                callerInfo.setVersion(remoteTheme.getVersion());
                callerInfo.setLikes(remoteTheme.getLikes());

                // The online tab's entries are built from catalog fields only. Nothing is written
                // to the database for them.
                AppState.onlineThemes.add(callerInfo);
            } else {
                // Field order: name, package, appid, islike, isfavourite, likecount. New records
                // start with islike and isfavourite "0" and the catalog's like count.
                String rData[] = {remoteTheme.getName(), remoteTheme.getPackageName(), remoteTheme.getId(), "0", "0", remoteTheme.getLikes()};
                // Keyed by the catalog id, so a theme already recorded is never inserted twice.
                if (!RecordDao.isThemeExists(this, remoteTheme.getId())) {
                    RecordDao.insertThemes(this, rData);
                } else {
                    // Only a fresh download updates records. In the update, islike and isfavourite
                    // are kept and only the like count takes the remote value.
                    if (onlineSync) {
                        ContactRecord record = RecordDao.getTheme(this, remoteTheme.getId());
                        // The stored count is compared as text. For example, a stored 12 against a
                        // remote "15" differs, so the record is rewritten with 15.
                        if (!String.valueOf(record.getLikeCount()).equals(remoteTheme.getLikes())) {

                            String uData[] = {record.getName(), record.getPackageName(), record.getAppId(), record.getLikeStatus(), record.getFavouriteStatus(), remoteTheme.getLikes()};

                            RecordDao.updateTheme(this, remoteTheme.getId(), uData);
                        }
                    }

                }
            }
        }

        // loadThemeList below rebuilds the pager again once AppState.themes is refreshed.
        setupViewPager(viewPager);
        loadThemeList();

    }

    /**
     * Sets up the download listener, then uses the cached catalog event if one exists or starts a
     * download.
     */
    private void fetchRemoteThemes() {

        downloader = new ThemeDownloader(this, new ThemeDownloader.ThemeDownloadListener() {
            @Override
            public void onError(String product, String e) {

            }

            @Override
            public void onGroup(String gi) {

            }

            @Override
            public void onEvent(String event, Event ev, String eName) {
                // A null event leaves the online list as it was and only refreshes the installed
                // list from the database.
                if (ev != null) {
                    AppState.themesLoaded = true;
                    AppState.themeEvent = ev;
                    syncInstalledThemes(true);

                } else
                    loadThemeList();
            }

            @Override
            public void onOffers(String product, ArrayList<Offer> offers) {

            }

            @Override
            public void onCampaigns(String record, ArrayList<Campaign> record1, String lastUpdated) {

            }

            @Override
            public void onStatus(boolean state) {

            }

            @Override
            public void onProducts(String product, ArrayList<ProductInfo> info) {

            }
        });

        // With a cached event nothing is downloaded and onlineSync is false, so new installs get
        // records but like counts are not refreshed. Otherwise onEvent runs the sync after
        // fetchGroup completes.
        if (AppState.themeEvent != null && AppState.themesLoaded) {
            syncInstalledThemes(false);
        } else
            downloader.fetchGroup(getResources().getString(R.string.las_group_id));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        // The launching intent must carry extras, or getExtras returns null and this throws.
        // Missing keys read as 0.
        settingType = getIntent().getExtras().getInt("setting_type");
        selectedPosition = getIntent().getExtras().getInt("position");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("Select Theme");

        // Fills the built-in list only once, when it is still empty.
        if (AppState.themes.size() == 0)
            com.syteto.data.AppState.initThemeList(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stale records are deleted before the fetch, so the lists built afterwards show only
        // packages still on the device.
        removeUninstalledThemes();
        fetchRemoteThemes();

    }

    /**
     * Rebuilds AppState.themes and the pager. initThemeList runs first, so built-in entries come
     * before those from the database.
     */
    private void loadThemeList() {
        //theme list
        com.syteto.data.AppState.themes.clear();
        com.syteto.data.AppState.initThemeList(this);
        for (ContactRecord record : RecordDao.getAllThemes(this)) {
            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setName(record.getName());
            shapeItem.setPackageName(record.getPackageName());
            shapeItem.setThemeId(record.getAppId());
            shapeItem.setCategory("2");
            shapeItem.setLikeStatus(record.getLikeStatus());
            shapeItem.setLikeCount(record.getLikeCount());
            // Both the preview and the description are read from the theme's own package by
            // resource name.
            Bitmap preview = ThemePreferences.getDrawable(record.getPackageName(), "theme_bg", this);
            // a package without "theme_bg" shows the loading picture, as online themes do
            shapeItem.setPreview(preview != null ? preview : BitmapFactory.decodeResource(getResources(), R.drawable.theme_img_loading_bg));
            shapeItem.setDescription(ThemePreferences.getString(record.getPackageName(), "desc", this));
            com.syteto.data.AppState.themes.add(shapeItem);

        }


        setupViewPager(viewPager);


    }

    /**
     * Deletes the database record of every theme whose package is no longer installed, matched by
     * package name and deleted by app id.
     */
    private void removeUninstalledThemes() {

        for (ContactRecord record : RecordDao.getAllThemes(this)) {
            if (!ContactUtils.isPackageInstalled(this, record.getPackageName())) {
                RecordDao.deleteTheme(this, record.getAppId());
            }
        }
    }


    /**
     * Pager adapter that keeps fragments and tab titles in two parallel lists.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            // Both lists grow together, so index i gives the fragment and its title for tab i.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


}
