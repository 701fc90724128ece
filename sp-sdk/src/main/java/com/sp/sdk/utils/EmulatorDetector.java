/*
 * Decides whether the app runs on an emulator by up to three checks in a fixed order: build
 * values, emulator device files, and, only when enabled, qemu system properties read through
 * reflection. with creates a detector, the chained setters configure it, and detect runs the
 * checks, stopping at the first that reports a match. Step results are written to logcat under the
 * class name only after setDebug(true).
 */
package com.sp.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Tells an emulator from a device by build values, emulator device files and (optionally) the
 * qemu system properties.
 */
public class EmulatorDetector {
    /**
     * The presence of any one of these paths is enough, and checkFiles stops at the first that
     * exists.
     */
    private static final String[] FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd"};
    /**
     * Pairs of property name and expected substring; checkQemuProps counts a pair when the
     * property's value contains the substring.
     */
    private static final String[][] QEMU_PROPS = {{"ro.kernel.qemu", "1"}, {"ro.hardware", "goldfish"},
            {"ro.hardware", "ranchu"}, {"ro.product.model", "sdk"}, {"ro.bootloader", "unknown"}, {"ro.bootmode", "unknown"}};
    private boolean isDebug;
    /**
     * Off by default, so detect skips the property check unless setCheckQemuProps(true) was
     * called.
     */
    private boolean isCheckQemuProps;

    private EmulatorDetector() {
    }

    /**
     * The context is not used; each call returns a new detector with debug logging and the
     * property check both off.
     */
    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector();
    }

    public EmulatorDetector setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public EmulatorDetector setCheckQemuProps(boolean check) {
        isCheckQemuProps = check;
        return this;
    }

    public boolean detect() {
        // Short-circuit order: later checks run only when earlier ones find nothing, and the
        // property check also needs isCheckQemuProps.
        boolean result = checkBuild() || checkFiles() || (isCheckQemuProps && checkQemuProps());
        log("detect: " + result);
        return result;
    }

    private boolean checkBuild() {
        // Any single match is enough, except the last case, where brand and device must both start
        // with generic; only the droid4x test lower-cases the model, and the others compare
        // case-sensitively.
        boolean result = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") || Build.HARDWARE.equals("vbox86")
                || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk_x86")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        log("build: " + result);
        return result;
    }

    private boolean checkFiles() {
        for (String path : FILES) {
            if (new File(path).exists()) {
                log("file: " + path);
                return true;
            }
        }
        return false;
    }

    /** Two or more matching qemu properties count as an emulator. */
    private boolean checkQemuProps() {
        int found = 0;
        for (String[] prop : QEMU_PROPS) {
            // getProp gives null when the reflective call fails, which counts as no match.
            String value = getProp(prop[0]);
            if (value != null && value.contains(prop[1])) {
                log("prop: " + prop[0] + "=" + value);
                found++;
            }
        }
        // Example: ro.kernel.qemu=1 together with ro.hardware=ranchu gives 2, an emulator;
        // ro.hardware=ranchu alone gives 1, not an emulator.
        return found >= 2;
    }

    @SuppressLint("PrivateApi")
    private static String getProp(String name) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; its static get
            // takes the property name, hence the null receiver.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    private void log(String msg) {
        if (isDebug) {
            Log.d("EmulatorDetector", msg);
        }
    }
}
