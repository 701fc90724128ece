/*
 * Callback that delivers status, an integer age and a message in one call.
 */
package com.sp.sdk.core.callback;

public interface CertificationInfoCallback {
    void onResult(int status, int age, String msg);
}
