/*
 * Read-only response shape with no setters. The nested User carries account, token, identity and
 * connection fields. getUser returns null when user was never filled, so callers must check before
 * reading it.
 */
package com.sp.sdk.entity;

/**
 * 登录接口 (/login 等) 的返回
 */
public class LoginUserInfo {
    private int status;
    private String msg;
    private String session_id;
    private long timestamp;
    private boolean register_device;
    private User user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionId() {
        return session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRegisterDevice() {
        return register_device;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        private String username;
        private String token;
        private String id_card;
        private String phone;
        /**
         * The port is stored as a String, not a number, so it has to be parsed before use.
         */
        private String wss_host;
        private String wss_port;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getIdCard() {
            return id_card;
        }

        public String getPhone() {
            return phone;
        }

        public String getWssHost() {
            return wss_host;
        }

        public String getWssPort() {
            return wss_port;
        }
    }
}
