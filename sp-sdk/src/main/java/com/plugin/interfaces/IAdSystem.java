/*
 * Common contract for the attribution back ends KsAd and UCAD: init with a Context, report pay,
 * first pay, register, login, activation, uninstall, game data and level, forward activity
 * lifecycle and permission results, and inspect SDK log lines.
 */
package com.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface IAdSystem {

    void init(Context context);

    void upPay(double amount, JSONObject params);

    void upFirstPay(double amount, JSONObject params);

    void upRegister(String type, String username, boolean isSuccess, JSONObject params);

    void upLogin(String type, String username, boolean isSuccess);

    void upActive(JSONObject params);

    void upUnInstall(JSONObject params);

    void upGameData(JSONObject params);

    void uplevel(Activity activity, String level);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void setOaId(String oaId);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);


    void handleLogAction(Context context, String logcat);

    /**
     * The only default method, and it does nothing, so back ends without an exit call need not
     * override it.
     */
    default void onExitApp() {

    }
}
