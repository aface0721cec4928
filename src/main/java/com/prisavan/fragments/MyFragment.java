/*
 * Extends PageFragment with nothing of its own; all behavior is inherited.
 */
package com.prisavan.fragments;

public class MyFragment extends PageFragment {
}
