package com.plugin.utils;

import android.os.Build;

public class OAIDRom {

    /** Huawei and Honor devices (their OAID comes from HMS). */
    public static boolean isHuawei() {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        return maker.contains("huawei") || maker.contains("honor");
    }
}
