/*
 * Callback whose onResult takes no arguments, so it carries no outcome data.
 */
package com.sp.sdk.core.callback;

public interface LogoutCallback {
    void onResult();
}
