package cn.udesk;

import android.content.Context;

import cn.udesk.config.UdeskConfig;

/**
 * Stand-in for the Udesk customer-service SDK, whose chat service can't be had here: entering a
 * chat keeps and prints the user and the info that the app handed over, so that a run can see it.
 */
public class UdeskSDKManager {

    private static final UdeskSDKManager instance = new UdeskSDKManager();
    private String lastToken;
    private UdeskConfig lastConfig;

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        lastToken = sdkToken;
        lastConfig = config;
        System.out.println("[Udesk stand-in] chat for " + sdkToken + ": " + config.getDefaultUserInfo());
    }

    public String getLastToken() {
        return lastToken;
    }

    public UdeskConfig getLastConfig() {
        return lastConfig;
    }
}
