package support;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.live.LogUtil;

/** Set-up that waits for the main screen: the console log is on in a debuggable build. */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        LogUtil.enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
