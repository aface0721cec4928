package com.prisavan.zhanshi.activity;

import com.prisavan.activities.BaseActivity;

/** A screen that the code only opens; what it shows is not part of this project. */
public class LiveChatRoomActivity extends BaseActivity {
}
