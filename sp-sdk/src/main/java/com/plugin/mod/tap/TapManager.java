package com.plugin.mod.tap;

import android.content.Context;

import com.plugin.interfaces.TapSystem;
import com.plugin.interfaces.callback.TapShareCall;
import com.taptap.sdk.TapShare;

import org.json.JSONObject;

/**
 * Tap back end loaded by TapApi; hands the share on to the TapTap SDK.
 */
public class TapManager implements TapSystem {

    @Override
    public void init(Context context, String clientId, String clientToken) {
        TapShare.init(context, clientId, clientToken);
    }

    @Override
    public void tapShare(Context context, JSONObject obj, TapShareCall call) {
        if (TapShare.share(context, obj)) {
            call.onResult(1, "分享成功");
        } else {
            call.onResult(1001, "分享失败");
        }
    }
}
