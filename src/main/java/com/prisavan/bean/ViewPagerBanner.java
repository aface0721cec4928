package com.prisavan.bean;

/** A banner of a pager: the page that a tap on it opens, and what that page is given. */
public class ViewPagerBanner {
    private final String pageId;
    private final String param;

    public ViewPagerBanner(String pageId, String param) {
        this.pageId = pageId;
        this.param = param;
    }

    public String getPageId() {
        return pageId;
    }

    public String getParam() {
        return param;
    }
}
