package com.elsavia.sdk;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.elsavia.sdk.callback.onOaidGetCallback;
import com.elsavia.sdk.event.GismEvent;

import java.util.UUID;

/**
 * Stand-in for the UC Gism attribution SDK: takes the events and, once debug() is on, logs each
 * report under "GISM-LOGGER".
 */
public class GismSDK {
    private static final String TAG = "GISM-LOGGER";
    private static GismConfig config;
    private static boolean debug;

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
        log("init app " + gismConfig.appId + " " + gismConfig.appName + " channel " + gismConfig.channel);
    }

    public static void debug() {
        debug = true;
    }

    public static void onLaunchApp() {
        if (config == null) {
            Log.e(TAG, "not init, launch dropped");
            return;
        }
        SharedPreferences sp = config.application.getSharedPreferences("gism", 0);
        String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        boolean first = !today.equals(sp.getString("launch_day", ""));
        sp.edit().putString("launch_day", today).apply();
        log("App launch: isTodayFirst = " + first);
    }

    public static void onEvent(GismEvent event) {
        if (config == null) {
            Log.e(TAG, "not init, event dropped: " + event.action);
            return;
        }
        // Only logs the event, and only after debug(); unlike the UC Gism SDK, which reports
        // events to its servers, nothing is sent.
        log("ev_ac=" + event.action + " " + event.values + " success=1");
    }

    public static void onExitApp() {
        log("App exit");
    }

    public static void getOaid(onOaidGetCallback callback) {
        String androidId = Settings.Secure.getString(config.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.onOaidGet(androidId == null ? "" : UUID.nameUUIDFromBytes(androidId.getBytes()).toString());
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
