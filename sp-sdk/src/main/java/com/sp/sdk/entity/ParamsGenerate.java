/*
 * Builds one request. The constructor can seed common fields from game parameters, SDK config,
 * device and session state, and put adds more. getHttpParams serializes the fields and optionally
 * encrypts them with the static ENCRYPT_KEY under a fresh random IV. getHttpParams also records
 * the path that getPrefixURL joins to a base URL, so getPrefixURL must be called after it.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XDeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 请求参数: 公共参数 + put 的参数组成 JSON, encryptFlag=1 时加密为 ["密文","iv"]
 */
public class ParamsGenerate {
    /**
     * Public, static and mutable. getHttpParams reads it at call time, so it must be set before
     * any request with encryptFlag 1.
     */
    public static String ENCRYPT_KEY;
    private static final String IV_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final JSONObject mParams = new JSONObject();
    private String mPath = "";

    public ParamsGenerate(Context context) {
        this(context, true);
    }

    public ParamsGenerate(Context context, boolean addCommon) {
        if (addCommon) {
            GameParams gameParams = MasterAPI.getInstance().getGameParams();
            put("game_id", gameParams.getGameId());
            put("channel", gameParams.getReferer());
            put("platform", 3);
            put("sdk_ver", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
            put("app_pack", context.getPackageName());
            put("device_imei", XDeviceManager.getInstance().getImei(context));
            put("session_id", Constant.sessionId);
            // Seconds, not milliseconds: 12345678 ms becomes 12345.
            put("time", System.currentTimeMillis() / 1000);
        }
    }

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    public void put(String key, Object value) {
        try {
            // Null becomes an empty string so the key is still sent; org.json's put removes the
            // key when given null.
            mParams.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHttpParams(String path, int encryptFlag) {
        mPath = path;
        String json = mParams.toString();
        if (encryptFlag != 1) {
            return json;
        }
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        // Each of the 16 characters is drawn uniformly from the 62 letters and digits in IV_CHARS.
        for (int i = 0; i < 16; i++) {
            iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
        }
        // The IV travels unencrypted next to the ciphertext, and the receiver needs it to decrypt.
        return new JSONArray().put(AESEncryptor.encrypt(ENCRYPT_KEY, iv.toString(), json)).put(iv.toString()).toString();
    }

    public String getPrefixURL(String baseUrl) {
        // Drops one leading slash: base "host/" with path "/a/b" gives "host/a/b". The base must
        // end in a slash itself. Before getHttpParams runs, mPath is empty and the base comes back
        // unchanged.
        return baseUrl + (mPath.startsWith("/") ? mPath.substring(1) : mPath);
    }
}
