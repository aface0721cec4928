/*
 * A PageFragment with no changes; its page lists its name and arguments.
 */
package com.prisavan.fragments.module2;

import com.prisavan.fragments.PageFragment;

public class FeaturedCourseTowFragment extends PageFragment {
}
