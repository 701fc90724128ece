/*
 * Finds a working API base URL by probing a list of encrypted domain entries one at a time.
 * getJsonArr supplies the JSON array text, from stored preferences or an assets file.
 * getAvailableBaseUrl decrypts the entry at urlIndex and requests it through getDomain with the
 * parameters built by addParams. It then decrypts the response and passes its api_url to the
 * CallBack. On any failure callBackFail moves to the next entry and calls getAvailableBaseUrl
 * again. The singleton's urlIndex, listLength, jsonArr and callBack persist between calls, so
 * reset() must run before a fresh probe from the first entry.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化一个可用的地址
 */
public class InitSdkUrl {
    /**
     * Single shared instance, so every caller shares the retry state held in the fields below.
     */
    private static InitSdkUrl instance;
    private String jsonArr;
    /**
     * Index of the domain entry being tried; it is not reset on success, so a later call without
     * reset() starts where the last probe stopped.
     */
    private int urlIndex;
    /**
     * Entry count of the last parsed array, used by callBackFail to detect the final entry.
     */
    private int listLength;
    private CallBack callBack;

    private InitSdkUrl() {
    }

    public static synchronized InitSdkUrl getInstance() {
        if (instance == null) {
            instance = new InitSdkUrl();
        }
        return instance;
    }

    public interface CallBack {
        void availableBaseUrl(String baseUrl);

        void onFail(String msg);
    }

    /**
     * jsonArr must be a JSON array of Base64 AES strings, decrypted with the key in the
     * dec_domain_key string resource; the result reaches callBack asynchronously through
     * availableBaseUrl or onFail.
     */
    public void getAvailableBaseUrl(final Activity mActivity, String jsonArr,
                                    final CallBack callBack) {
        this.callBack = callBack;
        this.jsonArr = jsonArr;
        try {
            // The array is reparsed on every retry, since callBackFail re-enters this method with
            // the saved jsonArr.
            final JSONArray list = new JSONArray(jsonArr);
            listLength = list.length();
            final String dec_domain_key = mActivity.getResources()
                    .getString(
                            XResourceUtil.getStringId(mActivity, "dec_domain_key"));
            // With an empty array, getString(0) throws JSONException and the catch below shows the
            // toast instead of calling onFail.
            String url = InitSdkUrl.decrypt(list.getString(urlIndex), dec_domain_key);

            getDomain(url, new OKHttpCallback() {
                @Override
                public void onSuccess(String resultStr, Object data) {
                    /* 解析出可用的url */
                    String apiUrl = null;
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // The response must carry both data and iv fields; a missing one throws
                        // and counts as a failed domain.
                        String dataStr = jsonObject.getString("data");
                        String iv = jsonObject.getString("iv");

                        // The decrypted payload must itself be a JSON object; optString yields an
                        // empty string when api_url is absent, and that empty string is still
                        // passed as the base URL.
                        String result = AESEncryptor.decrypt(
                                ParamsGenerate.getEncryptKey(), iv, dataStr);
                        JSONObject obj = new JSONObject(result);
                        apiUrl = obj.optString("api_url");
                        callBack.availableBaseUrl(apiUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that cannot be read is treated like a network failure and
                        // triggers a retry with the next entry.
                        callBackFail(mActivity, callBack);
                        LogUtil.d(Constant.TAG, "解析域名地址失败: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtil.d(Constant.TAG, "获取域名地址失败: " + e.getMessage());
                    callBackFail(mActivity, callBack);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            ActivityManager.getInstance().getTopActivity()
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toastShort(
                                    ActivityManager.getInstance()
                                            .getTopActivity()
                                            .getApplicationContext(),
                                    "domain.json文件缺失,请确保该文件存放在assert目录下");
                        }
                    });
        }
    }

    /**
     * Retries step through the list in order. With 3 entries, failures at index 0 and 1 move to 1
     * and 2; a failure at index 2 meets 2 >= 3 - 1 and ends with onFail.
     */
    private void callBackFail(Activity mActivity, CallBack callBack) {
        if (urlIndex >= listLength - 1) {
            callBack.onFail("域名地址获取失败");
        } else {
            urlIndex++;
            if (urlIndex >= listLength) return;
            getAvailableBaseUrl(mActivity, jsonArr, callBack);
        }
    }

    /**
     * 有域名就从本地读取，没有就读assets
     */
    public String getJsonArr(boolean isGetMainUrl) {
        // Both preferences are read on each call, whichever branch is taken.
        String mainService = (String) XPreferenceUtil.getPreference(
                ActivityManager.getInstance().getTopActivity(), "main_services", "");
        String getServices = (String) XPreferenceUtil.getPreference(
                ActivityManager.getInstance().getTopActivity(), "get_services", "");

        if (isGetMainUrl) {
            try {
                JSONArray list = new JSONArray(mainService);
                // An empty stored string makes new JSONArray throw, so the catch below handles it;
                // an empty but valid array takes this branch. Both fall back to main.json in
                // assets.
                if (TextUtils.isEmpty(mainService) || list.length() <= 0) {
                    Log.d("SPSDK", "assets下的json文件中的main服务域名" + mainService);
                    return XCommUtil.getJson("main.json", ActivityManager
                            .getInstance().getTopActivity());
                }
                return mainService;
            } catch (Exception e) {
                e.printStackTrace();
                return XCommUtil.getJson("main.json", ActivityManager
                        .getInstance().getTopActivity());
            }
        } else {
            try {
                // Same fallback as above, with domain.json in assets when no usable get_services
                // value is stored.
                JSONArray list = new JSONArray(getServices);
                if (TextUtils.isEmpty(getServices) || list.length() <= 0) {
                    Log.d("SPSDK", "获取assets下的json文件中的get服务域名" + mainService);
                    return XCommUtil.getJson("domain.json", ActivityManager
                            .getInstance().getTopActivity());
                }
                Log.d("SPSDK", "本地存储的get服务" + getServices);
                return getServices;
            } catch (Exception e) {
                e.printStackTrace();
                return XCommUtil.getJson("domain.json", ActivityManager
                        .getInstance().getTopActivity());
            }
        }

    }

    /**
     * Sends a GET to the decrypted domain; params holds the query values from addParams, and the
     * result goes to okHttpCallback.
     */
    private void getDomain(String baseUrl, final OKHttpCallback okHttpCallback) {
        Log.d("SPSDK", "当前请求服务域名" + baseUrl);
        OkHttpParams params = new OkHttpParams();
        addParams(params);
        OkHttp.getInstance(ActivityManager.getInstance().getTopActivity())
                .get(baseUrl, params, okHttpCallback);
    }

    private void addParams(OkHttpParams params) {
        params.put("sdk_ver", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
        // The platform value is a fixed "3" for every request.
        params.put("platform", "3");
        params.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        params.put("channel", MasterAPI.getInstance().getGameParams().getReferer());

        // Device details are added only after the user has agreed to the login scheme;
        // JSMethod.onJsClick sets this flag to false when that consent is withdrawn.
        boolean isAgreeLoginScheme = XPreferenceUtil.getPreference(
                ActivityManager.getInstance().getTopActivity(),
                Constant.IS_AGREE_LOGIN_SCHEME, false);
        if (isAgreeLoginScheme) {
            params.put("device_imei", XDeviceManager.getInstance()
                    .getImei(
                            ActivityManager.getInstance()
                                    .getTopActivity()));
            params.put("device_model", XDevicesUtil.getPhoneModel());
            params.put("device_os", "Android " + XDevicesUtil.getSysVersion());
            params.put("device_isp", String.valueOf(XDevicesUtil
                    .getCarrierType(ActivityManager.getInstance()
                            .getTopActivity())));
            params.put("device_cpuinfo", XDevicesUtil.getCpuName());
            params.put(
                    "device_network",
                    XDevicesUtil.buildNetworkState(ActivityManager
                            .getInstance().getTopActivity()));
        }
        // The package name is sent whether or not consent was given.
        params.put("app_pack", ActivityManager.getInstance().getTopActivity()
                .getPackageName());
    }

    /**
     * Restarts probing from the first entry; call it before getAvailableBaseUrl when earlier
     * failures have advanced urlIndex.
     */
    public void reset() {
        urlIndex = 0;
    }

    /**
     * Returns null for a null key, a key whose UTF-8 bytes are not a valid AES length (16, 24 or
     * 32), or ciphertext that does not decrypt.
     */
    public static String decrypt(String sSrc, String sKey) {
        if (sKey == null) {
            return null;
        }
        try {
            // The key text's UTF-8 bytes are used directly as the AES key, with no derivation
            // step.
            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // The input is Base64 text; ECB mode needs no IV, so the whole decoded buffer is
            // ciphertext.
            byte[] encrypted = Base64.decodeBase64(sSrc.getBytes());
            String originalString = null;
            try {
                // doFinal throws on a wrong key or bad padding; that case is logged separately and
                // returns null.
                byte[] original = cipher.doFinal(encrypted);
                originalString = new String(original, "utf-8");
                LogUtil.d("dec  url == " + originalString);
            } catch (Exception e) {
                Log.e("spsdk", "解析aes字符串异常，请检查清单文件配置" + e.toString());
                return null;
            }
            return originalString;
        } catch (Exception ex) {
            Log.e("spsdk", "解析aes字符串异常" + ex.toString());
            return null;
        }
    }

    /**
     * AES 加密，结果为 Base64 字符串
     *
     * @param data
     * @param secretKey
     * @return
     */
    public static String encrypt(String data, String secretKey) {
        // The inverse of decrypt: same key handling and mode, with Base64 output; any exception,
        // including a null argument, returns null.
        try {
            // "算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] raw = secretKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encryptByte = cipher.doFinal(data.getBytes("utf-8"));
            // 使用Base64编码
            return new String(Base64.encodeBase64(encryptByte));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
