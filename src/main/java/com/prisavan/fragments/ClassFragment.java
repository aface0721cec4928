/*
 * Extends PageFragment and adds nothing; all its behavior is inherited.
 */
package com.prisavan.fragments;

public class ClassFragment extends PageFragment {
}
