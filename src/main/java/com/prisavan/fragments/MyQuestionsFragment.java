/*
 * Its factory stores showBack in the argument bundle, so the inherited page text shows the class
 * name followed by that bundle.
 */
package com.prisavan.fragments;

import android.os.Bundle;

public class MyQuestionsFragment extends PageFragment {

    public static MyQuestionsFragment newInstance(boolean showBack) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBack", showBack);
        fragment.setArguments(args);
        return fragment;
    }
}
