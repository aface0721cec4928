/*
 * Offers two static entry points for choosing a subject. One starts this screen with the courses
 * encoded as a Gson JSON string, plus the category, position and source extras. The other asks the
 * backend for a category and delivers the parsed HomeSelectCourse to a caller's handler. Failures
 * of that request only show toasts, so the handler hears only of success.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import app.live.HttpHelper;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.CustomToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** The choice of subject in an exam category; what it shows is not part of this project. */
public class SelectSubjectActivity extends BaseActivity {

    public static void startWithCourses(Context context, List<HomeSelectCourse.CourseListBean> courses, String categoryId,
                                        int position, int source) {
        // The courses travel as one JSON string extra, so the receiving side has to parse them
        // back with Gson.
        context.startActivity(new Intent(context, SelectSubjectActivity.class)
                .putExtra("courses", new Gson().toJson(courses))
                .putExtra("categoryId", categoryId)
                .putExtra("position", position)
                .putExtra("source", source));
    }

    /** Asks the backend for an exam category; the handler gets it as message 1824. */
    public static void requestCategoryInfo(Context context, Handler handler, String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("market", App.market);
        // A visitor's User has an empty uid, and it is sent as it is.
        params.put("uid", App.getUser(context).getUid());
        HttpHelper.request(context, "SelectSubjectActivity", App.baseUrl + "/exam/getcategoryinfo", "【首页】获取考试分类信息", params, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("errcode") == 0) {
                    // A missing data object makes getJSONObject throw, which the catch below turns
                    // into unknown_error.
                    HomeSelectCourse course = new Gson().fromJson(object.getJSONObject("data").toString(), HomeSelectCourse.class);
                    // The category arrives as msg.obj, so the receiver casts it back to
                    // HomeSelectCourse.
                    handler.obtainMessage(1824, course).sendToTarget();
                } else {
                    CustomToast.makeText(context, object.optString("errmsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // This catches any exception, Gson parse failures included, so a malformed answer
                // only shows unknown_error.
                CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }, error -> CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show());
    }
}
