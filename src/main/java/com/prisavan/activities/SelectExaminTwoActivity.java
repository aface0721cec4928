package com.prisavan.activities;

/** A screen that the code only opens; what it shows is not part of this project. */
public class SelectExaminTwoActivity extends BaseActivity {
}
