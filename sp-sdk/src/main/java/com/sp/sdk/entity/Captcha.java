/*
 * Adds an integer remain count to the inherited status and message.
 */
package com.sp.sdk.entity;

public class Captcha extends Response {
    private int remain;

    public int getRemain() {
        return remain;
    }
}
