package com.prisavan.fragments;

/** The description of a free live class. */
public class LiveDetailsPresentationFragment extends PageFragment {

    private final String details;

    public LiveDetailsPresentationFragment(String details) {
        this.details = details;
    }

    @Override
    protected CharSequence getPageText() {
        return details;
    }
}
