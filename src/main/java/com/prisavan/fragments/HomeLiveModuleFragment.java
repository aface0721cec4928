/*
 * Extends PageFragment without adding or overriding any member at all.
 */
package com.prisavan.fragments;

public class HomeLiveModuleFragment extends PageFragment {
}
