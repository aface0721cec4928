package com.prisavan.bean;

import java.util.List;

/** A list of ads, as /userInfo/getAdList answers it and as the boot-ad screen is handed it. */
public class ADMData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String image;
        // the page that a tap on the ad opens (see JumpHandler), and what that page is given
        private String page;
        private String param;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getPage() {
            return page;
        }

        public String getParam() {
            return param;
        }
    }
}
