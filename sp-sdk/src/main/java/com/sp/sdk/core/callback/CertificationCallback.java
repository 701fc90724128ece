/*
 * Single-method callback that reports an integer status with a message string.
 */
package com.sp.sdk.core.callback;

public interface CertificationCallback {
    void onResult(int status, String msg);
}
