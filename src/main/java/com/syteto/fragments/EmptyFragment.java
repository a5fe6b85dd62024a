package com.syteto.fragments;

import android.os.Bundle;
import android.support.v4.a.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Returns null from a(), so this class never inflates or supplies a view of its own; it holds a
 * slot and nothing more.
 */
public class EmptyFragment extends k {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

}
