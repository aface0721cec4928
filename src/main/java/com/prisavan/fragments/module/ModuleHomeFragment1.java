/*
 * Nothing overridden: the inherited text view shows this class name and any arguments.
 */
package com.prisavan.fragments.module;

import com.prisavan.fragments.PageFragment;

public class ModuleHomeFragment1 extends PageFragment {
}
