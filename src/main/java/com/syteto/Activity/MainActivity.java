/*
 * Builds the main screen: a toolbar, and a two-page pager of contacts and groups tied to tab
 * headers. It also sets up a settings button and starts the caller-screen service on every
 * creation. Back does not finish the activity; it opens a full-screen exit dialog instead. The
 * public static offer, campaign and tracker fields live for the whole process and are reachable
 * from any class.
 */
package com.syteto.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ads.model.ClickTracker;
import com.ads.model.Offer;
import com.catalog.model.Campaign;
import com.syteto.Service.CallerScreenService;
import com.syteto.exit.ExitDialog;
import com.syteto.fragments.ContactFragment;
import com.syteto.fragments.GroupFragment;
import com.syteto.pipcallerid.R;

import java.util.ArrayList;

/**
 * The contacts and groups lists in tabs, with a way to the caller-ID setting.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Filled by the ads; nothing fills them here.
     */
    public static ArrayList<Offer> offers = new ArrayList<>();
    public static ArrayList<Campaign> campaigns = new ArrayList<>();
    public static ClickTracker tracker = new ClickTracker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        // This runs on every onCreate, so a recreated activity sends the start again. Calling
        // startService on a service that is already running only delivers another start command to
        // it.
        startService(new Intent(this, CallerScreenService.class));
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly here; whatever happens next is up to the
        // dialog.
        new ExitDialog(this, this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
    }

    /**
     * The pages are fixed: position 0 is ContactFragment and every other position is
     * GroupFragment. getItem builds a new fragment each time, but FragmentPagerAdapter keeps it by
     * position. So getItem runs once per page for as long as the fragment manager holds that
     * fragment.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new ContactFragment() : new GroupFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "CONTACTS" : "GROUPS";
        }
    }
}
