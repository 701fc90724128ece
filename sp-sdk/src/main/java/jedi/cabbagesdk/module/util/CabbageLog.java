/*
 * Writes debug messages to logcat under one fixed tag.
 */
package jedi.cabbagesdk.module.util;

import android.util.Log;

public class CabbageLog {
    private static final String TAG = "CabbageSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
