/*
 * Decides, on the UI thread of the top activity, whether the privacy dialog comes first or the
 * game activity opens at once. CabbageStartUp calls showPrivacy when its request ends, whether it
 * succeeded or failed, and the choice rests on the shared CabbageSDKAPP.isPrivacyOn flag.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.content.Intent;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.XCommUtil;

import jedi.cabbagesdk.module.util.CabbageLog;

/**
 * Start-up path of the current (top) activity: the privacy dialog when the server asks for it,
 * then the game activity (GAME_ACTIVITY in game_config.properties).
 */
public class IntentToActivity {

    /**
     * volatile lets the double-checked getsInst hand other threads a fully built instance.
     */
    private volatile static IntentToActivity sInst;

    public static IntentToActivity getsInst() {
        if (sInst == null) {
            synchronized (IntentToActivity.class) {
                if (sInst == null)
                    sInst = new IntentToActivity();
            }
        }
        return sInst;
    }

    public void showPrivacy() {
        final Activity activity = ActivityManager.getInstance().getTopActivity();
        // Callers may be on an OkHttp worker thread, so the dialog work is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "1" shows the dialog; null or any other value goes
                // straight to the game.
                if ("1".equals(CabbageSDKAPP.isPrivacyOn)) {
                    new CabbagePrivacyDialog(activity).show();
                } else {
                    jumpToActivity();
                }
            }
        });
    }

    /** Opens the game activity and closes the current one. */
    public static void jumpToActivity() {
        Activity activity = ActivityManager.getInstance().getTopActivity();
        String name = XCommUtil.getAssetPropConfig(activity, "game_config.properties").get("GAME_ACTIVITY");
        try {
            // Class.forName runs before the start, so an unknown class name throws before
            // finish(); the current activity stays open and the failure is only logged.
            activity.startActivity(new Intent(activity, Class.forName(name)));
            activity.finish();
        } catch (ClassNotFoundException e) {
            CabbageLog.debug("jumpToActivity fail =" + e.getMessage());
        }
    }
}
