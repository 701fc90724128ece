/*
 * Logs an exception at error level; String.valueOf turns a null message into the text "null".
 */
package com.galtenor.lbsdk.util;

import android.util.Log;

public class LogUtil {
    public static void logException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
