package com.kwai.monitor.payload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Stand-in for the Kuaishou channel reader: reads the channel from the app's "ks_channel" meta-data, "" if none. */
public class TurboHelper {

    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("ks_channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
