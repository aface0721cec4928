/*
 * Extends PageFragment without adding or overriding anything, so all behavior is inherited.
 */
package com.prisavan.fragments;

public class BkktMyFragment extends PageFragment {
}
