/*
 * Shows the shared AppState.themes list through a ThemeInstallAdapter built with the themeType and
 * themeIndex passed to the constructor, binding it when the view is created and again on every
 * resume.
 */
package com.syteto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syteto.adapter.ThemeInstallAdapter;
import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;

public class InstalledThemeFragment extends Fragment {

    ListView themeList;
    /**
     * Passed unchanged to each ThemeInstallAdapter; the no-argument constructor leaves both at 0.
     */
    int themeType, themeIndex;

    public InstalledThemeFragment() {

    }

    public InstalledThemeFragment(int themeType, int themeIndex) {

        this.themeType = themeType;
        this.themeIndex = themeIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_install_theme, container, false);

        themeList = (ListView) rootView.findViewById(R.id.list_theme);

        if (AppState.themes.size() > 0)
            themeList.setAdapter(new ThemeInstallAdapter(getActivity(), themeType, themeIndex));

        return rootView;
    }

    /**
     * Needs themeList from onCreateView; with no themes, the current adapter stays in place.
     */
    public void refreshList() {
        if (AppState.themes.size() > 0) {
            themeList.setAdapter(new ThemeInstallAdapter(getActivity(), themeType, themeIndex));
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
}
