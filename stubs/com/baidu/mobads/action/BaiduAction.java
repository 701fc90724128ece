/*
 * Nothing is sent: calls only write a debug log after setPrintLog(true), and logAction logs a
 * successful report whenever init gave a non-zero set id.
 */
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/** Stand-in for the Baidu action (conversion) SDK: takes the calls and logs each report under "baidu_action". */
public class BaiduAction {
    private static final String TAG = "baidu_action";
    private static boolean printLog;
    private static long setId;

    public static void init(Context context, int userActionSetId, String secretKey) {
        setId = userActionSetId;
        log("init " + context.getPackageName() + " set " + userActionSetId);
    }

    public static void logAction(String type) {
        logAction(type, new JSONObject());
    }

    public static void logAction(String type, JSONObject params) {
        log(setId == 0 ? type + " 未初始化" : type + " 行为上报成功 " + params);
    }

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void enableClip(boolean enable) {
        log("clip " + enable);
    }

    public static void enableBackgroundRequest(boolean enable) {
        log("background request " + enable);
    }

    public static void disenableMiit(boolean disable) {
        log("miit off " + disable);
    }

    public static void enableAndroidId(boolean enable) {
        log("android id " + enable);
    }

    public static void setActivateInterval(Context context, int days) {
        log("activate interval " + days);
    }

    public static void setOaid(String oaid) {
        log("oaid " + oaid);
    }

    public static void setPrivacyStatus(int status) {
        log("privacy " + status);
    }

    private static void log(String msg) {
        if (printLog) {
            Log.d(TAG, msg);
        }
    }
}
