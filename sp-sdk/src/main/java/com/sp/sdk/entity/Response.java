/*
 * Base shape holding an integer status and a message; Captcha extends it.
 */
package com.sp.sdk.entity;

public class Response {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
