/*
 * Holds in one static, lock-guarded map the fields that toJson turns into the base of each upload
 * body. init must run before refresh, because refresh passes the stored context to TagentUtils to
 * fetch the OAID and also stamps the current time. Each setter overwrites one key, and a key never
 * set is simply absent from the JSON.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;

/** The common fields sent with every upload. */
public class RequestParams {
    private static final HashMap<String, String> PARAMS = new HashMap<>();
    private static Context context;

    public static synchronized void init(Context ctx) {
        context = ctx;
        PARAMS.put("pkg", ctx.getPackageName());
        PARAMS.put("os", "android");
        PARAMS.put("os_ver", Build.VERSION.RELEASE);
        PARAMS.put("model", Build.MODEL);
    }

    public static synchronized void setAppVersion(String v) {
        PARAMS.put("app_ver", v);
    }

    public static synchronized void setChannel(String v) {
        PARAMS.put("ch", v);
    }

    public static synchronized void setUserId(String v) {
        PARAMS.put("uid", v);
    }

    public static synchronized void setDeviceId(String v) {
        PARAMS.put("did", v);
    }

    public static synchronized void setAppKey(String v) {
        PARAMS.put("app_key", v);
    }

    /**
     * TagentModel's Encryptor derives its key from this value on every call, so it must be set
     * before any batch is encrypted or read back.
     */
    static synchronized String getAppKey() {
        return PARAMS.get("app_key");
    }

    public static synchronized void refresh() {
        PARAMS.put("time", TagentUtils.currentTime());
        PARAMS.put("oaid", TagentUtils.getOaid(context));
    }

    /**
     * Uploader adds the "events" array to the object returned here.
     */
    static synchronized JSONObject toJson() {
        return new JSONObject(PARAMS);
    }
}
