package com.king.zxing;

/**
 * Receives the text of a scanned code; true means the callback handled it itself.
 */
public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
