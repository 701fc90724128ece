package com.sp.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.sp.sdk.logic.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    /** Set from MasterAPI.init; d and i print only while it is true. */
    public static boolean isDebug = false;

    public static void d(String msg) {
        d(Constant.TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Counts one more success of an ad report under key (shown in the helper dialogs). */
    public static void saveTimes(String key, Context context) {
        CommonUtils.saveTimes(key, context);
    }

    /**
     * Follows this process's logcat lines of the ad SDK's tag from now on, and hands each line to
     * the ad module, which records the reports the SDK confirms.
     */
    public static void logControl(final IAdSystem adSystem, final String tag, final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String since = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date());
                try {
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "raw", "-T", since, "-s", tag});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        adSystem.handleLogAction(context, line);
                    }
                } catch (Exception e) {
                    e(Constant.TAG, "logControl: " + e.getMessage());
                }
            }
        }, "sp-logcat");
        thread.setDaemon(true);
        thread.start();
    }
}
