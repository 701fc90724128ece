/*
 * Pairs an access token with a nested profile of avatar and nickname. UserBean has no setters, and
 * getUser returns null until user is assigned.
 */
package com.sp.sdk.entity;

public class BoxUser {
    private String access_token;
    private UserBean user;

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String avatar;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
