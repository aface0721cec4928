/*
 * Inherits the whole page from PageFragment, which prints this class name and arguments.
 */
package com.prisavan.fragments.module2;

import com.prisavan.fragments.PageFragment;

public class StudyFragment extends PageFragment {
}
