/*
 * Shows a live class's description, passed in as the "details" argument.
 */
package com.prisavan.fragments;

import android.os.Bundle;

/** The description of a free live class. */
public class LiveDetailsPresentationFragment extends PageFragment {

    /**
     * This is needed so the framework can recreate the fragment from its saved arguments.
     */
    public LiveDetailsPresentationFragment() {
    }

    public LiveDetailsPresentationFragment(String details) {
        Bundle args = new Bundle();
        args.putString("details", details);
        setArguments(args);
    }

    @Override
    protected CharSequence getPageText() {
        return getArguments().getString("details");
    }
}
