package com.syteto.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syteto.adapter.ThemeOnlineAdapter;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;

public class OnlineThemeFragment extends k {
    ListView themeList;

    Handler handler = new Handler();

    /**
     * Re-binds the adapter once, 10 s after a(). It skips the bind when h() returns null, and
     * removeCallbacks drops any duplicate posts still queued.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if(h() != null) {
                if (AppState.onlineThemes.size() > 0) {
                    themeList.setAdapter(new ThemeOnlineAdapter(h()));
                }
            }
            handler.removeCallbacks(loadRunnable);
        }
    };
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_online_theme, container, false);

        themeList = (ListView) rootView.findViewById(R.id.list_theme);

        // The delayed rebind is only scheduled when themes are already present at this point.
        if (AppState.onlineThemes.size() > 0) {
            themeList.setAdapter(new ThemeOnlineAdapter(h()));
            handler.postDelayed(loadRunnable, 10000);
        }

        return rootView;
    }

    public void refreshList() {
        if (AppState.onlineThemes.size() > 0) {
            themeList.setAdapter(new ThemeOnlineAdapter(h()));
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void q() {
        super.q();
        refreshList();
    }

    @Override
    public void s() {
        // Removes the pending rebind so it cannot run after s().
        handler.removeCallbacks(loadRunnable);
        super.s();
    }
}
