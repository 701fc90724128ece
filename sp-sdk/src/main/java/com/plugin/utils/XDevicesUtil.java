package com.plugin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.sp.sdk.utils.SDKManagerUtils;

/**
 * Process and version facts for the plugins; the version name comes from SDKManagerUtils.
 */
public class XDevicesUtil extends SDKManagerUtils {

    /** Name of the current process, null when it can't be read. */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
