/*
 * Supplies the millisecond timestamp and the cached OAID that RequestParams.refresh uses. prepare
 * fills the cache through GismSDK's asynchronous callback, and getOaid returns "" until that
 * callback has stored a value.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.text.TextUtils;

import com.elsavia.sdk.GismSDK;
import com.elsavia.sdk.callback.onOaidGetCallback;
import com.elsavia.tool.Prefs;

public class TagentUtils {
    private static final String PREF_OAID = "tagent_oaid";

    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Asks the attribution SDK for the OAID once, until one is stored. */
    public static void prepare(final Context context) {
        // Once a non-empty OAID is stored, no further SDK call is made.
        if (!TextUtils.isEmpty(getOaid(context))) {
            return;
        }
        try {
            GismSDK.getOaid(new onOaidGetCallback() {
                @Override
                public void onOaidGet(String oaid) {
                    // apply writes in the background, so a getOaid call made right after this may
                    // still see the old value.
                    Prefs.get(context).edit().putString(PREF_OAID, oaid).apply();
                }
            });
        } catch (Throwable ignored) {
            // the SDK is not initialised yet
        }
    }

    public static String getOaid(Context context) {
        return Prefs.get(context).getString(PREF_OAID, "");
    }
}
