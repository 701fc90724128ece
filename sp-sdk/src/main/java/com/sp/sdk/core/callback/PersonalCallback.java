/*
 * Callback that delivers an integer code together with a string payload named json.
 */
package com.sp.sdk.core.callback;

public interface PersonalCallback {
    void onResult(int code, String json);
}
