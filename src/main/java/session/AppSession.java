package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.prisavan.bean.JumpParam;

/**
 * What the app keeps between screens and starts, in the default preferences: a jump waiting for
 * the home screen ("jump_pending", and the page as JumpParam JSON under "jump_param") and when the
 * notification notice was last closed ("notice_closed_time").
 */
public class AppSession {

    private static final AppSession instance = new AppSession();

    public static AppSession getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isJumpEnabled(Context context) {
        return prefs(context).getBoolean("jump_pending", false);
    }

    public JumpParam getJumpParam(Context context) {
        return new Gson().fromJson(prefs(context).getString("jump_param", null), JumpParam.class);
    }

    public void setJumpPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("jump_pending", pending).apply();
    }

    /** A jump that the home screen has not run by the exit is dropped. */
    public void onAppExit(Context context) {
        setJumpPending(context, false);
    }

    public void onNoticeClosed(Context context) {
        prefs(context).edit().putLong("notice_closed_time", System.currentTimeMillis()).apply();
    }
}
