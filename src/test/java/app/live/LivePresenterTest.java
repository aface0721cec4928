/*
 * Exercises LivePresenter against the BackendServer that AppTestBase starts, with a signed-in user
 * and a FreeCollarActivity as host. Presenters made with a live id or a channel either open a room
 * through startActivityForResult or show an error toast; the static fetchLastPlayPosition and
 * checkEvaluation post their result to the test's handler. The helpers opened() and toast() pump
 * the main looper until such a result exists.
 */
package app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisavan.App;
import com.prisavan.AppTestBase;
import com.prisavan.R;
import com.prisavan.activities.AppointmentLiveActivity;
import com.prisavan.activities.FreeCollarActivity;
import com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LivePresenterTest extends AppTestBase {

    /**
     * Host created by the last screen() call; later presenters in the same test reuse it.
     */
    private FreeCollarActivity activity;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message because the looper recycles the original
            // after handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    private FreeCollarActivity screen() {
        // The user signed in here, uid 1001 and nickname 小王, is what the room intents carry.
        signIn();
        return activity = Robolectric.buildActivity(FreeCollarActivity.class).setup().get();
    }

    private ShadowActivity.IntentForResult opened() {
        // Peeks so that waiting consumes nothing; the get then removes the start, so the next call
        // sees only a newer one.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private String toast() {
        // Any earlier toast satisfies this wait, which is why tests reset ShadowToast before
        // expecting a new one.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theLiveDetailOpensTheAppointmentRoom() {
        // A single string argument is a live id; the detail served for 101 supplies each extra
        // checked below.
        new LivePresenter(screen(), "101");
        Intent room = opened().intent;
        assertEquals(AppointmentLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("ch-1001", room.getStringExtra("channelnumber"));
        assertEquals("3001", room.getStringExtra("courseId"));
        assertEquals("room-101", room.getStringExtra("roomid"));
        // Only the sign's length is fixed, keeping the test independent of how it is derived.
        assertEquals(16, room.getStringExtra("sign").length());
        assertEquals("1001", room.getStringExtra("bjy_uid"));
        assertEquals("小王", room.getStringExtra("username"));
        assertEquals("101", room.getStringExtra("liveId"));
        assertEquals("tr-101", room.getStringExtra("talkroomid"));
        assertTrue(room.getStringExtra("cover").endsWith("/img/cover.png"));
    }

    @Test
    public void theLiveDetailsErrorsShowTheirMessages() throws Exception {
        new LivePresenter(screen(), "999");
        assertEquals("直播课不存在: 999", toast());

        // A second server, on a free port the system picks, answers every path with errcode 0 and
        // no data, which yields the unknown-error toast.
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noData.createContext("/", exchange -> {
            byte[] body = "{\"errcode\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noData.start();
        App.baseUrl = "http://127.0.0.1:" + noData.getAddress().getPort();
        ShadowToast.reset();
        new LivePresenter(activity, "101");
        assertEquals(app.getString(R.string.unknown_error), toast());
        // After stop, App.baseUrl still names the closed port, so the next request fails to
        // connect and the network-error toast appears; AppTestBase resets the URL before the next
        // test.
        noData.stop(0);

        ShadowToast.reset();
        new LivePresenter(activity, "101");
        assertEquals(app.getString(R.string.network_error), toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theLiveSourcePicksTheRoomAndReloadAsksForTheLastDefinition() {
        // The int last argument becomes the room's request code, 7 here, and this channel opens
        // the LiveChatRoomActivity of the zhanshi package.
        LivePresenter zhanshi = new LivePresenter(screen(), "ch-2001", "", "3002", 7);
        zhanshi.requestVideoCode("ld");
        ShadowActivity.IntentForResult room = opened();
        assertEquals(com.prisavan.zhanshi.activity.LiveChatRoomActivity.class.getName(), room.intent.getComponent().getClassName());
        assertEquals(7, room.requestCode);
        assertEquals("live", room.intent.getStringExtra("module"));
        assertEquals("3002", room.intent.getStringExtra("courseId"));

        LivePresenter own = new LivePresenter(activity, "ch-1001", "class", "3001", "初级会计实务");
        own.requestVideoCode("hd");
        opened();
        // reload asks again with the last definition passed, hd, so the room parameters carry
        // vc-1001-hd.
        own.reload();
        room = opened();
        assertEquals(com.prisavan.activities.LiveChatRoomActivity.class.getName(), room.intent.getComponent().getClassName());
        assertEquals("class", room.intent.getStringExtra("module"));
        assertEquals("初级会计实务", room.intent.getStringExtra("courseName"));
        assertTrue(room.intent.getStringExtra("liveParameters").contains("vc-1001-hd"));

        // Channel ch-3001 leads to the replay room; the boolean form opens the live room as a
        // preview with request code 0.
        new LivePresenter(activity, "ch-3001", "", "3001").requestVideoCode("ld");
        assertEquals(BJYReplayChatRoomActivity.class.getName(), opened().intent.getComponent().getClassName());
        new LivePresenter(activity, "ch-3002", true).requestVideoCode("ld");
        room = opened();
        assertEquals(BJYLiveChatRoomActivity.class.getName(), room.intent.getComponent().getClassName());
        assertTrue(room.intent.getBooleanExtra("isLivePreview", false));
        assertEquals(0, room.requestCode);
    }

    @Test
    public void aSourceWithoutRoomOnlyShowsAToast() {
        // Each of these channels ends in its own toast and no room: a bad play address, a live not
        // yet ready, an unknown channel.
        new LivePresenter(screen(), "ch-1002", "", "3001").requestVideoCode("ld");
        assertEquals("直播播放地址错误，请联系客服处理！", toast());
        ShadowToast.reset();
        new LivePresenter(activity, "ch-9001", "", "3001").requestVideoCode("ld");
        assertEquals("直播正在完善中，请耐心等待！", toast());
        ShadowToast.reset();
        new LivePresenter(activity, "ch-0000", "", "3001").requestVideoCode("ld");
        assertEquals("直播频道不存在: ch-0000", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theLastPlayPositionReachesTheHandlerAndIsZeroAfterAnError() {
        LivePresenter.fetchLastPlayPosition(screen(), handler, "3001", "1", "v1");
        await(() -> messages.size() == 1);
        // The saved position for course 3001 arrives as what 4882 with arg1 305 and arg2 12; for
        // 3002 the backend errors and both args fall back to 0.
        assertEquals(4882, messages.get(0).what);
        assertEquals(305, messages.get(0).arg1);
        assertEquals(12, messages.get(0).arg2);
        LivePresenter.fetchLastPlayPosition(activity, handler, "3002", "1", "v1");
        await(() -> messages.size() == 2);
        assertEquals(0, messages.get(1).arg1);
        assertEquals(0, messages.get(1).arg2);
    }

    @Test
    public void theEvaluationCheckSendsWhetherTheUserHasEvaluated() {
        LivePresenter.checkEvaluation(screen(), handler, "1", "3001", "live", "v1");
        await(() -> messages.size() == 1);
        // what 4886 carries a Boolean in obj: false for video v1, true for v-evaluated.
        assertEquals(4886, messages.get(0).what);
        assertFalse((Boolean) messages.get(0).obj);
        LivePresenter.checkEvaluation(activity, handler, "1", "3001", "live", "v-evaluated");
        await(() -> messages.size() == 2);
        assertTrue((Boolean) messages.get(1).obj);
    }
}
