/*
 * Fetches live-session parameters from the server through HttpHelper and opens the matching
 * appointment, live or replay screen for the signed-in user. The constructors only store which
 * session to open. Only the liveId constructor starts a request on its own: it fetches live
 * details and opens the appointment screen. The channel-number constructors wait for
 * requestVideoCode or reload. Each instance request shows the activity's loading indicator, and
 * both the success handlers and the shared VolleyErrorHandler hide it again before toasting or
 * starting an activity with requestCode. The static helpers fetch the last play position and
 * evaluation status and report them to a Handler as messages.
 */
package app.live;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AppointmentLiveActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.bean.LiveDetailsBean;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.CustomToast;
import com.prisavan.zhanshi.activity.LiveChatRoomActivity;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LivePresenter {

    /**
     * Simple class name, passed to HttpHelper as the request tag and used as the log tag.
     */
    private String tag = getClass().getSimpleName();
    private BaseActivity activity;
    /**
     * definition starts as "ld" and is overwritten by every requestVideoCode call, so reload
     * repeats whichever definition was requested last.
     */
    private String liveId, definition = "ld", channelNumber, module, courseId, courseName;
    /**
     * Stays 0 unless the int constructor sets it; every startActivityForResult in this class
     * passes it.
     */
    private int requestCode;
    /**
     * Forwarded as the isLivePreview extra; only the three-argument boolean constructor sets it.
     */
    private boolean livePreview = false;

    /**
     * Sends the detail request at once, so the activity must already be able to show a loading
     * indicator; channelNumber, module and courseId stay null here.
     */
    public LivePresenter(BaseActivity context, String liveId) {
        this.activity = context;
        this.liveId = liveId;
        requestLiveDetail();
    }

    /**
     * Sends nothing; call requestVideoCode or reload to open the room. A null or empty module
     * makes openLiveRoom fall back to the server's livetype.
     */
    public LivePresenter(BaseActivity context, String channelNumber, String module, String courseId) {
        this.activity = context;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
    }

    public LivePresenter(BaseActivity context, String channelNumber, String module, String courseId, String courseName) {
        this.activity = context;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    /**
     * The caller gets this requestCode back in onActivityResult when the opened room finishes.
     */
    public LivePresenter(BaseActivity context, String channelNumber, String module, String courseId, int requestCode) {
        this.activity = context;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.requestCode = requestCode;
    }

    /**
     * courseId, courseName and module stay null, so the room receives null course extras and the
     * server's livetype as its module.
     */
    public LivePresenter(BaseActivity context, String channelNumber, boolean preview) {
        this.activity = context;
        this.channelNumber = channelNumber;
        this.livePreview = preview;
    }

    /**
     * Repeats the video-code request with the stored definition, which is "ld" if requestVideoCode
     * was never called.
     */
    public void reload() {
        requestVideoCode(definition);
    }

    private VolleyErrorHandler errorListener;

    /**
     * Creates the handler on first use and then reuses it for both instance requests.
     */
    public VolleyErrorHandler getErrorListener() {
        return errorListener == null ?
                errorListener = new VolleyErrorHandler() : errorListener;
    }

    /**
     * A network failure on either instance request hides the loading indicator and shows the
     * generic network error; nothing is retried.
     */
    class VolleyErrorHandler implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            activity.hideLoading();
            activity.showToast(R.string.network_error);
        }
    }

    /**
     * Sends the user's identity and profile along with liveId, with attr fixed to "1"; a
     * successful response goes to handleLiveDetail.
     */
    private void requestLiveDetail() {
        activity.showLoading(true);
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("avatar", App.getUser(activity).getIcon());
        params.put("name", App.getUser(activity).getNickname());
        params.put("liveId", liveId);
        params.put("attr", "1");
        HttpHelper.request(activity, tag, App.baseUrl + "/zypublicclass/getlivedetail", "【公开课】获取直播课程详情", params, response -> handleLiveDetail(response), getErrorListener());
    }

    /**
     * errcode 0 means success: Gson maps the whole response onto LiveDetailsBean, and the nested
     * data and parameters objects are copied into extras for the appointment screen. Any other
     * code shows the server's errmsg.
     */
    private void handleLiveDetail(String response) {
        activity.hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("errcode");
            String msg = jsonObject.optString("errmsg");
            if (code == 0) {
                // If data or parameters is absent, the getters throw, and the catch below shows
                // the unknown-error toast.
                LiveDetailsBean liveDetailsBean = new Gson().fromJson(response, LiveDetailsBean.class);
                LiveDetailsBean.LiveDetails liveDetails = liveDetailsBean.getData();
                LiveDetailsBean.LiveDetails.Parameters parameters = liveDetails.getParameters();
                activity.startActivityForResult(new Intent(activity, AppointmentLiveActivity.class)
                        .putExtra("channelnumber", liveDetails.getChannelnumber())
                        .putExtra("courseId", liveDetails.getYtkCourseid())
                        .putExtra("roomid", parameters.getRoomid())
                        .putExtra("sign", parameters.getSign())
                        .putExtra("bjy_uid", parameters.getBjy_uid())
                        .putExtra("cover", liveDetails.getCover())
                        .putExtra("username", parameters.getUsername())
                        .putExtra("avatar", parameters.getAvatar())
                        .putExtra("liveId", liveId)
                        .putExtra("share_thum_img_mini", liveDetails.getCover())
                        .putExtra("channelnumber", liveDetails.getChannelnumber())
                        .putExtra("title", liveDetails.getTitle())
                        .putExtra("starttime", liveDetails.getStarttime())
                        .putExtra("talkroomid", liveDetails.getTalkroomid()), requestCode);
            } else {
                activity.showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToast(R.string.unknown_error);
        }
    }

    // 获取视频播放地址(version 2)
    public void requestVideoCode(String definition) {
        // Stored before the request goes out, so reload reuses this definition even if the request
        // fails.
        this.definition = definition;
        activity.showLoading(true);
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("definition", definition);
        HttpHelper.request(activity, tag, App.baseUrl + "/live/getvideocodebychannelnumber_v2", "【班级】读取直播节点相关参数_v2", params, response -> handleVideoCode(response), getErrorListener());
    }

    /**
     * Same errcode check as handleLiveDetail; on success the raw response string is parsed again
     * by openLiveRoom.
     */
    private void handleVideoCode(String response) {
        activity.hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("errcode");
            String msg = jsonObject.optString("errmsg");
            if (code == 0) {
                openLiveRoom(response); // 打开直播房间
            } else {
                activity.showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToast(R.string.unknown_error);
        }
    }

    /**
     * Can be called directly with a response already fetched. It dispatches on livesource: "2"
     * opens the LiveChatRoomActivity of the zhanshi package; "1" opens the activities package
     * LiveChatRoomActivity, but only when videocode is non-empty; "3" opens the replay or live
     * room by state; any other value toasts. Each room gets the same extras, including the parsed
     * parameters re-serialized to JSON.
     */
    public void openLiveRoom(String response) {
        LiveParametersV2 liveParameters = new Gson().fromJson(response, LiveParametersV2.class);
        if (null != liveParameters) {
            // Comparing with the literal first makes a null livesource fall through to the final
            // else.
            if ("2".equals(liveParameters.getLivesource())) {
                activity.startActivityForResult(new Intent(activity, LiveChatRoomActivity.class)
                        .putExtra("channelnumber", channelNumber)
                        .putExtra("courseId", courseId)
                        .putExtra("courseName", courseName)
                        .putExtra("isLivePreview", livePreview)
                        .putExtra("module", TextUtils.isEmpty(module) ? liveParameters.getLivetype() : module)
                        .putExtra("liveParameters", new Gson().toJson(liveParameters)), requestCode);
            } else if ("1".equals(liveParameters.getLivesource())) {
                if (!TextUtils.isEmpty(liveParameters.getVideocode())) {
                    activity.startActivityForResult(new Intent(activity, com.prisavan.activities.LiveChatRoomActivity.class)
                            .putExtra("channelnumber", channelNumber)
                            .putExtra("courseId", courseId)
                            .putExtra("courseName", courseName)
                            .putExtra("isLivePreview", livePreview)
                            .putExtra("module", TextUtils.isEmpty(module) ? liveParameters.getLivetype() : module)
                            .putExtra("liveParameters", new Gson().toJson(liveParameters)), requestCode);
                } else {
                    CustomToast toast = CustomToast.create(activity, "直播播放地址错误，请联系客服处理！", CustomToast.LENGTH_SHORT);
                    toast.show();
                    // VdsAgent is told about each toast after it is shown.
                    VdsAgent.showToast(toast);
                }
            } else if ("3".equals(liveParameters.getLivesource())) {
                // Only state "vod" selects the replay room; any other state, including null,
                // selects the live room.
                Class<?> clazz = TextUtils.equals(liveParameters.getState(), "vod") ? BJYReplayChatRoomActivity.class : BJYLiveChatRoomActivity.class;
                activity.startActivityForResult(new Intent(activity, clazz)
                        .putExtra("channelnumber", channelNumber)
                        .putExtra("courseId", courseId)
                        .putExtra("courseName", courseName)
                        .putExtra("isLivePreview", livePreview)
                        .putExtra("module", TextUtils.isEmpty(module) ? liveParameters.getLivetype() : module)
                        .putExtra("liveParameters", new Gson().toJson(liveParameters)), requestCode);
            } else {
                CustomToast toast = CustomToast.create(activity, "直播正在完善中，请耐心等待！", CustomToast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } else {
            // LogUtil.error also appends this line to the log file, even when Logcat output is
            // disabled.
            LogUtil.error(tag, "\n ------liveParametersV2 is null---\n");
            activity.showToast(R.string.unknown_error);
        }
    }

    /**
     * 获取用户观看最后的位置
     */
    public static void fetchLastPlayPosition(Context context, Handler handler, String courseid, String type, String code) {
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        params.put("type", type);
        params.put("courseid", courseid);
        params.put("code", code);
        HttpHelper.request(context, context.getClass().getSimpleName(), App.baseUrl + "/live/getlastplayposition", "【直播】获取用户观看最后的位置", params, response -> handleLastPlayPosition(context, handler, response), error -> showLastPositionError(context, error));
    }

    // 处理获取到的最后的位置
    private static void handleLastPlayPosition(Context context, Handler handler, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("errcode");
            String msg = jsonObject.optString("errmsg");
            // Zero defaults mean a parseable response always produces a message, carrying zeros
            // when the server reports an error.
            int lastposition = 0;
            int unitid = 0;
            if (code == 0) {
                // These values become arg1 and arg2 of the message sent below.
                lastposition = jsonObject.optInt("lastposition");
                unitid = jsonObject.optInt("unitid");
            } else {
                LogUtil.error(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + msg + "-------");
            }
            // 4882: 最后播放位置的消息
            handler.obtainMessage(4882, lastposition, unitid).sendToTarget();
        } catch (Exception e) {
            Toast toast = CustomToast.makeText(context, R.string.unknown_error, CustomToast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            e.printStackTrace();
        }
    }

    /**
     * The VolleyError is not inspected; every failure shows the same network-error toast.
     */
    private static void showLastPositionError(Context context, VolleyError error) {
        Toast toast = CustomToast.makeText(context, R.string.network_error, CustomToast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /**
     * 判断该视频、直播是否评价
     */
    public static void checkEvaluation(Context context, Handler handler, String type,
                                       String courseid, String module, String vid) {
        // The keys are sent exactly as written, including the capitalised Type and CourseId.
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("Type", type);
        params.put("CourseId", courseid);
        params.put("module", module);
        params.put("vid", vid);
        HttpHelper.request(context, context.getClass().getSimpleName(), App.baseUrl + "/video/isEvaluateAuditionClass", "【直播】新示例官网判断该视频、直播是否评价", params, response -> handleEvaluation(context, handler, response), error -> showEvaluationError(context, error));
    }

    /**
     * Sends message 4886 with a Boolean obj: errcode 0 gives false, and any other code gives true
     * and logs errmsg.
     */
    private static void handleEvaluation(Context context, Handler handler, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            boolean isEvaluate;
            if (0 == errcode) {
                isEvaluate = false;
            } else {
                isEvaluate = true;
                LogUtil.error(context.getClass().getSimpleName(), "-----getEvaluation 错误信息：" + errmsg + "-------");
            }
            // 4886: 是否评价的消息
            handler.obtainMessage(4886, isEvaluate).sendToTarget();
        } catch (Exception e) {
            Toast toast = CustomToast.makeText(context, R.string.unknown_error, CustomToast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            e.printStackTrace();
        }
    }

    /**
     * The error is not inspected; no handler message is sent on network failure.
     */
    private static void showEvaluationError(Context context, VolleyError error) {
        Toast toast = CustomToast.makeText(context, R.string.network_error, CustomToast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }
}
