/*
 * Keeps one lazily created BuglyApi. Call init before pushEvent: init reads BUGLY_ID from the SDK
 * base config and loads the Bugly implementation by reflection, and pushEvent then forwards events
 * to it.
 */
package com.sp.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.BuglySystem;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.logic.Constant;

/**
 * Bugly is reached by class name, so the app runs without the bugly module. If loading or initSDK
 * fails, pushEvent only logs.
 */
public class BuglyApi {
    private BuglySystem mBuglySystem;

    public static BuglyApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BuglyApi() {
    }

    public void init(Context context) {
        try {
            String buglyId = MainSDK.getSdkBaseConfig().get("BUGLY_ID");
            // The field is assigned before initSDK runs, so if initSDK throws, mBuglySystem stays
            // set and later pushEvent calls still forward to it.
            mBuglySystem = (BuglySystem) Class.forName("com.plugin.mod_bugly.BuglyManager").newInstance();
            mBuglySystem.initSDK(context, buglyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pushEvent(String eventId, String eventLabel) {
        if (mBuglySystem != null) {
            mBuglySystem.pushEvent(eventId, eventLabel);
        } else {
            Log.d(Constant.TAG, "bugly is not init");
        }
    }

    private static class SingletonHolder {

        private static final BuglyApi INSTANCE = new BuglyApi();
    }
}
