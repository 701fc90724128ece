package com.sp.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.sp.sdk.logic.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogUtil {
    /** Set from MasterAPI.init; d and i print only while it is true. */
    public static boolean isDebug = false;

    public static void d(String msg) {
        d(Constant.TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Counts one more success of an ad report under key (shown in the helper dialogs). */
    public static void saveTimes(String key, Context context) {
        CommonUtils.saveTimes(key, context);
    }

    /** The thread following each tag: a later logControl for the tag takes over, so no line counts twice. */
    private static final Map<String, Thread> followers = new ConcurrentHashMap<>();

    /**
     * Follows this process's log lines of the ad SDK's tag from now on, and hands each line to
     * the ad module, which records the reports the SDK confirms. On a device the lines come from
     * logcat; on a JVM host (Robolectric) there is no logcat, so the lines its log holds are read.
     */
    public static void logControl(final IAdSystem adSystem, final String tag, final Context context) {
        final String since = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date());
        final List<?> held = heldLines(tag);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (held != null) {
                        followHeld(adSystem, tag, context, held.size());
                        return;
                    }
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "raw", "-T", since, "-s", tag});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null && follows(tag)) {
                        adSystem.handleLogAction(context, line);
                    }
                    process.destroy();
                } catch (Exception e) {
                    e(Constant.TAG, "logControl: " + e.getMessage());
                }
            }
        }, "sp-logcat");
        thread.setDaemon(true);
        followers.put(tag, thread);
        thread.start();
    }

    private static boolean follows(String tag) {
        return followers.get(tag) == Thread.currentThread();
    }

    /** The lines of tag logged so far where Robolectric's ShadowLog holds the log; else null. */
    private static List<?> heldLines(String tag) {
        try {
            return (List<?>) Class.forName("org.robolectric.shadows.ShadowLog").getMethod("getLogsForTag", String.class).invoke(null, tag);
        } catch (Exception e) {
            return null;
        }
    }

    /** Hands on each line after the first seen ones; ends when taken over or the log is cleared (a test's end). */
    private static void followHeld(IAdSystem adSystem, String tag, Context context, int seen) throws Exception {
        for (List<?> lines = heldLines(tag); lines.size() >= seen && follows(tag); lines = heldLines(tag)) {
            for (int i = seen; i < lines.size(); i++) {
                Object item = lines.get(i);
                adSystem.handleLogAction(context, (String) item.getClass().getField("msg").get(item));
            }
            seen = lines.size();
            Thread.sleep(50);
        }
    }
}
