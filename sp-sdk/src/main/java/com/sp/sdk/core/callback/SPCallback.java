/*
 * Generic callback with start, typed success and integer-reason failure notifications.
 */
package com.sp.sdk.core.callback;

public interface SPCallback<T> {
    void onStartLogin(int code, String msg);

    void onSuccess(int code, T data);

    void onFailure(int reason);
}
