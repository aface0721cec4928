/*
 * Extends PageFragment and defines nothing, so PageFragment supplies all behavior.
 */
package com.prisavan.fragments;

public class HomeVideoModuleFragment extends PageFragment {
}
