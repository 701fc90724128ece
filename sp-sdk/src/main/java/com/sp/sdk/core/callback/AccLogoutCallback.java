/*
 * Single-method callback that reports an integer code and a message string.
 */
package com.sp.sdk.core.callback;

public interface AccLogoutCallback {
    void onResult(int code, String msg);
}
