/*
 * Inherits PageFragment unchanged, so its page shows only its name and arguments.
 */
package com.prisavan.fragments.bktk_module;

import com.prisavan.fragments.PageFragment;

public class MyBKTKFragment extends PageFragment {
}
