package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Stand-in for the GrowingIO analytics SDK's automatic event hooks, which can't be had here. The
 * app calls them beside its own clicks, toasts, dialogs and page changes; they record nothing.
 */
public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void lambdaOnClick(View view) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onFragmentTransactionReplace(FragmentTransaction transaction, int containerId, Fragment fragment,
                                                    FragmentTransaction result) {
    }
}
