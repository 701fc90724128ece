package com.bytedance.hume.readapk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Stand-in for the ByteDance Hume channel reader: reads the channel from the app's "hume_channel" meta-data, "" if none. */
public class HumeSDK {

    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("hume_channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
