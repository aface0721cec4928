package com.growingio.android.sdk.collection;

/**
 * Stand-in for the GrowingIO analytics SDK's client, which can't be had here: it keeps the user id
 * that the app hands it and prints it, so that a run can see it.
 */
public class GrowingIO {

    private static final GrowingIO instance = new GrowingIO();
    private String userId;

    public static GrowingIO getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        System.out.println("[GrowingIO stand-in] user id: " + userId);
    }

    public String getUserId() {
        return userId;
    }
}
