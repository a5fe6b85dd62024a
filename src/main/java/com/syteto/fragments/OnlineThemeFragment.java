/*
 * Lists AppState.onlineThemes through ThemeOnlineAdapter. It binds the adapter when the view is
 * created, again on every resume, and once more 10 s after creation through loadRunnable, which
 * onDestroy cancels.
 */
package com.syteto.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syteto.adapter.ThemeOnlineAdapter;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;

public class OnlineThemeFragment extends Fragment {
    ListView themeList;

    /**
     * Runs loadRunnable on the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler();

    /**
     * Re-binds the adapter once, 10 s after onCreateView(). It skips the bind when getActivity() returns null, and
     * removeCallbacks drops any duplicate posts still queued.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if(getActivity() != null) {
                if (AppState.onlineThemes.size() > 0) {
                    themeList.setAdapter(new ThemeOnlineAdapter(getActivity()));
                }
            }
            handler.removeCallbacks(loadRunnable);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_online_theme, container, false);

        themeList = (ListView) rootView.findViewById(R.id.list_theme);

        if (AppState.onlineThemes.size() > 0) {
            themeList.setAdapter(new ThemeOnlineAdapter(getActivity()));
            // The delayed rebind is scheduled only when themes existed at creation; with none,
            // only onResume can fill the list later.
            handler.postDelayed(loadRunnable, 10000);
        }

        return rootView;
    }

    /**
     * Needs themeList from onCreateView; an empty list keeps whatever adapter is already set.
     */
    public void refreshList() {
        if (AppState.onlineThemes.size() > 0) {
            themeList.setAdapter(new ThemeOnlineAdapter(getActivity()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onDestroy() {
        // Removes the pending rebind so it cannot run after onDestroy().
        handler.removeCallbacks(loadRunnable);
        super.onDestroy();
    }
}
