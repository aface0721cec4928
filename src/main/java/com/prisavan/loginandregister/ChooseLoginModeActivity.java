package com.prisavan.loginandregister;

import com.prisavan.activities.BaseActivity;

/** A screen that the code only opens; what it shows is not part of this project. */
public class ChooseLoginModeActivity extends BaseActivity {
}
