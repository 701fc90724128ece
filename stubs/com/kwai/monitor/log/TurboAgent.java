package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Kuaishou attribution SDK: takes the events and, in debug, logs each report under "[KS_LOG_1.0.12]". */
public class TurboAgent {
    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        log("init app " + turboConfig.appId + " " + turboConfig.appName + " channel " + turboConfig.channel);
    }

    public static void onAppActive() {
        report("EVENT_ACTIVE", "");
    }

    public static void onRegister() {
        report("EVENT_REGISTER", "");
    }

    public static void onPay(double amount) {
        report("EVENT_PAY", "amount=" + amount);
    }

    public static void onGameCreateRole(String roleName) {
        report("EVENT_GAME_CREATE_ROLE", "role=" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        report("EVENT_GAME_UPGRADE_ROLE", "level=" + level);
    }

    public static void reportGameServer(ServerType type) {
        report("EVENT_GAME_SERVER", "type=" + type);
    }

    public static void onPageResume(Activity activity) {
        log("page resume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        log("page pause " + activity.getClass().getSimpleName());
    }

    private static void report(String event, String params) {
        if (config == null) {
            Log.e("[KS_LOG_1.0.12]", "not init, drop " + event);
        } else {
            // Only logs, and only when debug is on; the Kuaishou SDK uploads each event to its
            // servers instead.
            log("report log success " + event + " " + params);
        }
    }

    private static void log(String msg) {
        if (config != null && config.debug) {
            Log.d("[KS_LOG_1.0.12]", msg);
        }
    }
}
