/*
 * Robolectric tests drive AdvertisementOneActivity, the screen that shows a boot ad, through three
 * intent extras: act names where to go next, banner holds the ad list as JSON, and
 * homeSelectCourse is passed on to the main screen. The tests check the five-second skip
 * countdown, and that the screen moves on exactly once whether by skip, timer, tap or return. They
 * also check that taps record an event with the server only when a user is signed in, and that
 * each opening shows the next ad in a rotation kept in the CurBootAdPosition preference. To learn
 * which image a page loads, they read NetworkImageView's private mUrl by reflection.
 */
package com.prisavan.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import adapter.AdPagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.prisavan.AppTestBase;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.view.RootAdsViewPager;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementOneActivityTest extends AppTestBase {

    /**
     * Three ads: page 2 with param 102 opens a live class, page 16 carries a web link, and the
     * third is only used for rotation; the tests read the image URLs but never need the images
     * themselves.
     */
    private static final String ADS = "{\"list\":["
            + "{\"id\":\"ad1\",\"image\":\"http://127.0.0.1:1/img/ad1.png\",\"page\":\"2\",\"param\":\"102\"},"
            + "{\"id\":\"ad2\",\"image\":\"http://127.0.0.1:1/img/ad2.png\",\"page\":\"16\",\"param\":\"https://www.example.com/guide\"},"
            + "{\"id\":\"ad3\",\"image\":\"http://127.0.0.1:1/img/ad3.png\",\"page\":\"1\",\"param\":\"7\"}]}";

    /**
     * The controller is returned, not only the activity, so that tests can pause and resume the
     * screen; homeSelectCourse is fixed so that tests can check it is carried on to MainActivity.
     */
    private ActivityController<AdvertisementOneActivity> open(String act, String banner) {
        Intent intent = new Intent(app, AdvertisementOneActivity.class).putExtra("act", act).putExtra("banner", banner)
                .putExtra("homeSelectCourse", "{\"categoryId\":\"10\"}");
        return Robolectric.buildActivity(AdvertisementOneActivity.class, intent).setup();
    }

    private Intent nextScreen() {
        // Each call takes one intent off the application's queue of started activities, so a later
        // null means nothing else has been started since.
        return shadowOf(app).getNextStartedActivity();
    }

    private String shownImage(AdvertisementOneActivity activity) throws ReflectiveOperationException {
        RootAdsViewPager pager = activity.findViewById(R.id.root_ad_pager);
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        // Assumes that the pager's first child is the image view of the page shown, and reads the
        // URL that view was given.
        return (String) url.get(pager.getChildAt(0));
    }

    private void tap(AdvertisementOneActivity activity) {
        RootAdsViewPager pager = activity.findViewById(R.id.root_ad_pager);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap with no movement instead of
        // a swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private boolean recorded(String id, String event) {
        // Matches a logged ad-record request that names both the ad id and the event code; the
        // tests expect 3 for a skip and 2 for a tap.
        return server.getServed().stream().anyMatch(line -> line.startsWith("/userInfo/addAdRecord")
                && line.contains("id=" + id) && line.contains("event=" + event));
    }

    @Test
    public void showsTheAdCountsDownAndMovesOnWithTheCourse() throws Exception {
        AdvertisementOneActivity activity = open("main", ADS).get();
        TextView jump = activity.findViewById(R.id.id_jump);
        assertEquals("http://127.0.0.1:1/img/ad1.png", shownImage(activity));
        // The label counts whole seconds down from 5: after 4 s nothing has started, and the fifth
        // second opens MainActivity with the course JSON passed on.
        assertEquals("跳过5s", jump.getText().toString());
        advance(1000);
        assertEquals("跳过4s", jump.getText().toString());
        advance(3000);
        assertNull(nextScreen());
        advance(1000);
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("homeSelectCourse").startsWith("{\"categoryId\":\"10\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAdsOrWithBootAdsOffItMovesOnAtOnce() {
        // An empty list finishes at once and goes to the screen that act names, here
        // SelectSubjectActivity for selectSubject.
        assertTrue(open("selectSubject", "{\"list\":[]}").get().isFinishing());
        assertEquals(SelectSubjectActivity.class.getName(), nextScreen().getComponent().getClassName());
        // With App.showBootAd off, even a full list is skipped; login leads to
        // ChooseLoginModeActivity.
        App.showBootAd = false;
        assertTrue(open("login", ADS).get().isFinishing());
        assertEquals(ChooseLoginModeActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void skipRecordsTheFirstAdAndMovesOnOnce() {
        AdvertisementOneActivity activity = open("main", ADS).get();
        // Skipping records ad1 with event 3 and opens MainActivity.
        activity.findViewById(R.id.id_jump).performClick();
        await(() -> recorded("ad1", "3"));
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // the countdown, a return to the screen and a tap lead on too, but no second screen opens
        advance(6000);
        tap(activity);
        activity.onResume();
        assertNull(nextScreen());
    }

    @Test
    public void aTapSignedInRecordsItAndOpensTheAdsPageThenMovesOnWhenBack() {
        // Signed in, a tap on the live-class ad records event 2 and opens LiveDetailsActivity for
        // liveId 102, while the ad screen stays open.
        signIn();
        ActivityController<AdvertisementOneActivity> controller = open("main", ADS);
        tap(controller.get());
        await(() -> recorded("ad1", "2"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent live = nextScreen();
        assertEquals(LiveDetailsActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("102", live.getStringExtra("liveId"));
        assertFalse(controller.get().isFinishing());
        // Coming back to the screen, by pausing and resuming it, is what then moves on to
        // MainActivity.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aTapOnALinkAdMovesOnAtOnce() {
        signIn();
        // A stored position of 1 makes this opening show ad2, the link ad, and a tap on a link
        // finishes the screen at once while the record is still being sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CurBootAdPosition", 1).commit();
        AdvertisementOneActivity activity = open("main", ADS).get();
        tap(activity);
        assertTrue(activity.isFinishing());
        await(() -> recorded("ad2", "2"));
    }

    @Test
    public void aTapSignedOutOnlyMovesOn() {
        AdvertisementOneActivity activity = open("main", ADS).get();
        // Signed out, a tap only moves on: nothing reaches the server, and when the countdown ends
        // later it starts no second screen.
        tap(activity);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        advance(1000);
        assertNull(nextScreen());
        assertTrue(server.getServed().isEmpty());
    }

    @Test
    public void eachOpeningShowsTheNextAdAloneAndWrapsRound() throws Exception {
        String[] shown = new String[4];
        // Each opening shows a one-page pager with the indicator hidden.
        for (int i = 0; i < 4; i++) {
            AdvertisementOneActivity activity = open("main", ADS).get();
            shown[i] = shownImage(activity);
            assertEquals(View.GONE, activity.findViewById(R.id.root_ad_pager_indicator).getVisibility());
            assertEquals(1, ((RootAdsViewPager) activity.findViewById(R.id.root_ad_pager)).getAdapter().getCount());
        }
        // The rotation goes ad1, ad2, ad3 and back to ad1, so the stored position ends at 1, the
        // index of the ad to show next.
        assertTrue(shown[0].endsWith("ad1.png") && shown[1].endsWith("ad2.png") && shown[2].endsWith("ad3.png"));
        assertEquals(shown[0], shown[3]);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("CurBootAdPosition", -1));
    }

    @Test
    public void showsTheBrandedPanelWithTheYear() {
        AdvertisementOneActivity activity = open("main", ADS).get();
        // The branded panel replaces the default one, and its content is the current year followed
        // by the advertisement_content string.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bkw_firecontrol_ad).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.default_ad).getVisibility());
        assertEquals(activity.getString(R.string.advertisement_title), ((TextView) activity.findViewById(R.id.id_tv_title)).getText().toString());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + activity.getString(R.string.advertisement_content),
                ((TextView) activity.findViewById(R.id.id_tv_content)).getText().toString());
    }

    @Test
    public void withMoreThanOneAdThePagerGoesRound() throws Exception {
        AdPagerAdapter adapter = new AdPagerAdapter();
        adapter.setData(new Gson().fromJson(ADS, ADMData.class).getList());
        // With more than one ad the adapter reports Integer.MAX_VALUE pages, so that the pager can
        // keep scrolling round.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        FrameLayout container = new FrameLayout(app);
        // Position 3001 maps to 3001 mod 3 = 1, which is the second ad, ad2.
        adapter.instantiateItem(container, 3 * 1000 + 1);
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals("http://127.0.0.1:1/img/ad2.png", url.get(container.getChildAt(0)));
    }

    @Test
    public void theBackKeyDoesNothing() {
        AdvertisementOneActivity activity = open("main", ADS).get();
        // onKeyDown answers true for Back, so the key is consumed and the screen stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
