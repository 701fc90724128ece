/*
 * Callback with separate result and failure methods, each taking a code and data.
 */
package com.sp.sdk.core.callback;

public interface InitConfigCallback {
    void onResult(int code, String data);

    void onFailure(int code, String data);
}
