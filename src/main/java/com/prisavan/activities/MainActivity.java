/*
 * Hosts the main tab shell: it gets the user's exam and course data from the launch intent, a
 * local cache or the server, builds the bottom bar from the template id, and swaps one fragment at
 * a time into the content frame. Startup runs onCreate, then bindViews, then loadHomeCourses or
 * showHomeCourse, then applyHomeCourse, which calls initMainBar and showFragment and finally
 * handlePendingJump. Static fields and App statics such as jumpTab, currentTab and
 * homeSelectCourse are shared with other screens, so jumps requested elsewhere are applied in
 * onResume or showFragment. Static helpers also request and record ads, and an instance method
 * shows the notification-permission dialog.
 */
package com.prisavan.activities;

import adapter.MainBarAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.live.NetworkChecker;
import app.live.PrefsHelper;
import app.live.HttpHelper;
import app.live.ListUtils;
import app.live.JumpHandler;
import app.live.LogUtil;

import dialog.AdDialog;

import session.AppSession;

import support.AppInitializer;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.fragments.BkktMyFragment;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.HomeLiveModuleFragment;
import com.prisavan.fragments.HomeVideoModuleFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.QuestionBankCourseFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.CustomToast;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /* ----------------------------------------------------
     * Views & Controls
     * ---------------------------------------------------- */
    public static LinearLayout offlineLayout;
    /**
     * Assigned in bindViews; onNewIntent makes it visible again each time the activity is reused.
     */
    public static LinearLayout menuLayout;
    // Fragments
    public ModuleHomeFragment1 moduleHomeFragment;
    public LiveFragmentNew liveFragment;

    private FeaturedCourseFragment featuredCourseFragment;
    private FeaturedCourseOneFragment featuredCourseOneFragment;

    private MineFragment mineFragment;

    private MyFragment myFragment;
    private  BkktMyFragment bkktMyFragment;

    /**
     * The three views currently marked as selected on the static bottom bar; only selectBottomBar
     * writes them, so they stay null until the first offline tab switch.
     */
    private LinearLayout selectedLayout;
    private TextView selectedText;
    private ImageView selectedIcon;
    // Bottom navigation
    private LinearLayout homeBarLayout;

    private LinearLayout myBarLayout;
    /**
     * Preferences file named "user_" plus the uid, so each account keeps its own saved default
     * course.
     */
    private PrefsHelper userPrefs;
    private RecyclerView mainBarRecycler;
    private FrameLayout contentFrame;

    @Override
    public void onReloadTabs() {
        super.onReloadTabs();
    }

    /* ----------------------------------------------------
     * Data
     * ---------------------------------------------------- */
    public static HomeSelectCourse homeSelectCourse;
    /**
     * Course list of the current exam, filled by applyHomeCourse and searched there by course id.
     */
    private List<HomeSelectCourse.CourseListBean> courseList;
    /**
     * Course the fragments show. It comes from the per-user prefs at start, then from the
     * course-id match or the saved default in applyHomeCourse, and is passed to the home fragments
     * as JSON.
     */
    public static HomeSelectCourse.CourseListBean currentCourse;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means the next
     * press always shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Copied from the "offlineTag" extra and into App.isOffline; showFragment then also marks the
     * static bar buttons.
     */
    public boolean isOffline = false;
    /**
     * Static and replaced on every setupMainBar call, so loadRedDot and other screens always reach
     * the newest adapter, or null before the first bar is built.
     */
    public static MainBarAdapter mainBarAdapter;
    /**
     * Either a fixed list built per template or the server's tab list; in the default template
     * this field is replaced by homeSelectCourse's own list and can become null.
     */
    public List<MainBarList> mainBarList = new ArrayList<>();
    // Page label -> whether the ad request may still run for that page.
    public static Map<String, Boolean> tabVisibility = new HashMap<String, Boolean>() {{
        put("首页", true);
        put("考点练习", true);
        put("历年真题", true);
        put("模拟测试", true);
        put("每日一练", true);
        put("考前押题", true);
        put("高频题库", true);
        put("章节课", true);
        put("精选", true);
        put("我的", true);
        put("推广中心", true);
    }};
    public static boolean adEnabled = true;
    public static boolean popupEnabled = true;

    // Consume tab visibility: returns the current flag once, then false until it is reset.
    public static boolean consumeTabVisibility(String label) {
        // A label missing from the map always returns false, so only the eleven listed pages can
        // trigger an ad request.
        if (tabVisibility.containsKey(label)) {
            // App.resetAdFlags re-arms every page at once and is then cleared, so the reset
            // happens once per request from elsewhere.
            if (App.resetAdFlags) {
                for (String key : tabVisibility.keySet()) {
                    tabVisibility.put(key, true);
                }
                App.resetAdFlags = false;
            }
            // Returns the stored flag and sets it false: the first call for "首页" gives true, every
            // later call gives false until the next reset.
            for (String key : tabVisibility.keySet()) {
                if (key.equals(label)) {
                    boolean last = tabVisibility.get(key);
                    tabVisibility.put(key, false);
                    return last;
                }
            }
        }
        return false;
    }

    /**
     * Requests the ad list for a page and shows the ad dialog when the server returns ads. The tag
     * is both the request tag and the key checked in tabVisibility.
     */
    public static void loadAds(final String type, String categoryid, String courseid, String version, String pageType, Context context, String tag) {
        Map<String, String> params = new HashMap<>(16);
        params.put("type", type);
        params.put("market", App.market);
        params.put("categoryid", categoryid);
        params.put("courseid", courseid);
        params.put("uid", App.getUser(context).getUid());
        params.put("version", version);
        params.put("pageType", pageType);
        // A forced request skips the per-page flag, sends isChange "1" and clears App.forceAd, so
        // only the next request is forced.
        if(App.forceAd){//强制弹出
            params.put("isChange", "1");
            App.forceAd=false;
        }else{
            // With no force the page's flag is consumed; if it was already spent, no request is
            // made at all.
            if (!consumeTabVisibility(tag)) return;
            params.put("isChange", "0");//不强制弹出
        }
        // On errcode 0 the whole response is parsed again with Gson into ADMData; any other
        // errcode shows nothing, and a network failure shows the network error toast.
        HttpHelper.request(context, tag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params,
                (response) -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    ADMData data = new Gson().fromJson(response, ADMData.class);
                    // Only a non-empty list reaches showAdDialog, which applies its own checks
                    // before showing.
                    if (data != null && data.getList().size() > 0) {
                        showAdDialog(data.getList(), context);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        },
            (error) -> {
                Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            });
    }

    /**
     * Sends one ad event (id, event name, page type) for the current user; the reply carries
     * nothing the app uses.
     */
    public static void recordAdEvent(final String id, final String event, final String pageType,final Context context, final String tag) {
        Map<String, String> params = new HashMap<>(16);
        params.put("market", App.market);
        params.put("uid", App.getUser(context).getUid());
        params.put("id", id);
        params.put("event", event);
        params.put("pageType", pageType);
        HttpHelper.request(context, tag, App.baseUrl + "/userInfo/addAdRecord", "添加广告记录", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The errcode is read but not acted on, so success and server-side failure
                        // look the same to callers; only a network error shows a toast.
                        jsonObject.optInt("errcode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, (error) -> {
                Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            });
    }

    public static ClassFragment classFragment;


    public static MyClassFragment myClassFragment;
    /**
     * Set true in onResume and false in onDestroy; it is not cleared in onPause.
     */
    public static boolean isResumed = false;
    /**
     * Set true once onCreate has run; never cleared in this class.
     */
    public static boolean initialized = false;
    /**
     * Launch "tag" extra, 2 when absent; stored only.
     */
    public int launchTag;
    public static int selectedTab;
    /**
     * Screen size in pixels and density dpi, filled in onCreate and shared statically.
     */
    public static int screenWidthPx, screenHeightPx, screenDensityDpi;// 分辨率宽度px
    public static int screenWidthDp, screenHeightDp;
    public static float density;
    public static HomeFragment homeFragment;
    private int lastTab = Integer.MIN_VALUE;
    private String categoryId;
    private String courseId;
    /**
     * Preferences file with no name. It is created only in the online branch of onCreate and
     * written by onMessage to cache the category data as "App_category".
     */
    private PrefsHelper sharedPrefs;

    /**
     * Runs when the activity is brought back with a new intent. It replaces the course data from
     * the extras and always reloads the home data from the server with the requested tab.
     */
    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        // The tab to show comes from "showtag" and defaults to 1, the home tab.
        int showTag = intent.getIntExtra("showtag", 1);
        menuLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(menuLayout, View.VISIBLE);
        // A missing "homeSelectCourse" extra gives null here, which clears the static course data
        // until the reload finishes.
        homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        if (!TextUtils.isEmpty(categoryId) ) {
        }
        // A pending App.jumpTab of 9528 overrides the requested tab, and applyHomeCourse and
        // showFragment handle that value specially.
        if (App.jumpTab == 9528) {
            showTag = App.jumpTab;
        }
        if (homeSelectCourse != null) {
            ListUtils.isEmpty(homeSelectCourse.getCourseList());
        }
        // The reload runs whether or not the extras held course data, so the server reply always
        // decides the final tabs.
        loadHomeCourses(showTag);
    }
    /**
     * Builds the screen from the launch intent. Offline it shows the "my" tab from cached data at
     * once; online it either applies course data passed in the intent or fetches it first, then
     * selects the course named in the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the analytics user id to the current uid before any screen content is shown.
        GrowingIO.getInstance().setUserId(App.getUser(context).getUid());
        setContentView(R.layout.com_main_layout);
        // 屏幕宽度、高度
        DisplayMetrics dm = new DisplayMetrics();
        // Dp sizes divide pixels by density, for example 1080 px at density 3.0 gives 360 dp; the
        // cast drops any fraction.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
        screenDensityDpi = dm.densityDpi;
        density = dm.density;
        screenWidthDp = (int) (screenWidthPx / density);
        screenHeightDp = (int) (screenHeightPx / density);
        // Each user has a separate preferences file, so the saved default course of one account
        // never applies to another.
        String key = "user_" + App.getUser(context).getUid();
        userPrefs = new PrefsHelper(context, key, Activity.MODE_PRIVATE);
        String defaultCourseJson = userPrefs.getString("default_course", "");
        // Gson gives null for an absent saved course, so currentCourse starts empty until
        // applyHomeCourse sets it.
        currentCourse = new Gson().fromJson(defaultCourseJson, HomeSelectCourse.CourseListBean.class);
        Intent intent = getIntent();
        launchTag = intent.getIntExtra("tag", 2);
        initialized = true;
        // The offline flag is written both to this activity and to App so other screens can check
        // it.
        isOffline = App.isOffline = intent.getBooleanExtra("offlineTag", false);
        int showTag = intent.getIntExtra("showtag", 1);
        // 离线模式不用加载数据
        if (isOffline) {
            // 离线模式
            bindViews();
            // Offline mode only shows the offline banner and uses the course data App kept in
            // memory, with no network call.
            offlineLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(offlineLayout, View.VISIBLE);
            homeSelectCourse = App.getInstance().homeSelectCourse;
            // Offline opens the "my" tab directly; the bottom bar is not built in this branch.
            showFragment(6);
        } else {// 在线模式
            // This preferences object must exist before onMessage runs, since onMessage writes the
            // category cache through it.
            sharedPrefs = new PrefsHelper(context, null, Activity.MODE_PRIVATE);
            homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
            bindViews();
            // Notifies App that the main screen exists before data is loaded; initData runs only
            // while App.needInitData is set.
            App.getInstance().onMainCreate();
            if (App.needInitData) {
                App.getInstance().initData();
            }
            // Registers this activity with App; onDestroy undoes it with detachMainActivity.
            App.getInstance().attachMainActivity(this);
            // Intent data is used only when it has courses and a tab list; otherwise the data is
            // fetched and the tab is applied when the reply comes.
            if(homeSelectCourse==null||ListUtils.isEmpty(homeSelectCourse.getCourseList())||homeSelectCourse.isEmptyBarList()){
                loadHomeCourses(showTag);
            }else {
                showHomeCourse(showTag);
            }
            // The analytics binding report is sent only when App enables it, and only online.
            if(App.getInstance().gioBindEnabled){
                reportGioBinding();
            }
        }
        // Runs in both modes, after the home data step, so a course id in the extras can pick the
        // current course.
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        if (!TextUtils.isEmpty(categoryId) ) {

            // The search runs only when no course is current or the current one has a different
            // id; a list with the same id twice keeps the last match.
            if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && (currentCourse == null || !currentCourse.getId().equals(courseId))) {
                for (HomeSelectCourse.CourseListBean c : homeSelectCourse.getCourseList()) {
                    if(c.getId().equals(courseId)){
                        currentCourse=c;
                    }
                }
            }
        }
        // Shared app setup runs last, after the main screen's own startup.
        AppInitializer.getInstance().init(context);
    }

    /**
     * Clears the resumed flag and detaches from App so nothing refers to a destroyed activity;
     * also removes the Bugly download listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        App.getInstance().onMainDestroy();
        App.getInstance().detachMainActivity();
        Beta.unregisterDownloadListener();
    }

    /**
     * 读取首页初始数据
     */
    public void loadHomeCourses(final int showTag) {
        String categoryId = String.valueOf(10);
        if (!"10".contains(",")) {
            PrefsHelper preferences = new PrefsHelper(context, null, Activity.MODE_PRIVATE);
            String categoryJson = preferences.getString("App_category", null);
            if (TextUtils.isEmpty(categoryJson)) {
                pendingTab = showTag;
                SelectSubjectActivity.requestCategoryInfo(context, handler, categoryId);
            } else {
                homeSelectCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                showHomeCourse(showTag);
            }
            return;
        }
        // Asks the server for the user's exam and its courses with session id, uid and market; the
        // loading view is shown here and hidden in both callbacks.
        Map<String, String> params = new HashMap();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("market", App.market);
        showLoading(false);
        HttpHelper.request(context, requestTag, App.baseUrl + "/exam/findUserInterestCourse", "【首页】第四步_获取首页顶部选择的考试及科目",
                params,(response) -> {
                    hideLoading();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        if (errcode == 0) {

                            // For the course matching App's current course, the "isMember" field
                            // sets App.isMember and App.memberCourseId; a course without that
                            // field leaves both unchanged.
                            JSONArray courseList = jsonObject.optJSONArray("courseList");
                            if (courseList.length() > 0) {
                                for (int i = 0; i < courseList.length(); i++) {
                                    JSONObject course = courseList.getJSONObject(i);
                                    String id = course.optString("id");
                                    if (App.getInstance().currentCourse != null && !TextUtils.isEmpty((App.getInstance().currentCourse.getId())) && id.equals(App.getInstance().currentCourse.getId())) {
                                        if (course.has("isMember")) {
                                            // Only the string "1" counts as member; any other
                                            // value clears the member course id to an empty
                                            // string.
                                            if (course.optString("isMember").equals("1")) {
                                                App.isMember = true;
                                                App.memberCourseId = id;
                                            } else {
                                                App.isMember = false;
                                                App.memberCourseId = "";
                                            }
                                        }

                                    }
                                }
                            }
                            // The "interestExam" object becomes the new static homeSelectCourse,
                            // and "isShowUnit" is copied onto it.
                            JSONObject interestExam = jsonObject.optJSONObject("interestExam");
                            homeSelectCourse = new Gson().fromJson(interestExam.toString(), HomeSelectCourse.class);
                            int isShowUnit = jsonObject.optInt("isShowUnit");
                            homeSelectCourse.setIsShowUnit(isShowUnit);
                            // The server tab list replaces mainBarList only when it is present and
                            // not empty; otherwise the old list stays and is not stored on
                            // homeSelectCourse.
                            JSONArray jsonArray = jsonObject.optJSONArray("appTabbarList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Cleared before filling so a repeated reply does not append a
                                // second copy of the tabs.
                                mainBarList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MainBarList barList = new Gson().fromJson(jsonArray.opt(i).toString(), MainBarList.class);
                                    mainBarList.add(barList);
                                }
                                homeSelectCourse.setAppTabbarList(mainBarList);
                            }
                            boolean isCheck = true;
                            // 检查当前考试分类是否在允许的分类列表中
                            if ("10".contains(",")) {
                                String cId = String.valueOf(homeSelectCourse.getCategoryId());
                                for (String s : "10".split(",")) {
                                    if (s.equals(cId)) {
                                        isCheck = true;
                                        break;
                                    } else {
                                        isCheck = false;
                                    }
                                }
                            }
                            if (!isCheck&& "10".contains(",")) {
                                Intent intent = new Intent(context, SelectExaminActivity.class);
                                if("com.bkquestionbank".equals("com.cloudquestionbank_junioraccountant")){
                                    intent = new Intent(context, SelectExaminTwoActivity.class);
                                }
                                startActivity(intent);
                                return;
                            }
                            // Posting through the handler runs applyHomeCourse after this callback
                            // returns, on the thread that owns the handler.
                            handler.post(() -> showHomeFromCourses(showTag));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }, (error) -> {
                    hideLoading();
                    showToast(R.string.network_error);
                });

    }

    /**
     * Target of the posted runnable; it only forwards the tab to showHomeCourse.
     */
    private void showHomeFromCourses(int showTag) {
        showHomeCourse(showTag);
    }

    /**
     * 检查该考试是否有班级
     */
    public void checkClassAvailable(final String categoryId) {
        // Asks the server whether the given exam has class learning. Yes with a stored class
        // course opens subject selection for that one course; no shows a dialog offering customer
        // service.
        Map<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);

        showLoading(false);
        // The loading view is hidden in every callback path, including a reply without "isShow",
        // which changes nothing else.
        HttpHelper.request(context, requestTag, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params,
                (response) -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0 && jsonObject.has("isShow")) {
                    String isShow = jsonObject.optString("isShow");
                    if (isShow.equals("1")) {//有班级
                        List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
                        // App.classCourse is consumed: after opening the subject screen it is
                        // cleared, so the same course is not opened twice.
                        if(App.classCourse!=null){
                            courses.add(App.classCourse);
                            SelectSubjectActivity.startWithCourses(context, courses, categoryId,0,-2);
                            App.classCourse=null;
                        }else{
                            // Without a stored class course the pending jump is dropped, so
                            // onResume does not try again.
                            App.jumpTab = -1;// 不跳页面
                        }
                    } else {//发起弹框
                        // The first button opens a support chat when the network is up; the second
                        // only hides the loading view.
                        showDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服", new CommonDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                if (NetworkChecker.isConnected(MainActivity.this)) {
                                    String uid = App.getUser(context).getUid();
                                    Map<String, String> options = new HashMap<>();
                                    // The support chat identifies the user by uid as sdk token,
                                    // with nickname and username as the shown details.
                                    options.put("sdk_token", uid);
                                    options.put("nick_name", App.getUser(context).getNickname());
                                    options.put("cellphone", App.getUser(context).getUsername());
                                    options.put("description", "用户");
                                    UdeskConfig.Builder builder = new UdeskConfig.Builder();
                                    builder.setdefaultUserInfo(options);
                                    UdeskSDKManager.getInstance().entryChat(context, builder.build(), uid);
                                } else {
                                    hideLoading();
                                    showToast(R.string.network_error);
                                }
                            }
                        }, "我知道了", new CommonDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                hideLoading();
                            }
                        });
                        // Set right after the dialog is built, so the pending jump is cleared even
                        // before the user answers.
                        App.jumpTab = -1;// 不跳页面
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (error) -> {
            hideLoading();
            showToast(R.string.network_error);
        });
    }

    /*--------------------------------Red Dot Begin--------------------------------*/
    private boolean hasRedDot = false;// 底部导航栏是否显示红点

    /**
     * 读取红点状态
     */
    public void loadRedDot(String categoryid, String type) {
        // Fetches whether the bottom bar should show a red dot for the exam and stores the answer
        // in hasRedDot. It uses the same endpoint as checkClassAvailable but also sends type, uid
        // and session id.
        Map<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryid);
        params.put("type", type);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        showLoading(false);
        HttpHelper.request(context, requestTag, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params,
                (response) -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    // Only "redDot" equal to "1" turns the dot on; a missing field or any other
                    // value turns it off.
                    if (jsonObject.has("redDot") && "1".equals(jsonObject.optString("redDot"))) {
                        hasRedDot = true;
                    } else {
                        hasRedDot = false;
                    }
                    // The adapter may not exist yet; the flag is then only kept in hasRedDot.
                    if(mainBarAdapter!=null) {
                        mainBarAdapter.setRedDot(hasRedDot);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (error) -> {
            hideLoading();
            showToast(R.string.network_error);
        });
    }

    /*--------------------------------Red Dot End--------------------------------*/

    /**
     * 设置底部导航栏
     */
    public void setupMainBar(int currentTab, boolean isTVisibility, boolean isIVisibility) {
        // Builds the bottom bar from mainBarList with currentTab selected and wires tab clicks to
        // showFragment. Each call creates a new adapter and fetches the red dot again.
        if (mainBarList != null && mainBarList.size() > 0) {
            // One column per tab puts every tab in a single row, for example four tabs give four
            // equal columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mainBarList.size());
            mainBarRecycler.setLayoutManager(gridLayoutManager);
            RecyclerView.RecycledViewPool recycledViewPool = mainBarRecycler.getRecycledViewPool();
            // Allows up to 10 recycled views of view type 0 in the pool the recycler already has.
            recycledViewPool.setMaxRecycledViews(0, 10);
            mainBarRecycler.setRecycledViewPool(recycledViewPool);
            mainBarAdapter = new MainBarAdapter(currentTab, context, mainBarList, getTemplateId(), isTVisibility, isIVisibility);
            mainBarRecycler.setAdapter(mainBarAdapter);
            // Red-dot type "8" is fetched each time the bar is rebuilt, using the exam's category
            // id.
            loadRedDot(String.valueOf(MainActivity.homeSelectCourse.getCategoryId()), "8");
            mainBarAdapter.setOnItemClickListener(new MainBarAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tab types are strings parsed to int. Tapping the tab already shown does
                    // nothing, since App.currentTab is set by showFragment.
                    if(App.currentTab!=Integer.valueOf(mainBarList.get(position).getType())) {
                        mainBarAdapter.setSelectedType(Integer.valueOf(mainBarList.get(position).getType()));
                        showFragment(Integer.valueOf(mainBarList.get(position).getType()));
                    }
                }

                @Override
                public void onScrollToTop(View view) {
                    //首页切换置顶
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
                    // Finds the scroll view inside whichever fragment fills the content frame;
                    // pages without a home_scrollview are left as they are.
                    MyScrollView layout = fragment.getView().findViewById(R.id.home_scrollview);
                    if (layout != null) {
                        layout.fullScroll(ScrollView.FOCUS_UP);
                    }
                }
            });
        } else {
            showToast(R.string.unknown_error);
        }
    }

    /**
     * @param currentTab 首页选中的是哪一栏
     */
    public void initMainBar(int currentTab) {
        // Builds the bar with both visibility flags of the adapter set to false.
        setupMainBar(currentTab,false,false);
    }

    public MainBarAdapter getMainBarAdapter() {
        return mainBarAdapter;
    }
    /**
     * Counts reloads made because the tab list was missing; applyHomeCourse stops after 2 and
     * shows an error.
     */
    private int retryCount = 0;
    /**
     * Tab waiting for category data from SelectSubjectActivity; -1 means none is waiting, and
     * onMessage uses and clears it.
     */
    private int pendingTab = -1;
    /**
     * 根据模板初始化底部导航栏，并显示对应的页面
     */
    private void applyHomeCourse(int currentTab, String courseId) {
        // Turns the loaded course data into a bottom bar, a current course and a shown tab.
        // Without courses the user is sent to exam selection and nothing else runs.
        if (homeSelectCourse == null || ListUtils.isEmpty(homeSelectCourse.getCourseList())) {
            // 如果为空，跳转到考试选择页面
            LogUtil.error("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            Intent intent = new Intent(context, SelectExaminActivity.class);
            startActivity(intent);
            return;
        }
        // Templates 1, 3 and 4 use fixed tabs whose types map to showFragment cases; any other
        // template uses the tab list the server sent.
        switch (getTemplateId()) {
            case 1:
                mainBarList.clear();
                mainBarList.add(new MainBarList(R.drawable.main_homebar_selector1, "学习", 1));
                mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector1, "精选", 4));
                mainBarList.add(new MainBarList(R.drawable.main_mybar_selector1, "我的", 6));
                break;
            case 3:
                mainBarList.clear();
                mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", 1));
                mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
                mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", 6));
                break;
            case 4:
                mainBarList.clear();
                mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", 1));
                mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
                mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", 6));
                break;
            default:
                // This shares the list object held by homeSelectCourse, so later clears of
                // mainBarList also empty that list.
                mainBarList = homeSelectCourse.getAppTabbarList();
                break;
        }
        //没有底部导航数据时重新请求首页数据
        if (mainBarList == null) {
            // With no tab list the data is fetched again with tab 1, at most twice; the third
            // failure only shows an error toast and stops.
            if (retryCount >= 2) { // 最多重试2次
                showToast(R.string.unknown_error);
                return;
            }
            loadHomeCourses(1);
            retryCount++;
            return;
        }
        boolean isSelectMenu = false;
        if (mainBarList.size() > 0) {
            // Tab 1 means the first tab of the bar, whatever its type; for template 3 that is type
            // 1, for a server list it is the first server tab.
            if (currentTab == 1) currentTab = Integer.parseInt(mainBarList.get(0).getType());
            else {
                // Any other tab is kept only if some bar item has that type. With template 4
                // (types 1, 19, 6), 19 stays 19 and 7 becomes 1.
                for (int i = 0; i < mainBarList.size(); i++) {
                    if (currentTab == Integer.parseInt(mainBarList.get(i).getType())) {
                        isSelectMenu = false;
                        break;
                    } else {
                        isSelectMenu = true;
                    }
                }
            }
            if (isSelectMenu) {//不包含选择底部第一个
                currentTab = Integer.parseInt(mainBarList.get(0).getType());
            }
            initMainBar(currentTab);
        } else {
            showToast(R.string.unknown_error);
        }
        // The same course data is stored in App so fragments can read the category id from there.
        App.getInstance().homeSelectCourse = homeSelectCourse;// 全局存储homeSelectCourse
        courseList = homeSelectCourse.getCourseList();//课程课表
        // 获取要进入的课程在课程列表中的位置
        int homePosition = 0;
        // A course id of "0" or empty keeps position 0, so the first course is used; otherwise the
        // first course with that id is taken.
        if (!"0".equals(courseId) && !TextUtils.isEmpty(courseId)) {
            for (int i = 0; i < courseList.size(); i++) {
                HomeSelectCourse.CourseListBean bean = courseList.get(i);
                if (courseId.equals(bean.getId())) {
                    homePosition = i;
                    break;
                }
            }
        }
        // Both the activity and App point to the same selected course.
        currentCourse = App.getInstance().currentCourse = courseList.get(homePosition);
        //选择上一次切换的课程
        String homeCourJson = new PrefsHelper(context, "user_" + App.getUser(context).getUid(), Activity.MODE_PRIVATE).getString("default_course", null);
        if (!TextUtils.isEmpty(homeCourJson) && currentTab != 9528) {
            HomeSelectCourse.CourseListBean courseListBean = new Gson().fromJson(homeCourJson, HomeSelectCourse.CourseListBean.class);
            for (HomeSelectCourse.CourseListBean bean : homeSelectCourse.getCourseList()) {
                if (bean.getId().equals(courseListBean.getId())) {
                    App.getInstance().currentCourse = courseListBean;
                    currentCourse = courseListBean;
                    break;
                }
            }
        }
        // Tabs with their own fragment are shown directly; 9528 shows tab 5, and any other value,
        // including 1, shows the home tab.
        switch (currentTab) {
            // 已知的选项卡直接显示
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 19:
                showFragment(currentTab);
                break;
            default:
                if (currentTab == 9528) {
                    showFragment(5);
                    break;
                }
                showFragment(1);
                break;
        }
        // Runs after the tab is shown so a queued deep jump opens on top of the home screen.
        handlePendingJump();
    }

    /**
     * 处理首页初始化完成后需要跳转到的页面
     */
    private void handlePendingJump() {
        // Opens a queued jump only when AppSession allows jumps, the "login_state" preference is
        // true and the user is not a visitor; any failed check leaves the jump queued.
        if (!AppSession.getInstance().isJumpEnabled(this)) {
            return;
        }
        PrefsHelper prefsHelper = new PrefsHelper(context, null, Activity.MODE_PRIVATE);
        if (!prefsHelper.getBoolean("login_state", false)) {
            return;
        }
        // 游客模式下不执行跳转
        if (App.isVisitor) {
            return;
        }
        // 检查是否有待跳转参数
        JumpParam jumpParam = AppSession.getInstance().getJumpParam(context);
        // The pending flag is cleared before the jump, so the same jump is not repeated on the
        // next home load.
        if (jumpParam != null) {
            AppSession.getInstance().setJumpPending(context, false);
            // 使用JumpHandler执行跳转
            JumpHandler.getInstance().jump(context, jumpParam);
        }
    }

    /**
     * 首页课程显示方法
     */
    private void showHomeCourse(int currentTab) {
        // Applies the course data with course id "0", which selects the first course unless a
        // saved default course overrides it.
        applyHomeCourse(currentTab, "0");
    }

    /**
     * 处理科目信息返回的消息
     */
    @Override
    protected void onMessage(Message msg) {
        // Handles the category reply posted to this activity's handler; other messages go to the
        // base class.
        switch (msg.what) {
            case 1824:
                if (msg.obj != null) {
                    // 保存选中的科目信息
                    homeSelectCourse = (HomeSelectCourse) msg.obj;
                    // The new category data is cached as "App_category" JSON so the next load can
                    // read it instead of asking again.
                    PrefsHelper.PrefsEditor prefsEditor =sharedPrefs.getEditor();
                    prefsEditor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    prefsEditor.apply();
                    // A waiting tab is applied with the course id from the intent and then
                    // cleared; otherwise the home tab is shown.
                    if (pendingTab != -1) {
                        applyHomeCourse(pendingTab, courseId);
                        pendingTab = -1;
                    } else {
                        showHomeCourse(1);
                    }
                }
                break;
            default:
                super.onMessage(msg);
                break;
        }
    }


    //--------------------------------------------------Resume and Pause方法区--------------------------------------------------

    @Override
    public void onResume() {
        // Applies a jump requested by another screen while this one was hidden; App.jumpTab of -1
        // means nothing is pending.
        super.onResume();
        isResumed = true;
        // 9527 runs the class check when the class exam has a category id; the check, not this
        // method, may clear the jump.
        if (App.jumpTab != -1) {// 跳转到相应的页面
            if (App.jumpTab == 9527) {// 检查该考试是否有班级
                if (App.classExam != null && App.classExam.getCategoryId() != null) {
                    checkClassAvailable(App.classExam.getCategoryId());
                }
            } else if (App.jumpTab == 9528) {//不做展示
                    // 9528 returns without any change and leaves App.jumpTab set, so showFragment
                    // later maps it to tab 5.
                    return;
            } else {
                // Any other value opens that tab; showFragment also rebuilds the bar for it, and
                // the jump is then cleared.
                showFragment(App.jumpTab);
                App.jumpTab = -1;// 恢复标记
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //--------------------------------------------------Selfdefine-方法区--------------------------------------------------

    /**
     * 绑定视图组件与事件
     */
    private void bindViews() {
        // Must run after setContentView, since every view is looked up in the main layout; the
        // static layouts are overwritten on each activity instance.
        menuLayout=findViewById(R.id.main_menu);
        mainBarRecycler = findViewById(R.id.mainbar_rv);
        contentFrame = findViewById(R.id.main_content_fl);
        offlineLayout = findViewById(R.id.offline_ll);
        // Bottom navigation
        homeBarLayout = findViewById(R.id.main_homebar_ll);
        myBarLayout = findViewById(R.id.main_mybar_ll);

        // Event bindings
        homeBarLayout.setOnClickListener(this);
        // The static home and "my" buttons route through onClick; online the recycler bar handles
        // tab clicks instead.
        myBarLayout.setOnClickListener(this);

    }

    /**
     * 显示fragment
     */
    public void showFragment(int currBar) {
        // Replaces the content frame with the fragment for a tab type and records it in
        // App.currentTab. A pending App.jumpTab overrides the requested tab, with 9528 mapped to
        // tab 5.
        if (App.jumpTab != -1) {
            currBar = App.jumpTab;
        }
        if (App.jumpTab == 9528) {
            currBar = 5;

        }
        // A new fragment is created on every call, so switching tabs never reuses an earlier
        // fragment's state.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 根据用户选中的选项卡显示不同的Fragment
        switch (currBar) {
            case 1: {// 首页
                // App.currentTab is set before commit, and the bar's click handler compares
                // against it to ignore taps on the shown tab.
                App.currentTab = 1;
                Bundle homeBundle = new Bundle();
                // The current course is passed as JSON; the home fragment of templates 3 and 4
                // gets no arguments.
                homeBundle.putString("courseListBean", new Gson().toJson(currentCourse));
                if (getTemplateId() == 1) {
                    moduleHomeFragment = new ModuleHomeFragment1();
                    moduleHomeFragment.setArguments(homeBundle);
                    // Each replace is done inside the VdsAgent call with the same container and
                    // fragment, so the agent sees exactly the replacement that runs.
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, moduleHomeFragment, ft.replace(R.id.main_content_fl, moduleHomeFragment));
                } else if (getTemplateId() == 3) {
                    FindFragment findFragment = new FindFragment();
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, findFragment, ft.replace(R.id.main_content_fl, findFragment));
                } else if (getTemplateId() == 4) {
                    HomeFragmentTwo homeFragmentTwo = new HomeFragmentTwo();
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, homeFragmentTwo, ft.replace(R.id.main_content_fl, homeFragmentTwo));
                } else {
                    homeFragment = new HomeFragment();
                    homeFragment.setArguments(homeBundle);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, homeFragment, ft.replace(R.id.main_content_fl, homeFragment));
                }
                // Only the offline static bar needs its buttons marked by hand; online the adapter
                // shows the selection.
                if (isOffline) {
                    selectBottomBar(R.id.main_homebar_ll, R.id.main_homebar_iv, R.id.main_homebar_tv);
                }
                break;
            }
            case 2: {// 班级课
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle classBundle = new Bundle();
                // The "isClass" extra of the launch intent is passed on, 0 when absent.
                int isClass = getIntent().getIntExtra("isClass", 0);
                classBundle.putInt("isClass", isClass);
                classFragment.setArguments(classBundle);
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, classFragment, ft.replace(R.id.main_content_fl, classFragment));
                break;
            }
            case 3: {
                // Tab 3 opens a separate activity with the exam's category id instead of a
                // fragment, and App.currentTab stays unchanged.
                Intent intent = new Intent(this, FreeCollarActivity.class);
                intent.putExtra("categoryId", homeSelectCourse.getCategoryId());
                startActivity(intent);
                break;
            }
            case 4:
            case 10: {// 课程/精选
                App.currentTab = currBar;
                Bundle bundle = new Bundle();
                // A requested course id is passed once and then reset to -1 so later visits open
                // the list without it.
                if(App.jumpCourseId!=-1) {
                    bundle.putInt("courseId", App.jumpCourseId);
                    App.jumpCourseId=-1;
                }
                String name="购买";
                // The page title is the title of the bar item of type 4, or "购买" when no such item
                // exists.
                if (mainBarList != null && mainBarList.size() > 0) {
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
                            name = mainBarList.get(i).getTitle();
                            break;
                        }
                    }
                }
                bundle.putString("title",name);
                if (getTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundle);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, featuredCourseOneFragment, ft.replace(R.id.main_content_fl, featuredCourseOneFragment));
                } else if (getTemplateId() == 3) {
                    FeaturedCourseTowFragment featuredCourseTowFragment = new FeaturedCourseTowFragment();
                    featuredCourseTowFragment.setArguments(bundle);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, featuredCourseTowFragment, ft.replace(R.id.main_content_fl, featuredCourseTowFragment));
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundle);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, featuredCourseFragment, ft.replace(R.id.main_content_fl, featuredCourseFragment));
                }
                break;
            }
            case 5:// 我的班课
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, myClassFragment, ft.replace(R.id.main_content_fl, myClassFragment));
                break;
            case 6:// "我的"的页面呈现
                App.currentTab = 6;
                if (getTemplateId() == 1) {
                    mineFragment = new MineFragment();
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, mineFragment, ft.replace(R.id.main_content_fl, mineFragment));
                } else if (getTemplateId() == 3) {
                    MTowMineFragment mineTowFragment = new MTowMineFragment();
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, mineTowFragment, ft.replace(R.id.main_content_fl, mineTowFragment));
                } else if (getTemplateId() == 4) {
                    MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, myBKTKFragment, ft.replace(R.id.main_content_fl, myBKTKFragment));
                } else {
                    if(isBkClassroomBuild()){
                        bkktMyFragment = new BkktMyFragment();
                        VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, bkktMyFragment, ft.replace(R.id.main_content_fl, bkktMyFragment));
                    }else {
                        myFragment = new MyFragment();
                        VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, myFragment, ft.replace(R.id.main_content_fl, myFragment));
                    }
                }
                // The "my" button of the static bar is marked only in offline mode, like the home
                // button above.
                if (isOffline) {
                    selectBottomBar(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
                }
                break;
            case 7: {// 直播
                App.currentTab = 7;
                LiveFragmentNew liveFragmentNew = new LiveFragmentNew();
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, liveFragmentNew, ft.replace(R.id.main_content_fl, liveFragmentNew));
                break;
            }
            case 8: {
                App.currentTab = 8;
                MyQuestionsFragment myQuestionsFragment = MyQuestionsFragment.newInstance(false);
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, myQuestionsFragment, ft.replace(R.id.main_content_fl, myQuestionsFragment));
                break;
            }
            case 9: {// 公开课
                App.currentTab = 9;
                PublicClassFragment publicClassFragment = new PublicClassFragment();
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, publicClassFragment, ft.replace(R.id.main_content_fl, publicClassFragment));
                break;
            }
            case 11: {// 视频模块
                App.currentTab = 11;
                Bundle videoBundle = new Bundle();
                // Tabs 11 and 12 pass App.jumpCourseId without resetting it, so the value stays
                // for later uses.
                videoBundle.putInt("courseId", App.jumpCourseId);
                videoBundle.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                HomeVideoModuleFragment moduleVideoFragment = new HomeVideoModuleFragment();
                moduleVideoFragment.setArguments(videoBundle);
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, moduleVideoFragment, ft.replace(R.id.main_content_fl, moduleVideoFragment));
                break;
            }
            case 12: {// 题库课程
                App.currentTab = 12;
                Bundle qbBundle = new Bundle();
                qbBundle.putInt("courseId", App.jumpCourseId);
                qbBundle.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                QuestionBankCourseFragment questionBankCourseFragment = new QuestionBankCourseFragment();
                questionBankCourseFragment.setArguments(qbBundle);
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, questionBankCourseFragment, ft.replace(R.id.main_content_fl, questionBankCourseFragment));
                break;
            }
            case 13: {// 直播模块
                App.currentTab = 13;
                Bundle liveBundle = new Bundle();
                liveBundle.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                HomeLiveModuleFragment moduleLiveFragment = new HomeLiveModuleFragment();
                moduleLiveFragment.setArguments(liveBundle);
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, moduleLiveFragment, ft.replace(R.id.main_content_fl, moduleLiveFragment));
                break;
            }
            case 15: {// 学习
                App.currentTab = 15;
                StudyFragment studyFragment = new StudyFragment();
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, studyFragment, ft.replace(R.id.main_content_fl, studyFragment));
                break;
            }
            case 19: {// 题库
                App.currentTab = 19;
                QuestionBankFragment qbFragment = new QuestionBankFragment();
                VdsAgent.onFragmentTransactionReplace(ft, R.id.main_content_fl, qbFragment, ft.replace(R.id.main_content_fl, qbFragment));
                break;
            }
            default:
                break;
        }
        // Commits even when no fragment was added, as for tab 3 or an unknown tab, which leaves
        // the current page in place.
        ft.commit();
        // After a jump the bar is rebuilt with the jumped tab selected, then the jump is cleared
        // so later calls use their own tab.
        if (App.jumpTab != -1) {
            initMainBar(App.jumpTab);// 初始化底部导航栏
            App.jumpTab = -1;
        }
    }

    /**
     * Moves the selected state on the static bar: the previous layout, icon and text are
     * unselected and the three given views selected. The ids must exist in the layout.
     */
    public void selectBottomBar(int layoutResId, int iconResId, int textResId) {
        if (selectedLayout != null) {
            selectedLayout.setSelected(false);
        }
        if (selectedIcon != null) {
            selectedIcon.setSelected(false);
        }
        if (selectedText != null) {
            selectedText.setSelected(false);
        }
        selectedLayout = findViewById(layoutResId);
        selectedIcon = findViewById(iconResId);
        selectedText = findViewById(textResId);
        selectedLayout.setSelected(true);
        selectedIcon.setSelected(true);
        selectedText.setSelected(true);
    }

    //--------------------------------------------------Click-事件区--------------------------------------------------

    /**
     * 触发业务点击事件
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The two static bar buttons map to tab 1 (home) and tab 6 (my).
        switch (v.getId()) {
            case R.id.main_homebar_ll:// 首页
                showFragment(1);
                break;
            case R.id.main_mybar_ll:// 我的
                showFragment(6);
                break;
        }
    }

    //--------------------------------------------------Oncollapse-方法区--------------------------------------------------

    /**
     * 点击两次退出程序
     */
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits: a press at 0 ms shows the toast, one at 1500 ms
        // exits, one at 2500 ms shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            CustomToast toast = CustomToast.create(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // On exit the session is told first, then the activity goes back, the video site is
            // released, the app exits and the activity finishes.
            AppSession.getInstance().onAppExit(context);
            super.onBackPressed();
            VodSite.release();
            App.exitApp();
            finish();
        }
    }
    //--------------------------------------------------广告弹框方法区--------------------------------------------------

    /**
     * 广告弹框
     */
    public static void showAdDialog(List<ADMData.ListBean> list, Context context) {
        // Shows the ad dialog only for a non-empty list, a non-null context and when MainActivity
        // is the top activity, so ads never cover other screens.
        if (list == null || list.size() <= 0 || context == null) {
            return;
        }
        if(!App.isTopActivity(MainActivity.class)){
            return;
        }
        AdDialog adDialog = new AdDialog(context, list);
        adDialog.show();
        VdsAgent.showDialog(adDialog);
    }
    //------------------------------------------首页打开推送提醒弹框---------------------------------------------------
    public void showNoticeDialog() {
        // Shows a full-width dialog that can only be closed with its buttons, and first brings the
        // home fragment's stored notice flag in line with the system notification setting.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Full width with height wrapped to content, on a transparent decor view without
            // padding.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_notification_msg, null);
        View closeView = contentView.findViewById(R.id.close_iv);
        // Closing tells AppSession so it can record that the notice was dismissed.
        closeView.setOnClickListener((view) -> {
            VdsAgent.lambdaOnClick(view);
            dialog.dismiss();
            AppSession.getInstance().onNoticeClosed(context);
        });
        View goView = contentView.findViewById(R.id.btn_go);
        goView.setSelected(true);
        goView.setOnClickListener((v) -> {
            VdsAgent.lambdaOnClick(v);
            dialog.dismiss();
            Intent intent = new Intent();
            // Each API range gets the intent it understands: app notification settings with the
            // package extra, the same screen with package and uid extras, or the app details
            // screen by package URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0引导
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // android 5.0-7.1
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                // 其他
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            // The settings screen is started as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        PrefsHelper prefsHelper = new PrefsHelper(context, null, Activity.MODE_PRIVATE);
        String isOpenNotice = prefsHelper.getString("isOpenNoticeAuthority", "");
        // System notifications on and a saved "0" sets the home fragment's flag to "1".
        if (isNotificationEnabled(this) && !TextUtils.isEmpty(isOpenNotice)) {
            //系统通知已开启，与保存的提醒状态不一致
            if ("0".equals(isOpenNotice)) {
                homeFragment.setNoticeAuthority("1");
            }
        } else {//系统通知没开启
            // Otherwise a saved "1" sets the flag to "0"; this branch also runs when the saved
            // value is empty.
            if ("1".equals(isOpenNotice)) {
                homeFragment.setNoticeAuthority("0");
            }
        }
        dialog.setContentView(contentView);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 判断是否开启通知权限
     */
    public boolean isNotificationEnabled(Context context) {
        // Any exception while asking the notification manager is treated as notifications off.
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * 获取首页模板
     */
    public int getTemplateId() {
        // Creates an empty course holder with template 0 when none exists, so callers always get a
        // number; afterwards homeSelectCourse is no longer null.
        if (MainActivity.homeSelectCourse == null) {
            MainActivity.homeSelectCourse = new HomeSelectCourse();
            MainActivity.homeSelectCourse.setTemplateId(0);
        }
        return MainActivity.homeSelectCourse.getTemplateId();
    }

    public static boolean isBkClassroomBuild() {
        return "com.bkclassroom".equals("com.cloudquestionbank_junioraccountant");
    }

    public static boolean isPackageGroupA() {
        // True only when the package name literal matches one of the listed names; the other group
        // methods work the same way.
        switch ("com.cloudquestionbank_junioraccountant") {
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_cpa":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_securities":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_account_sub":
            case "cn.bkw_Junior_accountant":
            case "cn.bkw_fire_control":
            case "cn.manufacturing_cost":
            case "com.prisavan_health":
                return true;
            default:
                return false;
        }
    }

    public static boolean isPackageGroupB() {
        switch ("com.cloudquestionbank_junioraccountant") {
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_futures":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_registaccountant":
            case "cn.yutk_fire":
                return true;
            default:
                return false;
        }
    }

    public static boolean isPackageGroupC() {
        switch ("com.cloudquestionbank_junioraccountant") {
            case "com.cqwgquestionbank_firetfw":
            case "com.prisavan_registaccountanttfw":
            case "com.prisavan_abuildingtfw":
            case "com.tfking_junioraccountant":
            case "com.tfking_teacher":
            case "com.tfking_fund":
            case "com.tfking_securities":
            case "com.tfking_erjian":
            case "com.tfking_meconomist":
            case "com.tfking_maccounting":
            case "com.tfking_health":
            case "com.tfking_bank":
            case "com.tfking_institute":
            case "com.tfking_futures":
            case "com.tfking_bankrecruit":
                return true;
            default:
                return false;
        }
    }

    public static boolean isDisabledBuild() {
        switch ("com.cloudquestionbank_junioraccountant") {
            default:
                return false;
        }
    }

    /**
     * The builds of group B show one boot ad per start, the next one each time.
     */
    public static boolean isRotateBootAd() {
        // Follows group B membership exactly.
        return isPackageGroupB();
    }

    /**
     * 上报数据统计绑定信息
     */
    private void reportGioBinding(){
        // Sends device id, uid, package name, market, visitor flag as "1" or "0" and platform "2"
        // to bind analytics to this user.
        Map<String, String> params = new HashMap<>(8);
        params.put("phone_uuid", App.getDeviceId(context));
        params.put("userid", App.getUser(context).getUid());
        params.put("package_name", "com.cloudquestionbank_junioraccountant");
        params.put("market", App.market);
        params.put("is_visitor", App.isVisitor ? "1" : "0");
        params.put("platform", "2");
        // The reply is ignored; only a failed request reaches onRequestError with code 0.
        HttpHelper.request(context, requestTag, App.baseUrl + "/index/addGIOMsg", "添加gio绑定信息", params,
                (message) -> {
                }, (error) -> {
                    onRequestError(0);
                });
    }
}
