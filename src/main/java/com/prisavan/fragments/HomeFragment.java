package com.prisavan.fragments;

import android.app.Activity;

import app.live.PrefsHelper;

public class HomeFragment extends PageFragment {

    /** Saves the reminder setting ("1" on, "0" off) as isOpenNoticeAuthority in the default preferences. */
    public void setNoticeAuthority(String open) {
        new PrefsHelper(getActivity(), null, Activity.MODE_PRIVATE).getEditor().putString("isOpenNoticeAuthority", open).apply();
    }
}
