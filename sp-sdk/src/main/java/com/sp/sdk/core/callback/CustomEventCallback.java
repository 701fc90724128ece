/*
 * Callback that delivers an integer type tag together with a string result.
 */
package com.sp.sdk.core.callback;

public interface CustomEventCallback {
    void onResult(int type, String result);
}
