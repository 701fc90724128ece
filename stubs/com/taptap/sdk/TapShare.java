package com.taptap.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/** Stand-in for the TapTap share SDK: takes the share after init and logs it; false when not set up. */
public class TapShare {
    private static final String TAG = "TapSDK";
    private static String clientId;

    public static void init(Context context, String id, String token) {
        clientId = id;
        Log.d(TAG, "init " + id + " token " + !TextUtils.isEmpty(token));
    }

    public static boolean share(Context context, JSONObject params) {
        if (TextUtils.isEmpty(clientId) || params == null) {
            Log.e(TAG, "share failed: not init or no content");
            return false;
        }
        Log.d(TAG, "share " + params.optString("title") + ": " + params);
        return true;
    }
}
