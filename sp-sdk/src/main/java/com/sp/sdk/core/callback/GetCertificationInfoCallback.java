/*
 * Callback that gives a status integer and a message, with no age parameter.
 */
package com.sp.sdk.core.callback;

public interface GetCertificationInfoCallback {
    void onResult(int status, String msg);
}
