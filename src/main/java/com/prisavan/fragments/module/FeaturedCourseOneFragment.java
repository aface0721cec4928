/*
 * Keeps every PageFragment behaviour; the page text is this class name and arguments.
 */
package com.prisavan.fragments.module;

import com.prisavan.fragments.PageFragment;

public class FeaturedCourseOneFragment extends PageFragment {
}
