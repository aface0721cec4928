package com.gensee.vod;

/** Stand-in for the Gensee video SDK, which can't be had here: the app holds no video to release. */
public class VodSite {

    public static void release() {
    }
}
