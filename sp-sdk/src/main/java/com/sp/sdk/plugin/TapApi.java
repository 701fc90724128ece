/*
 * Loads the tap plugin by reflection, initialises it with the client id and token from game
 * config, and forwards share requests to it, passing results to the ExtendCallback. init must run
 * first. Otherwise tapShare reports code 1000 with "tap is not init" straight to the callback.
 */
package com.sp.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.TapSystem;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.logic.Constant;

import org.json.JSONObject;

public class TapApi {
    private static final String TAP_CLIENT_ID = "TAP_CLIENT_ID";
    private static final String TAP_CLIENT_TOKEN = "TAP_CLIENT_TOKEN";  //客户端TOKEN
    private TapSystem mTapSystem;

    public static TapApi getInstance() {
        return TapApi.SingletonHolder.INSTANCE;
    }

    private TapApi() {
    }

    public void init(Context context) {
        try {
            // Missing config keys pass through unchanged to the plugin's init.
            String clientID = MainSDK.getGameConfig().get(TAP_CLIENT_ID);
            String clientToken = MainSDK.getGameConfig().get(TAP_CLIENT_TOKEN);
            // If the class cannot be loaded, mTapSystem stays null; if the plugin's init throws,
            // the created instance stays assigned.
            mTapSystem = (TapSystem) Class.forName("com.plugin.mod.tap.TapManager").newInstance();
            mTapSystem.init(context, clientID, clientToken);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(Constant.TAG, "tap is not init");
        }
    }


    public void tapShare(Context context, JSONObject jsonObjectParams, ExtendCallback callback) {
        if (mTapSystem != null) {
            // The method reference evaluates callback immediately, so a null callback
            // throws even when tap is initialised.
            mTapSystem.tapShare(context, jsonObjectParams, callback::onResult);
        } else {
            Log.d(Constant.TAG, "bugly is not init");
            // Code 1000 signals that the plugin is not available, and it is delivered
            // synchronously on the caller's thread.
            callback.onResult(1000, "tap is not init");
        }
    }


    private static class SingletonHolder {

        private static final TapApi INSTANCE = new TapApi();
    }
}
