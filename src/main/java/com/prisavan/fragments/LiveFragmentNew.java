/*
 * Extends PageFragment without adding or overriding anything; all behavior is inherited.
 */
package com.prisavan.fragments;

public class LiveFragmentNew extends PageFragment {
}
