package com.prisavan.bean;

/** The answer of /live/getvideocodebychannelnumber_v2: where and how a live room plays. */
public class LiveParametersV2 {
    private String livesource;
    private String videocode;
    private String livetype;
    private String state;

    public String getLivesource() {
        return livesource;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getState() {
        return state;
    }
}
