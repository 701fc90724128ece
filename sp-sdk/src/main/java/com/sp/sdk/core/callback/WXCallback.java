/*
 * Callback that returns a URL string on result, or a code and message on failure.
 */
package com.sp.sdk.core.callback;

public interface WXCallback {
    void onResult(String url);

    void onFailure(int code, String msg);
}
