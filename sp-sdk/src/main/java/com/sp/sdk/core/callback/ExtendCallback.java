/*
 * Single-method callback that carries an integer code and a message string.
 */
package com.sp.sdk.core.callback;

public interface ExtendCallback {
    void onResult(int code, String msg);
}
