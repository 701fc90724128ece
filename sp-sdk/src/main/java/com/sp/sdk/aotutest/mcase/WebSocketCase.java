/*
 * Checks that a WebSocket connection delivers a message and then posts a "webSocket" event, the
 * type ADTestManager's handler maps to onWsStatus. With a stored session id it connects at once.
 * Otherwise it first logs in over HTTP and connects with the session id from the reply. The first
 * text message posts the event and then closes the socket.
 */
package com.sp.sdk.aotutest.mcase;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.utils.EventUtils;
import com.sp.sdk.aotutest.minterface.ICase;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.http.Response;
import com.sp.sdk.http.WsStatusListener;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketCase implements ICase {
    /**
     * Kept so the listener can close the same client it connected through.
     */
    private OkHttp instance;

    @Override
    public void startCase(Activity activity) {
        String sessionId = Constant.sessionId;
        // A null or empty session id means no login has happened yet, so one is made first.
        if (TextUtils.isEmpty(sessionId)) {
            loginCase(activity);
        } else {
            wbsConnect(activity, sessionId);
        }
    }

    private void loginCase(Activity activity) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("username", "demo_user");
        paramsGenerate.put("password", "PASSWORD_PLACEHOLDER");
        // ParamsGenerate packs the login parameters into a single string, which is posted as the
        // data field.
        String dataStr = paramsGenerate.getHttpParams("/login", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String response, Object tag) {
                try {
                    JSONObject json = new JSONObject(response);
                    int nStatus = json.optInt("status");
                    // Only status 0 leads on to the connection. Any other status, a parse error or
                    // a network failure ends the case without posting an event, so the test chain
                    // waits.
                    if (nStatus == 0) {
                        String sessionId = json.optString("session_id");
                        wbsConnect(activity, sessionId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    private void wbsConnect(final Activity activity, String sessionId) {
        // order_id is left empty; for example, a session id abc gives WEBSOCKET_URL followed by
        // session_id=abc&order_id=.
        String wsk_url = Constant.WEBSOCKET_URL + "session_id=" + sessionId + "&order_id=";
        Log.e(Constant.TAG, "wsk测试连接--" + Constant.WEBSOCKET_URL);
        instance = OkHttp.getInstance(activity);
        // Any earlier socket on the shared client is closed before reconnecting.
        instance.wbsClose();
        instance.wbsConnect(activity, wsk_url, wsBaseStatusListener);
    }

    public WsStatusListener wsBaseStatusListener = new WsStatusListener() {
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            Log.e(Constant.TAG, "onOpen:");
        }

        @Override
        public void onMessage(String resultStr) {
            super.onMessage(resultStr);
            Log.e(Constant.TAG, "onMessage: resultStr" + resultStr);
            // This fires on a text message, and the socket is closed right after it. Binary
            // messages below only log and post nothing.
            EventUtils.postEventBus("webSocket", "onMessage");
            instance.wbsClose();
        }

        @Override
        public void onMessage(ByteString bytes) {
            super.onMessage(bytes);
            Log.e(Constant.TAG, "onMessage   ByteString=" + bytes.toString());
        }

        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
            Log.e(Constant.TAG, "onClosed   code=" + code + " + response" + reason);
        }

        @Override
        public void onClosed(int code, String reason) {
            super.onClosed(code, reason);
            Log.e(Constant.TAG, "onClosed   code=" + code + " + response" + reason);

        }

        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
            Log.e(Constant.TAG, "onFailure-- Throwable: " + t.getMessage() + "   response: " + response);
        }
    };
}
