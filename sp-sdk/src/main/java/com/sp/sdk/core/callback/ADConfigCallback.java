/*
 * Single-method callback that hands back one string result.
 */
package com.sp.sdk.core.callback;

public interface ADConfigCallback {
    void onResult(String result);
}
