package com.belvino.cabbagesdk.base;

// Stand-in for the channel framework's plug-in base class (com.belvino.cabbagesdk.base.CabbageBaseSDK):
// the framework loads a plug-in, drives it through these methods and hears events via onCabbageCallBack.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public abstract class CabbageBaseSDK {

    public interface Listener {
        void onEvent(String event, Bundle data);
    }

    private Listener listener;

    /** Set by whoever loads the plug-in; every event goes to it. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void onCabbageCallBack(String event, Bundle data) {
        if (listener != null) {
            listener.onEvent(event, data);
        }
    }

    public abstract void init(Context context);

    public abstract void doLogin();

    public abstract void doLogout();

    public abstract void doPay(Bundle bundle);

    public abstract void doSubmitACHV(Bundle bundle);

    public abstract void doExitApp();

    public abstract void doVerify(Activity act);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onNewIntent(Intent intent);

    public abstract void startCpaturer(Bitmap bitmap);

    public abstract String getChannelOrderData();

    public abstract Bundle serverPayResult();
}
