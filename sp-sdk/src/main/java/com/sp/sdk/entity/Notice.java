/*
 * Wraps one DataBean holding status, type, text, link and a start and end time. getData returns
 * null if data was never set, and both times read as 0 when unset.
 */
package com.sp.sdk.entity;

public class Notice {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private int type;
        private String notice;
        private String link;
        private long start_time;
        private long end_time;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getLink() {
            return link;
        }

        public long getStartTime() {
            return start_time;
        }

        public long getEndTime() {
            return end_time;
        }
    }
}
