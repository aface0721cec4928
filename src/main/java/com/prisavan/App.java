/*
 * Sets up at start what the rest of the app reads statically. That covers the backend base address
 * and market from resources, the xUtils runtime, and a Volley image loader over a small in-memory
 * cache that shares the HttpHelper queue. Lifecycle callbacks track the live activities and the
 * one currently resumed, which isTopActivity and exitApp read. Static flags carry ad, tab and
 * course state between screens, and the main screen calls onMainCreate and onMainDestroy to reset
 * parts of it. getUser rebuilds the saved user from JSON and never returns null.
 */
package com.prisavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.LruCache;

import app.live.HttpHelper;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * The application: the settings read at start, the flags that the screens hand each other, the
 * signed-in user and the list of open screens.
 */
public class App extends Application {
    public static String baseUrl;
    public static String market;
    public static ImageLoader imageLoader;
    public static boolean showBootAd = true;
    public static boolean bootAdShowing;
    public static boolean forceAd;
    public static boolean resetAdFlags;
    // -1: no tab and no course waiting to be shown
    public static int jumpTab = -1;
    public static int jumpCourseId = -1;
    public static int currentTab;
    public static boolean isOffline;
    public static boolean needInitData = true;
    public static boolean isMember;
    public static String memberCourseId = "";
    public static HomeSelectCourse.CourseListBean classCourse;
    public static HomeSelectCourse classExam;
    public static boolean isVisitor;

    /**
     * This is set in onCreate, so getInstance returns null until the application has been created.
     */
    private static App instance;
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity topActivity;

    public HomeSelectCourse homeSelectCourse;
    public HomeSelectCourse.CourseListBean currentCourse;
    public boolean gioBindEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        baseUrl = getString(R.string.base_url);
        market = getString(R.string.market);
        gioBindEnabled = getResources().getBoolean(R.bool.gio_bind_enabled);
        // sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps of any size
        // are kept, and the least recently used one is dropped first.
        LruCache<String, Bitmap> bitmaps = new LruCache<>(20);
        imageLoader = new ImageLoader(HttpHelper.getQueue(this), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each activity stays recorded from creation until destruction, so exitApp can
                // reach every open screen.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The most recently resumed activity counts as the top one.
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only the activity that set topActivity may clear it. Between a pause and the
                // next resume, no activity is on top and isTopActivity answers false.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    /** The signed-in user, kept as JSON under "user" in the default preferences. */
    public static User getUser(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("user", null);
        // A missing key and JSON that parses to null both fall back to a fresh User, whose fields
        // are empty strings.
        User user = json == null ? null : new Gson().fromJson(json, User.class);
        return user == null ? new User() : user;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and that case is turned into an empty string.
        return id == null ? "" : id;
    }

    public static boolean isTopActivity(Class<? extends Activity> activityClass) {
        // The class must match exactly: a subclass of activityClass on top does not count.
        return topActivity != null && topActivity.getClass() == activityClass;
    }

    public static void exitApp() {
        // A copy is walked so that removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** A new main screen re-arms the ad request of every page and ends the boot ad. */
    public void onMainCreate() {
        bootAdShowing = false;
        resetAdFlags = true;
    }

    public void initData() {
        // needInitData starts true. After this call it stays false for the rest of the process
        // unless something sets it again.
        needInitData = false;
    }

    /** Nothing in this project reads the main screen back from App, so it is not kept. */
    public void attachMainActivity(MainActivity activity) {
    }

    public void onMainDestroy() {
        // Puts currentTab back to its initial value 0 for the next main screen.
        currentTab = 0;
    }

    public void detachMainActivity() {
    }
}
