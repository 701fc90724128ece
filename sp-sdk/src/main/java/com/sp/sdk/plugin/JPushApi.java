/*
 * Holds one lazily created instance and starts JPush through reflection.
 */
package com.sp.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.logic.Constant;

/**
 * JPush is reached by class name, so the app runs without the push module.
 */
public class JPushApi {

    public static JPushApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private JPushApi() {
    }

    public void init(Context context) {
        try {
            // A missing class or method, or an exception thrown by init itself, is caught and only
            // logged.
            Class.forName("cn.jpush.android.api.JPushInterface").getMethod("init", Context.class).invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(Constant.TAG, "jpush is not init");
        }
    }

    /**
     * The holder class is loaded on the first getInstance, so the instance is created then, once,
     * by class initialisation.
     */
    private static class SingletonHolder {

        private static final JPushApi INSTANCE = new JPushApi();
    }
}
