package com.plugin.interfaces;

import android.content.Context;

import com.plugin.interfaces.callback.TapShareCall;

import org.json.JSONObject;

/**
 * Tap back end. It sets up with a client id and token, then shares and reports the outcome
 * through a callback.
 */
public interface TapSystem {

    void init(Context context, String clientId, String clientToken);

    void tapShare(Context context, JSONObject obj, TapShareCall call);

}
