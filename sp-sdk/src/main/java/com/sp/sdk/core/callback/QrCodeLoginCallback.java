/*
 * Single-method callback that receives one string named userdata.
 */
package com.sp.sdk.core.callback;

public interface QrCodeLoginCallback {
    void onResult(String userdata);
}
