/*
 * Mirrors the JSON of a free live class's details for Gson. It holds a data object with channel,
 * course, cover, title, start-time and chat-room fields, and a nested parameters object for the
 * live room. There are only getters, so the values come from parsing alone.
 */
package com.prisavan.bean;

/** The answer of /zypublicclass/getlivedetail. */
public class LiveDetailsBean {
    private LiveDetails data;

    public LiveDetails getData() {
        return data;
    }

    public static class LiveDetails {
        private String channelnumber;
        private String ytkCourseid;
        private String cover;
        private String title;
        private String starttime;
        private String talkroomid;
        /**
         * This is null when the answer has no parameters object; the room fields are read through
         * it.
         */
        private Parameters parameters;

        public String getChannelnumber() {
            return channelnumber;
        }

        public String getYtkCourseid() {
            return ytkCourseid;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getTalkroomid() {
            return talkroomid;
        }

        public Parameters getParameters() {
            return parameters;
        }

        /**
         * The room id, sign, user id, name and avatar, each kept as the string the answer gives.
         */
        public static class Parameters {
            private String roomid;
            private String sign;
            private String bjy_uid;
            private String username;
            private String avatar;

            public String getRoomid() {
                return roomid;
            }

            public String getSign() {
                return sign;
            }

            public String getBjy_uid() {
                return bjy_uid;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
