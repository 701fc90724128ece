package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ByteDance AppLog (Tea) SDK: takes the events and logs them as its sender
 * would, through the config's logger (tag "Tea_log" when none is set), only while logging is on.
 */
public class AppLog {
    private static final AppLog INSTANCE = new AppLog();
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        onEvent("launch", "app_id=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setUserUniqueID(String id) {
        log("user_unique_id=" + id);
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getSimpleName());
    }

    /** Logs the event, then the send of it. */
    public static void onEvent(String event, String params) {
        if (config == null) {
            Log.e("Tea_log", "not init, event dropped: " + event);
            return;
        }
        log("event:" + event + " " + params);
        log("sender worked:success.");
    }

    private static void log(String msg) {
        if (config == null || !config.logEnable) {
            return;
        }
        if (config.logger != null) {
            config.logger.log(msg, null);
        } else {
            Log.d("Tea_log", msg);
        }
    }
}
