package com.plugin.adstm;

import android.util.Log;

import com.plugin.utils.DataGenerate;

import org.json.JSONObject;

/**
 * Marketing reporter switched on by IS_UP_MKT. Each report is built by DataGenerate from the
 * AdSystem.getJson fields. No host for it is named in the code, so the report body is logged.
 */
public class AdMkt {
    private static final String TAG = "AdMkt";

    public static void upActive(JSONObject data) {
        report(new DataGenerate(data, "ACTIVATE_APP", false));
    }

    public static void upPay(JSONObject data) {
        report(new DataGenerate(data, "PURCHASE", false));
    }

    public static void upGameData(JSONObject data) {
        report(new DataGenerate(data, "ENTER_GAME", true));
    }

    public static void upUnInstall(JSONObject data) {
        report(new DataGenerate(data, "UNINSTALL", true));
    }

    private static void report(DataGenerate body) {
        Log.d(TAG, "mkt report: " + body.getHttpParams());
    }
}
