package com.prisavan.bean;

/** Which page to open, and with what: what JumpHandler reads. */
public class JumpParam {
    private String pageId;
    private String param;

    public JumpParam(ViewPagerBanner banner) {
        pageId = banner.getPageId();
        param = banner.getParam();
    }

    public String getPageId() {
        return pageId;
    }

    public String getParam() {
        return param;
    }
}
