/*
 * Robolectric tests drive LiveDetailsActivity for a signed-in user against the test server,
 * opening it with a liveId extra and reading its views to check the class details, the countdown,
 * subscribing, the consult button, and what happens when a class is already live or over. The
 * helper start builds the activity, and open then waits until the activity has either finished
 * itself or filled the subscribe label. The tests read state back through text, countdown and
 * served, which counts server requests by path prefix. Time moves through the base class's
 * advance, and network failure is produced by stopping the server or clearing the active network.
 */
package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.udesk.UdeskSDKManager;

import com.prisavan.AppTestBase;
import com.prisavan.App;
import com.prisavan.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailsActivityTest extends AppTestBase {

    private LiveDetailsActivity start(String liveId) {
        // Signing in first makes every screen in these tests belong to the signed-in user; setup()
        // takes the activity through create, start and resume before it is returned.
        signIn();
        return Robolectric.buildActivity(LiveDetailsActivity.class,
                new Intent(app, LiveDetailsActivity.class).putExtra("liveId", liveId)).setup().get();
    }

    private LiveDetailsActivity open(String liveId) {
        LiveDetailsActivity activity = start(liveId);
        // Either end condition counts: classes that are live or over finish the screen instead of
        // filling the label, and without this wait the assertions would read views the response
        // has not filled yet.
        await(() -> activity.isFinishing() || text(activity, R.id.live_details_subscribe_tv).length() > 0);
        return activity;
    }

    private int countdown(LiveDetailsActivity activity) {
        // Turns the four countdown views into total seconds, e.g. 1 day, 2 h, 3 min and 4 s give
        // 86400 + 7200 + 180 + 4 = 93784; parseInt throws if a view is empty or not a plain
        // number.
        return Integer.parseInt(text(activity, R.id.live_details_day)) * 86400 + Integer.parseInt(text(activity, R.id.live_details_hours)) * 3600
                + Integer.parseInt(text(activity, R.id.live_details_minute)) * 60 + Integer.parseInt(text(activity, R.id.live_details_second));
    }

    private String text(LiveDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private long served(String prefix) {
        // Each request the server handled is one line beginning with its path, so a request sent
        // twice counts twice.
        return server.getServed().stream().filter(line -> line.startsWith(prefix)).count();
    }

    private void pullToRefresh(LiveDetailsActivity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_live);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is fetched by
        // reflection and called directly, as a real swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first so that the wait below can see it go off once the
        // activity has finished its reload.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        await(() -> !layout.isRefreshing());
    }

    @Test
    public void showsTheClassAndReloadsOnAPullAlsoAfterANetworkError() throws Exception {
        LiveDetailsActivity activity = open("102");
        assertEquals("经济法基础 公开课", text(activity, R.id.id_title));
        assertEquals("经济法基础 公开课", text(activity, R.id.live_details_title));
        assertEquals("56人预约", text(activity, R.id.live_details_subscribe_number));
        // Only the shape of the time range is fixed, because the actual times depend on when the
        // run happens.
        assertTrue(text(activity, R.id.live_details_date).matches("直播时间: \\d\\d月\\d\\d日 \\d\\d:\\d\\d—\\d\\d:\\d\\d"));
        assertEquals("立即预约", text(activity, R.id.live_details_subscribe_tv));
        // The details text sits in the fragment placed inside live_details_fram, so the view is
        // looked up within that container.
        TextView details = activity.findViewById(R.id.live_details_fram).findViewById(R.id.page_text);
        assertEquals("从零讲起，适合刚开始备考的同学。", details.getText().toString());

        pullToRefresh(activity);
        // One load on opening plus one on the pull gives two requests.
        assertEquals(2, served("/zypublicclass/getlivedclass"));
        // Pending transactions run first, so a reload that added its fragment again would show up
        // here as a second fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // With the server stopped the reload fails, and the activity must report this with the
        // network error toast.
        server.stop();
        pullToRefresh(activity);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownClassShowsTheServersMessage() {
        start("999");
        // The test waits for the toast rather than using open, because for an unknown class the
        // subscribe label may never be filled.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("直播课不存在: 999", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCountdownTicksWithBorrowAndAtZeroOpensTheRoomAndAClassThatHasEndedFinishes() {
        LiveDetailsActivity later = open("102");
        int left = countdown(later);
        // The test expects class 102 to start about 1563 minutes ahead, that is 93780 seconds; the
        // 5-second slack covers the time that passes before the read.
        assertTrue(Math.abs(1563 * 60 - left) < 5);
        // Advancing 61 seconds must take exactly 61 off, which crosses a minute boundary and so
        // checks that seconds borrow from minutes.
        advance(61000);
        assertEquals(left - 61, countdown(later));
        LiveDetailsActivity ended = open("104");
        // A class that has ended finishes the screen at once, with result code 1 and
        // reservationState "1".
        assertTrue(ended.isFinishing());
        assertEquals(1, shadowOf(ended).getResultCode());
        assertEquals("1", shadowOf(ended).getResultIntent().getStringExtra("reservationState"));

        LiveDetailsActivity soon = open("103");
        // Class 103 starts within the next 61 seconds, so the countdown reaches zero, the screen
        // finishes with reservationState "0" and the live room opens for that class.
        advance(61000);
        assertTrue(soon.isFinishing());
        assertEquals(1, shadowOf(soon).getResultCode());
        assertEquals("0", shadowOf(soon).getResultIntent().getStringExtra("reservationState"));
        // The room may be started after the screen finishes, so the test waits for the intent
        // instead of reading it at once.
        await(() -> shadowOf(soon).peekNextStartedActivityForResult() != null);
        Intent room = shadowOf(soon).getNextStartedActivityForResult().intent;
        assertEquals(AppointmentLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("103", room.getStringExtra("liveId"));
    }

    @Test
    public void aClassAlreadyLiveOpensTheRoomAtOnce() {
        // A class already in progress skips the details and opens the room straight away; the room
        // intent carries the class's channel number.
        LiveDetailsActivity activity = open("101");
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("reservationState"));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("ch-1001", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("channelnumber"));
    }

    @Test
    public void subscribingCountsUpOnceAndOpensTheMiniProgramDialog() {
        LiveDetailsActivity activity = open("102");
        List<Object> sent = new ArrayList<>();
        // Replaces the activity's WeChat API with a proxy that records each sendReq argument and
        // answers true for boolean methods and null for all others, so no WeChat app is needed.
        activity.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
        activity.findViewById(R.id.live_details_subscribe_btn).performClick();
        // A single click must raise the shown count by exactly one, from 56 to 57, and report the
        // subscription back through the result.
        assertEquals("57人预约", text(activity, R.id.live_details_subscribe_number));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("reservationState"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The applet button must send a request to launch the app's mini program at the
        // official-account page.
        dialog.findViewById(R.id.attention_applet_btn).performClick();
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals(activity.getString(R.string.wx_mini_user_name), req.userName);
        assertEquals("/group_live_share/pages/officialAccount/officialAccount", req.path);
        dialog.findViewById(R.id.home_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        await(() -> text(activity, R.id.live_details_subscribe_tv).equals("已预约"));

        // A second click on a class already subscribed shows a new dialog but must not subscribe
        // again.
        activity.findViewById(R.id.live_details_subscribe_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // With no API set, the applet button falls back to the network error toast.
        activity.api = null;
        ShadowDialog.getLatestDialog().findViewById(R.id.attention_applet_btn).performClick();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        advance(500);
        // After 500 ms only one subscribe request has reached the server, which confirms the
        // second click sent none.
        assertEquals(1, served("/zypublicclass/subscribeliveclass"));

        // A fresh screen reads the subscription back from the server, which shows it was stored
        // there and not only displayed.
        LiveDetailsActivity again = open("102");
        assertEquals("已预约", text(again, R.id.live_details_subscribe_tv));
        assertEquals("57人预约", text(again, R.id.live_details_subscribe_number));
    }

    @Test
    public void consultOpensTheServiceChatOnlineOnly() {
        LiveDetailsActivity activity = open("102");
        activity.findViewById(R.id.live_details_consult).performClick();
        // The chat is opened with the user id as the token and a cellphone in its default user
        // info, using the values of the user that signIn set up.
        assertEquals("1001", UdeskSDKManager.getInstance().getLastToken());
        assertEquals("wang01", UdeskSDKManager.getInstance().getLastConfig().getDefaultUserInfo().get("cellphone"));
        // Clearing the active network makes the same click show the network error toast instead of
        // opening the chat.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.live_details_consult).performClick();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
