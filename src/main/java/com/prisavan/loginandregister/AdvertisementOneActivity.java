/*
 * Shows a launch advertisement screen, then forwards once to a screen chosen by the launching
 * intent. getIntentData reads the intent's "act" and "banner" extras and the stored preferences,
 * which set the target screen and the ad list. initView then fills a looping ViewPager with dot
 * indicators, starts a skip countdown and chooses between the branded and default ad views. The
 * countdown handler, the skip button, ad clicks, onResume and empty-data paths all end in
 * jumpToNext, which the jumped flag lets start the next screen only once. A separate main-looper
 * handler advances the carousel every two seconds and holds while the pager is touched.
 */
package com.prisavan.loginandregister;

import adapter.AdPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.live.JumpHandler;
import app.live.PrefsHelper;
import app.live.ViewClickListener;

import converter.BannerConverter;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.RootAdsViewPager;
import com.google.gson.Gson;

import java.util.Calendar;

public class AdvertisementOneActivity extends BaseActivity {

    /**
     * 倒计时
     */
    private TextView jump;
    /**
     * 自动消失
     */
    private boolean autoJump = true;
    /**
     * 默认跳转指定页面
     */
    private Activity nextActivity;
    /**
     * Parsed from the "homeSelectCourse" extra when the target is the main screen, and passed on
     * as JSON by jumpToNext.
     */
    private HomeSelectCourse mhomeSelectCourse;
    private LinearLayout indicatorLayout;
    /**
     * 默认广告内容
     */
    private View ad;
    /**
     * 火控广告
     */
    private View ad_firecontrol;
    private Context context;
    private ADMData adData = null;
    /**
     * Seconds shown on the skip button; the mHandler tick lowers it once per second.
     */
    private int countdown = 5;
    private TextView titletv;
    private TextView contenttv;
    /**
     * Default preference store; holds login state, the rotating boot-ad index and the stored
     * category JSON.
     */
    private PrefsHelper prefs;
    private PrefsHelper.PrefsEditor editor;
    /**
     * App默认科目id
     */
    private String categoryId = "";
    /**
     * Read from "login_state"; when false, clicking an ad only moves on to the next screen and
     * runs no ad action.
     */
    private boolean isLogin = false;
    private RootAdsViewPager adPager;
    private AdPagerAdapter adsAdapter;
    /**
     * Set by the pager's touch listener and read by adResumeTask to hold the carousel while a
     * finger is down.
     */
    private boolean isTouching = false;
    private Handler mAdPagerHandler = null;
    /**
     * Index of the ad to show when boot ads rotate one per launch; it is persisted under
     * "CurBootAdPosition".
     */
    private int bootAdPosition;

    // 页面点击监听
    private ViewClickListener viewClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.id_jump://点击跳过
                    // The skip event is logged with the first ad's id, whichever page is visible.
                    MainActivity.recordAdEvent(adData.getList().get(0).getId(), "3", "", context, getClass().getSimpleName());
                    autoJump = false;
                    jumpToNext();
                    break;
            }
        }
    };

    /**
     * 自动关闭广告页
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1001, sent by showCountdown, is handled; other codes are ignored.
            switch (msg.what) {
                case 1001:
                    // Each tick re-posts itself through showCountdown until the count reaches 1.
                    // Starting from 5, the page leaves after about five one-second ticks. Once
                    // autoJump is false, this branch neither jumps nor re-posts, so the
                    // countdown stops.
                    if (countdown == 1) {
                        if (autoJump) {
                            jumpToNext();
                        }
                    } else {
                        countdown--;
                        showCountdown();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        // mContext comes from BaseActivity and must already be set here, since initView and the
        // listeners use it.
        this.context = mContext;
        initView();
    }

    private void initView() {
        prefs = new PrefsHelper(mContext, null, Activity.MODE_PRIVATE);
        isLogin = prefs.getBoolean("login_state", false);
        // Read before getIntentData runs, because the rotation step there uses and advances this
        // index.
        bootAdPosition=prefs.getInt("CurBootAdPosition",0);
        editor = prefs.getEditor();
        adsAdapter = new AdPagerAdapter();
        indicatorLayout = findViewById(R.id.root_ad_pager_indicator);
        adPager = findViewById(R.id.root_ad_pager);
        // Runs after the pager, indicator layout and editor exist, since the rotation branch
        // writes to all three.
        getIntentData();
        if (App.showBootAd) {
            if (adData != null && adData.getList().size() > 0) {
                // Marks app-wide that the boot ad is on screen; this page does not clear the flag.
                App.bootAdShowing = true;
                adPager.setAdapter(adsAdapter);
                adsAdapter.setData(adData.getList());
                //指示器
                addIndicatorDots();
                if (adData != null && adData.getList().size() > 1) {
                    // 从中间位置开始，以便可以向两边无限滑动
                    for (int i = Integer.MAX_VALUE / 2; i > adData.getList().size(); --i) {
                        if (i % adData.getList().size() == 0) {
                            //默认指向第一页
                            adPager.setCurrentItem(i);
                            break;
                        }
                    }
                } else {
                    adPager.setCurrentItem(0);
                }
            } else {
                // 数据为空，按照原有方式跳转
                jumpToNext();
            }
        } else {
            // 按原有方式跳转
            jumpToNext();
        }
        adPager.setOnRootAdsPagerItemClickListener(new RootAdsViewPager.OnAdPagerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter sees the large looping positions, so the modulo maps them back to a
                // list index; for 3 ads, position 1073741824 gives 1.
                int viewPosition = position % adData.getList().size();
                // Clearing autoJump stops the countdown from leaving, so onResume does the jump
                // when the user returns from the ad's target.
                autoJump = false;
                if (!isLogin) {
                    //未登录，直接跳转
                    jumpToNext();
                } else {
                    if (adData != null && adData.getList().size() > 0) {
                        ADMData.ListBean listBean = adData.getList().get(viewPosition);
                        if (listBean != null) {
                            // Event type "2" logs the ad click, while the skip button logs "3".
                            MainActivity.recordAdEvent(listBean.getId(), "2", "", context, getClass().getSimpleName());
                            ViewPagerBanner viewPagerBanner = BannerConverter.convert(listBean);
                            JumpParam jumpParam = new JumpParam(viewPagerBanner);
                            // JumpHandler runs on a new background thread, so this method returns
                            // before that navigation finishes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JumpHandler.getInstance().jump(mContext, jumpParam);
                                }
                            }).start();
                            // For page id "16" this screen moves on immediately, without waiting
                            // for onResume.
                            if (TextUtils.equals(jumpParam.getPageId(), "16")) {
                                jumpToNext();
                            }
                        }
                    }
                }
            }
        });
        adPager.setOnRootAdsViewPagerTouchListener(new RootAdsViewPager.OnAdTouchListener() {
            @Override
            public void onTouch(boolean isTouch) {
                isTouching = isTouch;
            }
        });
        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Falls back to dot 0 when the list is empty, which avoids a division by zero in
                // the modulo.
                int viewPosition = 0;
                if (adData.getList().size() != 0) {
                    viewPosition = position % adData.getList().size();
                }
                updateIndicator(viewPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 广告
        ad = findViewById(R.id.default_ad);
        ad_firecontrol = findViewById(R.id.bkw_firecontrol_ad);
        jump = findViewById(R.id.id_jump);
        jump.setOnClickListener(viewClickListener);
        titletv = findViewById(R.id.id_tv_title);
        contenttv = findViewById(R.id.id_tv_content);
        // Posts the first tick one second out; each tick re-posts itself through showCountdown.
        showCountdown(); // 开始倒计时
        if (showBrandedAd()) {
            ad.setVisibility(View.GONE);
            ad_firecontrol.setVisibility(View.VISIBLE);
        } else {
            ad_firecontrol.setVisibility(View.GONE);
            ad.setVisibility(View.VISIBLE);
        }
    }

    // 当前包名在列表中时显示品牌广告
    private boolean showBrandedAd() {
        // The switched value is a fixed string that equals one of the cases, so this method
        // returns true and fills the branded title and content.
        switch ("com.cloudquestionbank_junioraccountant") {
            case "cn.yutk_fire":
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_registaccountant":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_futures":
            case "cn.bkw_account_sub":
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_cpa":
            case "cn.bkw_securities":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_fire_control":
            case "cn.bkw_Junior_accountant":
            case "com.tfking_bank":
            case "com.tfking_bankrecruit":
            case "com.tfking_erjian":
            case "com.tfking_fund":
            case "com.tfking_futures":
            case "com.tfking_health":
            case "com.tfking_institute":
            case "com.tfking_junioraccountant":
            case "com.tfking_maccounting":
            case "com.tfking_meconomist":
            case "com.tfking_securities":
            case "com.tfking_teacher":
            case "com.prisavan_registaccountanttfw":
                // The content line starts with the current calendar year from the device clock.
                String content = Calendar.getInstance().get(Calendar.YEAR) + getResources().getString(R.string.advertisement_content);
                String title = getResources().getString(R.string.advertisement_title);
                titletv.setText(title);
                contenttv.setText(content);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoJump is false only after a skip or an ad click, so returning to this screen then
        // moves straight on.
        if (!autoJump) {
            jumpToNext();
        }
    }

    //获取传值
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String act = intent.getStringExtra("act");
            // The target screen depends on "act"; for any other value nextActivity stays null.
            switch (act) {
                case "main":
                    nextActivity = new MainActivity();
                    if (intent.getStringExtra("homeSelectCourse") != null && !intent.getStringExtra("homeSelectCourse").isEmpty()) {
                        mhomeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
                    }
                    break;
                case "login":
                    nextActivity = new ChooseLoginModeActivity();
                    break;
                case "selectExamin":
                    nextActivity = new SelectExaminActivity();
                    if ("com.bkquestionbank".equals("com.cloudquestionbank_junioraccountant")) {
                        nextActivity = new SelectExaminTwoActivity();
                    }
                    break;
                case "selectSubject":
                    nextActivity = new SelectSubjectActivity();
                    break;
            }

        }
        if (intent != null) {
            String banner = intent.getStringExtra("banner");
            // The "banner" extra is a JSON ADMData; a null or empty list makes the page leave at
            // once, before any ad is shown.
            adData = new Gson().fromJson(banner, ADMData.class);
            if (adData != null && adData.getList().size() != 0) {
                // In rotation mode one ad is kept per launch. With 3 ads and a stored index of 3,
                // the index resets to 0, ad 0 is shown and 1 is saved for the next launch.
                if (MainActivity.isRotateBootAd() && adData.getList() != null && adData.getList().size() > 0) {
                    // 每次启动只轮流展示一条广告
                    if (bootAdPosition > adData.getList().size() - 1) {
                        bootAdPosition = 0;
                    }
                    ADMData.ListBean currentADBean = adData.getList().get(bootAdPosition);
                    adData.getList().clear();
                    adData.getList().add(currentADBean);
                    bootAdPosition++;
                    editor.putInt("CurBootAdPosition", bootAdPosition);
                    editor.apply();
                    // A single rotated ad needs no dots or swiping, so the indicator is hidden and
                    // paging is turned off.
                    indicatorLayout.setVisibility(View.GONE);
                    if (adData.getList().size() == 1) {
                        adPager.setNoScroll(true);
                    }
                }
            } else {
                jumpToNext();
            }
        }
        // Per-user preferences are keyed by "user_" plus the uid; the user's default course takes
        // priority over the first course of the stored category when setting categoryId.
        PrefsHelper userPrefs = new PrefsHelper(mContext, "user_" + App.getUser(mContext).getUid(), Activity.MODE_PRIVATE);
        String defCourse = userPrefs.getString("default_course", "");
        String categoryJson = prefs.getString("App_category", null);
        HomeSelectCourse category = null;
        if (!TextUtils.isEmpty(categoryJson)) {
            category = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
        }
        if (!TextUtils.isEmpty(defCourse)) {
            HomeSelectCourse.CourseListBean courseListBean = new Gson().fromJson(defCourse, HomeSelectCourse.CourseListBean.class);
            categoryId = courseListBean.getId();
        } else if (category != null && category.getCourseList() != null && category.getCourseList().size() > 0) {
            categoryId = category.getCourseList().get(0).getId();
        }
    }

    /**
     * Guards jumpToNext, which can be reached from getIntentData, initView, the countdown, the
     * skip button, ad clicks and onResume.
     */
    private boolean jumped = false;

    /**
     * 跳转
     */
    private void jumpToNext() {
        // A second call returns here, so the next screen starts only once and finish() runs only
        // once.
        if (jumped) {
            return;
        }
        // nextActivity is used only for its class to build the intent.
        Intent intent = new Intent(this, nextActivity.getClass());
        //跳转传值
        if (mhomeSelectCourse != null) {
            // Passes the course on in the same JSON form it was received in.
            intent.putExtra("homeSelectCourse", new Gson().toJson(mhomeSelectCourse));
        }
        jumped = true;
        this.startActivity(intent);
        finish();
    }

    /**
     * Updates the label and schedules the next tick; after onDestroy sets mHandler to null, no
     * more ticks are posted.
     */
    private void showCountdown() {
        String text = "跳过" + countdown + "s";
        jump.setText(text);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(1001, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user can leave this screen only by skip, timeout or an ad
        // click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so no jump fires after destruction, then drops the handler so
        // showCountdown posts nothing.
        if (mHandler != null) {
            mHandler.removeMessages(1001);
            mHandler = null;
        }
    }

    private Runnable adResumeTask = new Runnable() {
        @Override
        public void run() {
            // 正在触摸广告，不切换
            if (isTouching) {
                // While touched, the task only re-checks every two seconds and keeps the page
                // where it is.
                mAdPagerHandler.postDelayed(this, 2000);
                return;
            }
            // With one ad or none, the task ends without re-posting, so the carousel stops.
            if (adData.getList().size() > 1) {
                adPager.setCurrentItem(adPager.getCurrentItem() + 1, true);
                mAdPagerHandler.postDelayed(this, 2000);
            }
        }
    };

    // 刷新指示器
    private void updateIndicator(int position) {
        // Only the dot at the selected index gets the selected drawable; with no dots, nothing
        // changes.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View childView = indicatorLayout.getChildAt(i);
            if (i == position) {
                childView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_selected));
            } else {
                childView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
            }
        }
    }

    // 显示指示器部分
    private void addIndicatorDots() {
        // Dots are built only for two or more ads, one per ad, so their indices match position %
        // size.
        if (adData != null && adData.getList().size() > 1) {
            int size = adData.getList().size();
            for (int i = 0; i < size; i++) {
                View view = new View(this);
                view.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
                // Size and margins are raw pixel values, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(10, 0, 10, 0);
                view.setLayoutParams(params);
                indicatorLayout.addView(view);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The carousel starts when the window attaches, and mAdPagerHandler is already set by the
        // instance initializer.
        super.onAttachedToWindow();
        // 启动广告定时任务
        if (adResumeTask != null && mAdPagerHandler != null)
            mAdPagerHandler.post(adResumeTask);
    }

    @Override
    public void onDetachedFromWindow() {
        // Removing the callbacks stops adResumeTask from re-posting after the window is gone.
        super.onDetachedFromWindow();
        // 停止广告定时任务
        if (adResumeTask != null && mAdPagerHandler != null)
            mAdPagerHandler.removeCallbacks(adResumeTask);

    }

    {
        // The instance initializer runs before any lifecycle callback, so the carousel handler
        // exists when onAttachedToWindow uses it.
        mAdPagerHandler = new Handler(Looper.getMainLooper());
    }

}
