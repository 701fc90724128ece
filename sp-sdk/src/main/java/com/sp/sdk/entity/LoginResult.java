/*
 * Mutable result object filled field by field through setters and handed to LoginCallback. The
 * session_id field is exposed as getSessionId and setSessionId. money is an int and timestamp a
 * long, and both read as 0 when unset.
 */
package com.sp.sdk.entity;

/**
 * 登录结果 (回调给游戏; 也是 /game/combine_sdk/login 的返回)
 */
public class LoginResult {
    private int status;
    private String msg;
    private String username;
    private String session_id;
    private String token;
    private long timestamp;
    private int money;
    /**
     * Neither flag is derived here; both stay false unless their setter is called.
     */
    private boolean codeLogin;
    private boolean realAuth;
    private String resultStr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionId() {
        return session_id;
    }

    public void setSessionId(String sessionId) {
        this.session_id = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public boolean isCodeLogin() {
        return codeLogin;
    }

    public void setCodeLogin(boolean codeLogin) {
        this.codeLogin = codeLogin;
    }

    public boolean isRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    /**
     * Write-only in this class; no getter exposes resultStr.
     */
    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
