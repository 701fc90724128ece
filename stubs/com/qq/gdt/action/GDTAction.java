package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/** Stand-in for the GDT (Tencent) action SDK: takes the calls and logs each report under "gdt_action". */
public class GDTAction {
    private static final String TAG = "gdt_action";
    private static String setId;

    public static void init(Context context, String userActionSetId, String secretKey) {
        setId = userActionSetId;
        Log.d(TAG, "init " + context.getPackageName() + " set " + userActionSetId);
    }

    public static void logAction(String type, JSONObject params) {
        if (setId == null) {
            Log.e(TAG, "LogAction failed, not init: " + type);
        } else {
            Log.d(TAG, "LogAction success: " + type + " " + params);
        }
    }
}
