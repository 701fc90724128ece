package com.sp.sdk.utils;

import android.content.Context;

import com.plugin.utils.CommonUtils;

/**
 * The SDK's preferences: the same file and overloads (getPreference/savePreference) as CommonUtils,
 * so values written by the ad modules are read here.
 */
public class XPreferenceUtil extends CommonUtils {

    public static void setParam(Context context, String key, Object value) {
        savePreference(context, key, value);
    }
}
