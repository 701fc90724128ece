package com.king.zxing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

/**
 * Stand-in for the camera scanner of the ZXingLite library (com.king.zxing.CaptureHelper), which
 * is not served here. It opens no camera and changes no setting: a decoded text handed to
 * onResult(String) goes to the OnCaptureCallback.
 */
public class CaptureHelper {
    private OnCaptureCallback mCallback;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        mCallback = callback;
    }

    /** Delivers one decoded result, as the camera would. */
    public void onResult(String result) {
        if (mCallback != null) {
            mCallback.onResultCallback(result);
        }
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        return this;
    }
}
