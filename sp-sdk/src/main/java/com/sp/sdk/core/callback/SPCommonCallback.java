/*
 * Callback that separates success and error outcomes, each carrying only a message.
 */
package com.sp.sdk.core.callback;

public interface SPCommonCallback {
    void onSuccess(String msg);

    void onError(String msg);
}
