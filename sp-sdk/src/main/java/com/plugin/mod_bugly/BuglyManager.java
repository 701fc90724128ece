/*
 * Implements BuglySystem on the Bugly CrashReport library. initSDK builds a UserStrategy with the
 * package name and version name, lets only the main process upload, and initializes CrashReport
 * with the given id. pushEvent sends each event as a caught exception whose message is name:json.
 */
package com.plugin.mod_bugly;

import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.BuglySystem;
import com.plugin.utils.XDevicesUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyManager implements BuglySystem {

    private static final String TAG = "BuglyManager";


    @Override
    public void initSDK(Context context, String buglyId) {
        String packageName = context.getPackageName();
        String processName = XDevicesUtil.getAppProcessName(context);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(packageName);
        strategy.setAppVersion(XDevicesUtil.getVersionName(context));
        // only the main process uploads reports
        final boolean isUploadProcess;
        // A null process name is treated as the main process, so uploads stay on when the lookup
        // fails; for package a.b, process a.b:remote gives false.
        if (processName == null || processName.equals(packageName)) {
            isUploadProcess = true;
        } else {
            isUploadProcess = false;
        }
        strategy.setUploadProcess(isUploadProcess);
        CrashReport.initCrashReport(context, buglyId, false, strategy);
        Log.d(TAG, "initSDK: " + isUploadProcess);
    }

    @Override
    public void pushEvent(String eventName, String json) {
        // The Exception is created here, so its stack trace points at pushEvent rather than at
        // whatever code pushed the event.
        CrashReport.postCatchedException(new Exception(eventName + ":" + json));
        Log.d(TAG, "pushEvent: "+ eventName + ":" + json);
    }


}
