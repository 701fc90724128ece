package com.sp.sdk.utils;

public class ButtonUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId = -1;

    /** True when the same view was clicked less than 500 ms ago. */
    public static boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && time - lastClickTime < INTERVAL;
        lastClickTime = time;
        lastViewId = viewId;
        return fast;
    }
}
