package com.prisavan.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisavan.R;

/**
 * A page of the app whose content is not part of this project: a scrolling body (home_scrollview)
 * that names the page and what it was handed.
 */
public class PageFragment extends Fragment {

    public PageFragment() {
        super(R.layout.fragment_page);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.page_text)).setText(getPageText());
    }

    protected CharSequence getPageText() {
        return getClass().getSimpleName() + (getArguments() == null ? "" : " " + getArguments());
    }
}
