/*
 * Gives each screen a main-thread handler, a reusable progress dialog, toasts and two-button
 * dialogs. It also provides a POST helper that parses the answer as JSON. Subclasses override the
 * empty hooks to receive results keyed by the taskId they passed in, and onMessage to receive
 * handler messages. onCreate registers the WeChat API only when the app id resource is not empty.
 * onDestroy drops pending messages and dismisses the loading dialog.
 */
package com.prisavan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.live.HttpHelper;

import com.prisavan.R;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every screen shares: the loading view, toasts, dialogs, backend requests answered through
 * onResponse / onRequestError / onRequestEnd, messages to its handler, and the WeChat API.
 */
public class BaseActivity extends FragmentActivity {
    protected Context context = this;
    protected Context mContext = this;
    /**
     * Every request carries the concrete subclass's simple name as its Volley tag.
     */
    protected String requestTag = getClass().getSimpleName();
    // null when the settings name no WeChat app
    protected IWXAPI api;
    // the mini-program that the WeChat API opens
    protected String userName;
    /**
     * The handler is bound to the main looper, so onMessage runs on the UI thread whichever thread
     * sends the message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    };
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getString(R.string.wx_app_id);
        if (!TextUtils.isEmpty(appId)) {
            api = WXAPIFactory.createWXAPI(this, appId, true);
            api.registerApp(appId);
        }
        userName = getString(R.string.wx_mini_user_name);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped so that onMessage is not called after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // Dismissing here keeps the dialog from outliving the window it belongs to.
        hideLoading();
        super.onDestroy();
    }

    public void showLoading(boolean cancelable) {
        // One dialog is created lazily and reused; each call only updates whether the back key can
        // cancel it.
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setCancelable(cancelable);
        loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showToast(int resId) {
        CustomToast.makeText(this, resId, CustomToast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        CustomToast.makeText(this, text, CustomToast.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String message, String leftText, CommonDialog.OnButtonClickListener leftListener,
                           String rightText, CommonDialog.OnButtonClickListener rightListener) {
        new CommonDialog(this, title, message, leftText, leftListener, rightText, rightListener).show();
    }

    /**
     * Posts to the backend. Errcode 0 goes to onResponse, any other shows errmsg; either way
     * onRequestEnd follows. A failed request shows network_error and goes to onRequestError.
     */
    protected void postRequest(String url, String desc, Map<String, String> params, int taskId) {
        HttpHelper.request(this, requestTag, url, desc, params, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // optInt gives 0 when errcode is missing, so an answer without errcode counts as
                // success.
                if (object.optInt("errcode") == 0) {
                    onResponse(object, taskId);
                } else {
                    showToast(object.optString("errmsg"));
                }
            } catch (JSONException e) {
                // Text that is not a JSON object shows unknown_error and skips onResponse, but
                // onRequestEnd still follows.
                showToast(R.string.unknown_error);
            }
            // This runs for every answer that arrives, whether or not it parsed. A network failure
            // never gets here; it reaches only onRequestError.
            onRequestEnd(taskId);
        }, error -> {
            showToast(R.string.network_error);
            onRequestError(taskId);
        });
    }

    protected void onResponse(JSONObject object, int taskId) {
    }

    protected void onRequestError(int taskId) {
    }

    protected void onRequestEnd(int taskId) {
    }

    protected void onMessage(Message msg) {
    }

    public void onReloadTabs() {
    }
}
