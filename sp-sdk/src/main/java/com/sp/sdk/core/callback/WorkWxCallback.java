/*
 * Callback with a message on result, and a code plus message on failure.
 */
package com.sp.sdk.core.callback;

public interface WorkWxCallback {
    void onResult(String msg);

    void onFailure(int code, String msg);
}
