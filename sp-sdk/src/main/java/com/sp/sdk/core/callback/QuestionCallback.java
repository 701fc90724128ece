/*
 * Single-method callback that receives an integer code and a message string.
 */
package com.sp.sdk.core.callback;

public interface QuestionCallback {
    void onResult(int code, String msg);
}
