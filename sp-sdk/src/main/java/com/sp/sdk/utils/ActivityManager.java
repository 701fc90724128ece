/*
 * Keeps process-wide references to the Application and the top Activity in an eagerly created
 * singleton.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * The SDK's application and the activity on top; the Application sets both.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private Application mApplication;
    /**
     * Held weakly so this singleton does not keep a finished activity in memory; getTopActivity
     * gives null before any set or once the activity is collected.
     */
    private WeakReference<Activity> mTopActivity;

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }
}
