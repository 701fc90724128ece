package com.sp.sdk.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Open activities by name, so another part can close one (e.g. the pay page).
 */
public class ActivityUtils {
    private static final ActivityUtils INSTANCE = new ActivityUtils();
    private final Map<String, Activity> mActivities = new HashMap<>();

    public static ActivityUtils getInstance() {
        return INSTANCE;
    }

    public void addActivity(String name, Activity activity) {
        mActivities.put(name, activity);
    }

    public void delActivity(String name, boolean finish) {
        Activity activity = mActivities.remove(name);
        if (finish && activity != null) {
            activity.finish();
        }
    }
}
