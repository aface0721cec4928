/*
 * Adds nothing to PageFragment, so its page text names this class and any arguments.
 */
package com.prisavan.fragments;

public class PublicClassFragment extends PageFragment {
}
