/*
 * Gson fills these fields from the saved JSON. Each one starts as an empty string, so a field
 * missing from that JSON stays empty instead of null.
 */
package com.prisavan.bean;

/** The signed-in user; every field is empty for a visitor. */
public class User {
    private String uid = "";
    private String sessionid = "";
    private String icon = "";
    private String nickname = "";
    private String tel = "";
    private String username = "";

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTel() {
        return tel;
    }

    public String getUsername() {
        return username;
    }
}
