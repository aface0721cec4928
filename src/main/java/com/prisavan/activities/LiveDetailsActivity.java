/*
 * Shows one live class, chosen by the "liveId" intent extra. It fetches the class from the server,
 * fills the title, cover, time label and presentation fragment, runs a day/hour/minute/second
 * countdown, and lets the user subscribe or open a support chat. Control flows from onCreate
 * through initViews to loadLiveDetails, and the reply comes back to onResponse, matched by the
 * task id given to postRequest. subscribeStatus is shared across the response handler, the click
 * handler and the countdown. Before finishing, each path that sets a result uses result code 1,
 * with "reservationState" carrying that status.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.live.NetworkChecker;
import app.live.TimeUtil;
import app.live.LivePresenter;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.fragments.LiveDetailsPresentationFragment;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the subscribe button and the consult link, and handles the
 * refresh-layout callbacks.
 */
public class LiveDetailsActivity extends BaseActivity   implements View.OnClickListener {
    private TextView titleView;
    private TextView dateView;
    private NetworkImageView coverImage;
    /**
     * Holds the server's "isSubscribe" value; "0" is the only value the code treats as not yet
     * subscribed.
     */
    private String subscribeStatus;
    private String liveId;
    private SwipeRefreshLayout refreshLayout;
    private TextView dayView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    /**
     * Countdown state shared by startCountdown, tickCountdown and countdownRunnable; each tick
     * mutates these fields in place.
     */
    private long days, hours, minutes, seconds;
    private TextView liveTitleView;
    private TextView subscribeNumberView; 
    private LinearLayout subscribeButton;
    private TextView subscribeTextView;
    /**
     * Raw subscriber count text from the last response, kept so that a tap on subscribe can show
     * it plus one.
     */
    private String subscribeNumber;
    private TextView consultView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_details);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.id_title);
        dateView = findViewById(R.id.live_details_date);
        liveTitleView = findViewById(R.id.live_details_title);
        subscribeNumberView = findViewById(R.id.live_details_subscribe_number);
        coverImage = findViewById(R.id.live_details_image);
        dayView = findViewById(R.id.live_details_day);
        hoursView = findViewById(R.id.live_details_hours);
        minutesView = findViewById(R.id.live_details_minute);
        secondsView = findViewById(R.id.live_details_second);
        consultView = findViewById(R.id.live_details_consult);
        subscribeButton = findViewById(R.id.live_details_subscribe_btn);
        subscribeTextView = findViewById(R.id.live_details_subscribe_tv);
        refreshLayout = findViewById(R.id.swipe_live);
        // Pull-to-refresh re-runs the same details request; onResponse, onRequestError and
        // onRequestEnd all stop the spinner.
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(this::refresh);
        subscribeButton.setOnClickListener(this::onClick);
        consultView.setOnClickListener(this::onClick);
        // The id must be read before loadLiveDetails, because that request sends liveId as a
        // parameter.
        initLiveId();
        loadLiveDetails();
    }

    private void initLiveId() {
        Intent intent = getIntent();
        if (intent!=null){
            liveId = intent.getStringExtra("liveId");
            Log.i("liveDetalisId",liveId);
        }
    }

    private void loadLiveDetails() {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("market", App.market);
        // Each request reads the current user through App.getUser(context); a signed-in user is
        // assumed here.
        String uid = App.getUser(context).getUid();
        map.put("uid", uid);
        // Task id 1578802 routes the reply to the first case in onResponse.
        postRequest(App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", map, 1578802);
    }
    private void subscribeLive(){
        HashMap<String, String> map = new HashMap<>();
        String uid = App.getUser(context).getUid();
        map.put("uid", uid);
        // Subscribing also sends the session id and phone number with the uid; the reply arrives
        // as task 1578803.
        map.put("sessionid",App.getUser(context).getSessionid());
        map.put("liveId",liveId);
        map.put("mobile",App.getUser(context).getTel());
        postRequest(App.baseUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", map, 1578803);
    }

    @Override
    protected void onResponse(JSONObject object, int taskId) {
        // The spinner is stopped first, so it stops on every reply, including a JSON failure
        // below.
        refreshLayout.setRefreshing(false);
        switch (taskId) {
            case 1578802:
                try {
                    JSONObject data = object.getJSONObject("data");
                    // The status is stored before showTimeRange, because that method may finish
                    // the activity and puts subscribeStatus into the result intent.
                    subscribeStatus = data.optString("isSubscribe");
                    showTimeRange(data);
                    titleView.setText(data.optString("title"));
                    liveTitleView.setText(data.optString("title").trim());
                    subscribeNumberView.setText(data.optString("subscribeNumber") + "人预约");
                    coverImage.setImageUrl(data.optString("cover"), App.imageLoader);
                    // Kept as text and parsed only when the user subscribes.
                    subscribeNumber = data.optString("subscribeNumber");
                    showLiveTime(data);
                    // The presentation fragment receives the "details" string and replaces
                    // whatever fragment is in the container, so a refresh does not stack copies.
                    LiveDetailsPresentationFragment fragment = new LiveDetailsPresentationFragment(data.optString("details"));
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.live_details_fram, fragment, fragmentTransaction.replace(R.id.live_details_fram, fragment));
                    fragmentTransaction.commit();
                    // "0" gets the active button style and no icon; any other value, including an
                    // empty string, gets the subscribed style with a check icon.
                    if ("0".equals(data.optString("isSubscribe"))) {
                        subscribeTextView.setText("立即预约");
                        subscribeButton.setBackground(getDrawable(R.drawable.shape_live_details_subscribe_btn));
                        subscribeTextView.setCompoundDrawables(null, null, null, null);
                    } else {
                        subscribeTextView.setText("已预约");
                        subscribeButton.setBackground(getDrawable(R.drawable.shape_live_details_already_subscribe_btn));
                        Drawable subscribedIcon = getResources().getDrawable(R.mipmap.queding);
                        // Bounds must be set by hand, because setCompoundDrawables (unlike the
                        // WithIntrinsicBounds variant) draws nothing for a drawable with empty
                        // bounds.
                        subscribedIcon.setBounds(0, 0, subscribedIcon.getMinimumWidth(), subscribedIcon.getMinimumHeight());
                        subscribeTextView.setCompoundDrawables(subscribedIcon, null, null, null);
                        subscribeTextView.setCompoundDrawablePadding(20);
                    }
                    Log.i("jb", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.unknown_error);
                }
                break;
            case 1578803:
                // A successful subscribe reply changes the button to the same subscribed style as
                // in the first case, without refetching the details.
                subscribeTextView.setText("已预约");
                subscribeButton.setBackground(getDrawable(R.drawable.shape_live_details_already_subscribe_btn));
                Drawable subscribedIcon = getResources().getDrawable(R.mipmap.queding);
                subscribedIcon.setBounds(0, 0, subscribedIcon.getMinimumWidth(), subscribedIcon.getMinimumHeight());
                subscribeTextView.setCompoundDrawables(subscribedIcon, null, null, null);
                subscribeTextView.setCompoundDrawablePadding(20);
                subscribeStatus = "1";
            default:
                break;
        }
    }

    /**
     * Picks the countdown target from the start and end times. A future start counts down to the
     * start. A past start with a future end counts down to the end, but also builds a
     * LivePresenter, sets the result and finishes. When both are past, it only sets the result and
     * finishes.
     */
    private void showTimeRange(JSONObject object) {
        String startTime = object.optString("starttime");
        String endTime = object.optString("endtime");
        long countdownMillis = 0;
        // An empty start time shows an error toast and leaves countdownMillis at 0, so no countdown
        // starts.
        if (TextUtils.isEmpty(startTime)) {
            CustomToast toast = CustomToast.makeText(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        } else if (!isBeforeNow(startTime)) {
            countdownMillis = TimeUtil.getTimeDiff(TimeUtil.getCurrentTime(), startTime);
        }
        else if(!isBeforeNow(endTime)){
            countdownMillis = TimeUtil.getTimeDiff(TimeUtil.getCurrentTime(), endTime);
            new LivePresenter(this, liveId);
            Intent intent = new Intent();
            intent.putExtra("reservationState",subscribeStatus);
            this.setResult(1,intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("reservationState",subscribeStatus);
            this.setResult(1,intent);
            finish();
        }
        // Zero means no target was found, so no timer is posted.
        if (countdownMillis != 0) {
            startCountdown(countdownMillis);
        }

    }

    /**
     * Returns true when the time is earlier than or equal to now. An unparsable time returns
     * false, so it counts as still in the future.
     */
    private boolean isBeforeNow(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date nowDate = dateFormat.parse(TimeUtil.getCurrentTime());
            Date thatDate = dateFormat.parse(time);
            if (thatDate.getTime() < nowDate.getTime()) {
                return true;
            } else if (thatDate.getTime() == nowDate.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Splits milliseconds into whole units. For example, 90061000 ms is 90061 s, which gives days
     * 1, hours (90061-86400)/3600 = 1, minutes (3661-3600)/60 = 1 and seconds 1. Leftover
     * milliseconds are dropped.
     */
    private void startCountdown(long time) {
        days = (time / 1000 / 86400);
        hours = (time / 1000 - days * 60 * 60 * 24) / 3600;
        minutes = (time / 1000 - days * 60 * 60 * 24 - hours * 3600) / 60;
        seconds = (time / 1000 - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60);
        updateCountdownViews(days, hours, minutes, seconds);
        // Removing the callback before posting keeps a single timer running when a refresh
        // restarts the countdown.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    private void updateCountdownViews(long d, long h, long m, long s) {
        dayView.setText(formatTwoDigits(d));
        hoursView.setText(formatTwoDigits(h));
        minutesView.setText(formatTwoDigits(m));
        secondsView.setText(formatTwoDigits(s));
    }

    private String formatTwoDigits(long value) {
        // Pads a single digit with a leading zero, so 7 shows as "07" and 12 as "12".
        return value >= 10 ? value + "" : "0" + value;
    }
    /**
     * Runs once per second: it decrements, redraws, and either reposts itself or, at zero, builds
     * a LivePresenter, sets the result and finishes.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            LiveDetailsActivity.this.tickCountdown();
            updateCountdownViews(days, hours, minutes, seconds);
            // 秒、分、时、天同时为0，结束倒计时
            if (seconds == 0 && minutes == 0 && hours == 0 && days == 0) {
                new LivePresenter(LiveDetailsActivity.this, liveId);
                Intent intent = new Intent();
                intent.putExtra("reservationState", subscribeStatus);
                setResult(1, intent);
                finish();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Decrements by one second with borrows. For example, 1d 0h 0m 0s becomes 0d 23h 59m 59s. If
     * days would go below zero, everything is clamped to 0, which the runnable treats as the end.
     */
    private void tickCountdown() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 23;
                    days--;
                    if (days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }
    /**
     * Builds the time label from fixed positions: characters 0–10 are the date, and 11–16 are
     * HH:mm of the start and end times. Both strings are assumed to be at least 16 characters in
     * the same layout that isBeforeNow parses.
     */
    private void showLiveTime(JSONObject data) {
        String startTime = data.optString("starttime");
        String endTime = data.optString("endtime");
        String date = startTime.substring(0, 10);
        String startTimes = startTime.substring(11, 16);
        String endTimes = endTime.substring(11, 16);
        String time = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date dateTime = formatter.parse(date);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            time = simpleDateFormat.format(dateTime);
            // Drops the first five characters of the formatted date (the four-digit year and its
            // suffix character), leaving month and day.
            time = time.substring(5);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateView.setText("直播时间: " + time + " " + startTimes + "—" + endTimes);
    }

    private void refresh() {
        loadLiveDetails();
    }

    @Override
    protected void onRequestError(int taskId) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onRequestEnd(int taskId) {
        refreshLayout.setRefreshing(false);
    }
    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            case R.id.live_details_subscribe_btn:
                // A first tap sends the subscribe request and updates the screen before the server
                // answers. The count shows the stored number plus one (for example "12" becomes
                // 13), and the status becomes "1" so later taps only reopen the dialog.
                if ("0".equals(subscribeStatus)) {
                    subscribeLive();
                    showSubscribeDialog();
                    // Integer.parseInt throws NumberFormatException if subscribeNumber is not a
                    // plain integer.
                    int number = Integer.parseInt(subscribeNumber) + 1;
                    subscribeNumberView.setText(number + "人预约");
                    Intent intent = new Intent();
                    subscribeStatus = "1";
                    intent.putExtra("reservationState",subscribeStatus);
                    // Setting the result here lets the caller see the new status even if the user
                    // leaves with the back button.
                    setResult(1, intent);
                } else {
                    showSubscribeDialog();
                }
                break;
            case R.id.live_details_consult:
                contactService();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void contactService() {
        // Without a connection, the chat is never opened; the loading indicator is hidden and a
        // network error is shown instead.
        if (NetworkChecker.isConnected(this)) {
            String uid = App.getUser(context).getUid();
            Map<String, String> info = new HashMap<>();
            // The uid serves both as the chat SDK token and as the id passed to entryChat, so one
            // user maps to one chat identity.
            info.put("sdk_token", uid);
            info.put("nick_name", App.getUser(context).getNickname());
            info.put("cellphone", App.getUser(context).getUsername());
            info.put("description", "用户");
            UdeskConfig.Builder builder = new UdeskConfig.Builder();
            builder.setdefaultUserInfo(info);
            UdeskConfig config = builder.build();
            UdeskSDKManager.getInstance().entryChat(context, config, uid);
        } else {
            hideLoading();
            showToast(R.string.network_error);
        }
    }

    /**
     * Each call inflates a new bottom dialog. One button dismisses it, and the other asks the
     * WeChat SDK to open a mini program page through the api and userName provided by the base
     * activity.
     */
    private void showSubscribeDialog() {
        View dialogView = View.inflate(context, R.layout.home_reservation_dialog, null);
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialogView.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                String path = "/group_live_share/pages/officialAccount/officialAccount";
                if (!path.isEmpty()) {
                    // Without an api instance, no request is sent, and a network error toast is
                    // shown instead.
                    if (api != null) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        if (TextUtils.isEmpty("")) {
                            req.userName = userName;
                        } else {
                            req.userName = "";
                        }
                        req.path = path;
                        // The release type opens the published version of the mini program.
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    } else {
                        showToast(R.string.network_error);
                    }
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog(dialog);
        // Window attributes are changed after show(), once the dialog's window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing the background removes the default dialog frame, so only the inflated
            // layout is drawn.
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // The dialog is made as wide as the default display and anchored to the bottom edge.
            layoutParams.width = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            window.setAttributes(layoutParams);
        }
    }
}
