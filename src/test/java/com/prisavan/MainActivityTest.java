/*
 * Drives MainActivity under Robolectric against the BackendServer that AppTestBase starts and
 * resets statics for. start() signs in, builds the activity and waits until the fragment in
 * main_content_fl has a view, since the first page waits for the category. Tests then read the
 * page with page(), bottom-bar items with barItem(), and with served() how many logged requests
 * began with a path; saveCategory seeds the cached App_category JSON that a start reads in place
 * of a category request. Pending tabs and the class check are set through App statics and
 * triggered by a pause and resume.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.udesk.UdeskSDKManager;

import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;
import com.prisavan.activities.FreeCollarActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MyScrollView;

import dialog.AdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Fragment page(MainActivity activity) {
        // Tab switches commit fragment transactions asynchronously; running them first keeps
        // findFragmentById from returning the old page.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    private ActivityController<MainActivity> start(Intent intent) {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        await(() -> page(controller.get()) != null && page(controller.get()).getView() != null);
        return controller;
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class)).get();
    }

    private View barItem(MainActivity activity, int position) {
        RecyclerView bar = activity.findViewById(R.id.mainbar_rv);
        // Holders are bound after layout, so the wait covers a bar that is still filling; position
        // 0 is the first tab.
        await(() -> bar.findViewHolderForAdapterPosition(position) != null);
        return bar.findViewHolderForAdapterPosition(position).itemView;
    }

    private long served(String prefix) {
        // Logged lines carry the query string too, which later tests search for parameters such as
        // isChange=1.
        return server.getServed().stream().filter(line -> line.startsWith(prefix)).count();
    }

    private void saveCategory(String json) {
        prefs().edit().putString("App_category", json).commit();
    }

    @Test
    public void onlineStartRequestsSavesAndShowsTheCategoryThenASecondStartReadsIt() {
        MainActivity activity = start();
        assertTrue(page(activity) instanceof HomeFragment);
        // Category 10 as served gives five tabs, the first selected and the second labelled 题库.
        assertEquals(5, MainActivity.mainBarAdapter.getItemCount());
        assertTrue(barItem(activity, 0).isSelected());
        assertEquals("题库", ((TextView) barItem(activity, 1).findViewById(R.id.main_bar_tv)).getText().toString());
        // The second tab's dot may show only after a later answer, hence the wait.
        await(() -> barItem(activity, 1).findViewById(R.id.main_bar_dot).getVisibility() == View.VISIBLE);
        assertEquals("10", new Gson().fromJson(prefs().getString("App_category", null), HomeSelectCourse.class).getCategoryId());

        // The second start reads the saved App_category, so only one category request is logged
        // across both starts.
        start();
        assertEquals(1, served("/exam/getcategoryinfo"));
    }

    @Test
    public void theBarShowsEachTabsPageAndScrollsHomeToTheTop() {
        MainActivity activity = start();
        barItem(activity, 1).performClick();
        assertTrue(page(activity) instanceof MyQuestionsFragment);
        barItem(activity, 2).performClick();
        assertTrue(page(activity) instanceof LiveFragmentNew);
        barItem(activity, 3).performClick();
        // The fourth tab starts FreeCollarActivity with category 10 instead of replacing the page.
        Intent free = shadowOf(app).getNextStartedActivity();
        assertEquals(FreeCollarActivity.class.getName(), free.getComponent().getClassName());
        assertEquals("10", free.getStringExtra("categoryId"));
        barItem(activity, 0).performClick();
        assertTrue(page(activity) instanceof HomeFragment);

        // Three hundred lines of text make the home page tall enough to scroll to 400.
        MyScrollView scroll = page(activity).getView().findViewById(R.id.home_scrollview);
        ((TextView) scroll.findViewById(R.id.page_text)).setText(new String(new char[300]).replace("\0", "行\n"));
        await(() -> !scroll.isLayoutRequested());
        // Smooth scrolling off makes any scroll back to the top jump at once, so the position can
        // be read right after the click.
        scroll.setSmoothScrollingEnabled(false);
        scroll.scrollTo(0, 400);
        assertEquals(400, scroll.getScrollY());
        // Tapping the selected home tab again scrolls home back to 0.
        barItem(activity, 0).performClick();
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void offlineShowsTheMinePageAndSwitchesBetweenTheTwoOfflineTabsSendingNothing() {
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("offlineTag", true)).get();
        // With offlineTag the offline bar shows, the Mine page comes first, and the bar's two
        // items switch between it and home.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_ll).getVisibility());
        assertTrue(page(activity) instanceof MyFragment);
        assertTrue(activity.findViewById(R.id.main_mybar_iv).isSelected());
        activity.findViewById(R.id.main_homebar_ll).performClick();
        assertTrue(page(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.main_homebar_tv).isSelected());
        assertFalse(activity.findViewById(R.id.main_mybar_tv).isSelected());
        // A second of looper time with an empty request log shows that offline mode sends nothing.
        advance(1000);
        assertTrue(server.getServed().isEmpty());
    }

    @Test
    public void theClassCheckOpensTheSubjectsOrOffersTheServiceChat() {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        // The resume check reads App.classExam, App.classCourse and jumpTab 9527; pausing and
        // resuming triggers it.
        App.classExam = new Gson().fromJson("{\"categoryId\":\"10\"}", HomeSelectCourse.class);
        App.classCourse = new Gson().fromJson("{\"id\":\"3001\"}", HomeSelectCourse.CourseListBean.class);
        App.jumpTab = 9527;
        controller.pause().resume();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent subjects = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectSubjectActivity.class.getName(), subjects.getComponent().getClassName());
        assertEquals("10", subjects.getStringExtra("categoryId"));
        assertTrue(subjects.getStringExtra("courses").contains("3001"));
        // Opening the subject screen for the class consumes App.classCourse, setting it to null.
        assertNull(App.classCourse);

        // For category 20 the resume instead offers a CommonDialog and resets jumpTab to -1.
        App.classExam = new Gson().fromJson("{\"categoryId\":\"20\"}", HomeSelectCourse.class);
        controller.pause().resume();
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(-1, App.jumpTab);
        dialog.findViewById(R.id.dialog_left).performClick();
        // The left button opens the Udesk chat with uid 1001 as token, the nickname as nick_name
        // and the username as cellphone, and the dialog is closed.
        assertEquals("1001", UdeskSDKManager.getInstance().getLastToken());
        assertEquals("小王", UdeskSDKManager.getInstance().getLastConfig().getDefaultUserInfo().get("nick_name"));
        assertEquals("wang01", UdeskSDKManager.getInstance().getLastConfig().getDefaultUserInfo().get("cellphone"));
        assertFalse(dialog.isShowing());

        App.jumpTab = 9527;
        controller.pause().resume();
        // Waits for a new dialog, not the one closed above.
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog() != dialog);
        // With no active network the same button shows the network-error toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingTabShowsOnceOnResume() {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        // jumpTab 7 shows the live page at bar position 2 on the next resume and is cleared to -1.
        App.jumpTab = 7;
        controller.pause().resume();
        assertTrue(page(controller.get()) instanceof LiveFragmentNew);
        assertEquals(-1, App.jumpTab);
        assertTrue(barItem(controller.get(), 2).isSelected());
    }

    @Test
    public void theAskedTabShowsOnceTheCategoryArrivesAndOnANewIntent() {
        // showtag 7 selects the live page once the category arrives; a new intent with 6 switches
        // to MyFragment without asking for the category again.
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class).putExtra("showtag", 7));
        assertTrue(page(controller.get()) instanceof LiveFragmentNew);
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("showtag", 6));
        await(() -> page(controller.get()) instanceof MyFragment);
        assertEquals(1, served("/exam/getcategoryinfo"));
    }

    @Test
    public void aStartWithASavedCategoryShowsTheAskedTabOrElseTheFirst() {
        // Cached category 10 with two tabs, types 8 and 7, so no category request is needed.
        saveCategory("{\"categoryId\":\"10\",\"templateId\":0,\"courseList\":[{\"id\":\"3001\"}],"
                + "\"appTabbarList\":[{\"title\":\"题库\",\"type\":\"8\"},{\"title\":\"直播\",\"type\":\"7\"}]}");
        assertTrue(page(start(new Intent(app, MainActivity.class).putExtra("showtag", 7)).get()) instanceof LiveFragmentNew);
        // An unknown showtag, 99, falls back to the first tab, whose type 8 page is
        // MyQuestionsFragment.
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("showtag", 99)).get();
        assertTrue(page(activity) instanceof MyQuestionsFragment);
        assertTrue(barItem(activity, 0).isSelected());
        assertEquals(0, served("/exam/getcategoryinfo"));
    }

    @Test
    public void fixedTemplatesGiveTheirOwnTabs() {
        // templateId 3 gives four fixed tabs, the first 发现 showing FindFragment, though
        // appTabbarList is empty.
        saveCategory("{\"categoryId\":\"20\",\"templateId\":3,\"courseList\":[{\"id\":\"4001\"}],\"appTabbarList\":[]}");
        MainActivity activity = start();
        assertEquals(4, MainActivity.mainBarAdapter.getItemCount());
        assertEquals("发现", ((TextView) barItem(activity, 0).findViewById(R.id.main_bar_tv)).getText().toString());
        assertTrue(page(activity) instanceof FindFragment);
    }

    @Test
    public void theSavedCourseIsChosenOnlyWhileItIsInTheList() {
        // The saved course sits in per-user preferences, user_1001 for uid 1001; 3002 is in
        // category 10's course list and is chosen, 9999 is not, so the first course, 3001, is
        // taken.
        SharedPreferences user = app.getSharedPreferences("user_1001", Context.MODE_PRIVATE);
        user.edit().putString("default_course", "{\"id\":\"3002\"}").commit();
        start();
        assertEquals("3002", MainActivity.currentCourse.getId());
        user.edit().putString("default_course", "{\"id\":\"9999\"}").commit();
        start();
        assertEquals("3001", MainActivity.currentCourse.getId());
    }

    @Test
    public void aStartForACourseOfTheCategoryNeedsNoSavedCourseNorCachedData() {
        // The categoryId and courseId extras pick course 3002 with nothing saved; offline with the
        // same extras still opens on MyFragment.
        Intent forCourse = new Intent(app, MainActivity.class).putExtra("categoryId", "10").putExtra("courseId", "3002");
        start(new Intent(forCourse));
        assertEquals("3002", MainActivity.currentCourse.getId());
        assertTrue(page(start(new Intent(forCourse).putExtra("offlineTag", true)).get()) instanceof MyFragment);
    }

    @Test
    public void adsAreAskedOncePerPageUntilReArmedOrForcedAndShowOnTop() {
        MainActivity activity = start();
        // The first call for page 首页 requests ads and shows an AdDialog; the repeat is skipped
        // because that page was already asked.
        MainActivity.loadAds("2", "10", "3001", "1.0", "1", activity, "首页");
        await(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        MainActivity.loadAds("2", "10", "3001", "1.0", "1", activity, "首页");
        // forceAd makes the next call request again, the second logged request.
        App.forceAd = true;
        MainActivity.loadAds("2", "10", "3001", "1.0", "1", activity, "首页");
        await(() -> served("/userInfo/getAdList") == 2);
        // resetAdFlags re-arms the pages, giving the third request.
        App.resetAdFlags = true;
        MainActivity.loadAds("2", "10", "3001", "1.0", "1", activity, "首页");
        await(() -> served("/userInfo/getAdList") == 3);
        // An unrecognised page name sends nothing, so the count stays at 3.
        MainActivity.loadAds("2", "10", "3001", "1.0", "1", activity, "未知页面");
        advance(500);
        assertEquals(3, served("/userInfo/getAdList"));
        assertTrue(server.getServed().stream().anyMatch(line -> line.startsWith("/userInfo/getAdList") && line.contains("isChange=1")));

        advance(500);
        Dialog ad = ShadowDialog.getLatestDialog();
        // A tap on the image closes the dialog, logs an addAdRecord with id ad4 and event 2, and
        // opens the live page for 101 from the ad's jump.
        ad.findViewById(R.id.ad_dialog_image).performClick();
        assertFalse(ad.isShowing());
        await(() -> served("/userInfo/addAdRecord") == 1);
        assertTrue(server.getServed().stream().anyMatch(line -> line.contains("id=ad4") && line.contains("event=2")));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("101", shadowOf(app).getNextStartedActivity().getStringExtra("liveId"));

        ShadowDialog.reset();
        // With LiveDetailsActivity built after the main screen, a forced request is still sent but
        // no AdDialog shows.
        Robolectric.buildActivity(LiveDetailsActivity.class, new Intent().putExtra("liveId", "102")).setup();
        App.forceAd = true;
        MainActivity.loadAds("2", "10", "3001", "1.0", "1", activity, "首页");
        await(() -> served("/userInfo/getAdList") == 4);
        advance(500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdDialog);
    }

    @Test
    public void aPendingJumpRunsOnceSignedInAndNotAsAVisitor() {
        prefs().edit().putBoolean("jump_pending", true).putString("jump_param", "{\"pageId\":\"2\",\"param\":\"101\"}").commit();
        // As a visitor the saved jump does not run and stays pending; the signed-in start then
        // opens LiveDetailsActivity for 101 and clears jump_pending.
        App.isVisitor = true;
        start();
        advance(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        App.isVisitor = false;
        start();
        advance(100);
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveDetailsActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("101", live.getStringExtra("liveId"));
        assertFalse(prefs().getBoolean("jump_pending", true));
    }

    @Test
    public void theNoticeDialogClosesOpensTheSettingsAndSyncsTheReminder() {
        MainActivity activity = start();
        prefs().edit().putString("isOpenNoticeAuthority", "0").commit();
        // showNoticeDialog stores the current notification permission in isOpenNoticeAuthority, 1
        // when enabled, and the close button records notice_closed_time.
        activity.showNoticeDialog();
        assertEquals("1", prefs().getString("isOpenNoticeAuthority", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_iv).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs().getLong("notice_closed_time", 0) > 0);

        // With notifications off the flag becomes 0 and the go button opens this package's app
        // notification settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        activity.showNoticeDialog();
        assertEquals("0", prefs().getString("isOpenNoticeAuthority", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity activity = start();
        // jump_pending is set so the exit can be seen clearing it; the first back only shows a
        // toast, the second finishes.
        prefs().edit().putBoolean("jump_pending", true).commit();
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("jump_pending", true));
    }

    @Test
    public void theStartBindsTheUserForAnalytics() {
        start();
        // The start sends userid 1001 and the package name to addGIOMsg once and sets the same
        // user id in GrowingIO.
        await(() -> served("/index/addGIOMsg") == 1);
        assertTrue(server.getServed().stream().anyMatch(line -> line.startsWith("/index/addGIOMsg")
                && line.contains("userid=1001") && line.contains("package_name=com.cloudquestionbank_junioraccountant")));
        assertEquals("1001", GrowingIO.getInstance().getUserId());
    }

    @Test
    public void theBuildSwitchesAnswerForTheAppsOwnId() {
        // In this build only group B and the rotating boot ad are on, and a started screen reports
        // template 0.
        assertTrue(MainActivity.isPackageGroupB());
        assertTrue(MainActivity.isRotateBootAd());
        assertFalse(MainActivity.isPackageGroupA() || MainActivity.isPackageGroupC() || MainActivity.isBkClassroomBuild()
                || MainActivity.isDisabledBuild());
        assertEquals(0, start().getTemplateId());
    }
}
