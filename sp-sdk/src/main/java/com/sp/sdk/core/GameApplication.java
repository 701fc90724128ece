/*
 * The order matters here. ActivityManager receives the application first, and the lifecycle hook
 * is installed before any activity can exist. OAID library setup runs before MainSDK.init.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sp.channel.SPChannelAPI;
import com.sp.sdk.plugin.OaIdApi;
import com.sp.sdk.utils.ActivityManager;

/**
 * The game's Application: keeps ActivityManager's application and top activity, starts OAID
 * and initialises the SDK with the channel API.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManager.getInstance().setApplication(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on creation as well as on resume, so an activity counts as top even before
                // it first resumes.
                ActivityManager.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume updates it again when the user returns to an earlier activity; no
                // callback clears it, so it keeps the last activity that was created or resumed.
                ActivityManager.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        OaIdApi.getInstance().initJLib(this);
        MainSDK.init(this, new SPChannelAPI(), false);
    }
}
