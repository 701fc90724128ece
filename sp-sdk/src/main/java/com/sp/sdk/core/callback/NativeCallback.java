/*
 * Callback that separates a string result from a string error message.
 */
package com.sp.sdk.core.callback;

public interface NativeCallback {
    void onResult(String result);

    void onError(String msg);
}
