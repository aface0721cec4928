/*
 * Extends PageFragment and adds no members, relying wholly on inherited behavior.
 */
package com.prisavan.fragments;

public class MyClassFragment extends PageFragment {
}
