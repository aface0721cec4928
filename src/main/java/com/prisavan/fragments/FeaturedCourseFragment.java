/*
 * Extends PageFragment with no members of its own, inheriting everything.
 */
package com.prisavan.fragments;

public class FeaturedCourseFragment extends PageFragment {
}
