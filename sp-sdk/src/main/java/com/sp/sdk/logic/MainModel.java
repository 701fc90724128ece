/*
 * Wraps the SDK's server traffic for an Android game. Most public methods build a request with
 * ParamsGenerate, post it as one "data" field to a URL prefixed from Constant.BASE_URL through the
 * shared OkHttp instance, then parse the JSON reply into MasterAPI fields, preferences or a caller
 * callback. Startup runs requestBaseUrl, then updateDomain, then requestConfig, and a failed
 * config fetch makes one switch to the second domain list before a blocking support dialog
 * appears. Purchase notices arrive over a websocket whose listener filters repeated order ids
 * through filterOrderList and the persisted asynFailOrderList before reporting them. Update and
 * splash files download with resumed, range-style writes, and update progress reaches the main
 * thread through mHandler.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.ADConfigCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.InitConfigCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.core.callback.WXCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.PushOrderBean;
import com.sp.sdk.entity.Voucher;
import com.sp.sdk.http.Call;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.http.Response;
import com.sp.sdk.http.WsStatusListener;
import com.sp.sdk.okio.ByteString;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.ActivityUtils;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.CustomerDialog;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is per instance: the current Activity, download flags, dialogs and the websocket
 * order lists. The websocket listener and the download handler therefore only see orders and
 * dialogs of the instance that started them, and methods reading mActivity depend on active or
 * verifyQrcode having stored it on this same instance.
 */
public class MainModel {

    /**
     * Message.what codes that downApk's listener posts to mHandler; the handler's switch uses
     * these final fields as case labels, which is allowed because they are constant expressions,
     * so their values must stay distinct.
     */
    private final int downloadStart = 2;
    private final int downloading = 7;
    private final int downloadSuccess = 0;
    private final int downloadFail = -1;
    private Activity mActivity;
    /**
     * downApk refuses to start while this is true. It only becomes true when downloadStartShow's
     * four-second delayed task runs, and it is cleared by the success and failure branches of
     * mHandler.
     */
    private boolean isDownloading = false;
    /**
     * Created lazily by requestVersionInfo and reused by later calls, so its buttons and listeners
     * are reconfigured each time before it is shown.
     */
    private MainDialog mUpdateDialog;
    /**
     * Progress dialog for APK downloads, created lazily in downloadStartShow and shown only when
     * the update is forced; mHandler updates its text and dismisses or hides it.
     */
    private MainLoadingDialog loadingDialog;
    private boolean isUrlOk = false;
    private boolean isHasDoInit;
    /**
     * Counts pong replies on the websocket. The first pong finds 0 and starts the heartbeat; a
     * pong arriving when the count is 59 closes the socket, resets to 0 and restarts the
     * heartbeat, so this cycle repeats on every 60th pong.
     */
    public int time = 0;

    /**
     * Order ids already reported as purchases by upPay. Persisted as JSON under "asynList" by
     * saveCacheList and reloaded on each connect message, so ids reported in earlier sessions are
     * skipped too. Ids are removed when a server message carries data.order_id, and an empty list
     * closes the socket.
     */
    private List<String> asynFailOrderList = new ArrayList<>();
    /**
     * In-memory record of order ids already handled by orderUp; it is not persisted, so it only
     * stops repeats within this instance's lifetime.
     */
    private List<String> filterOrderList = new ArrayList<>();
    /**
     * Pending orders handed over by webSocketConnect; they are replayed and removed on the first
     * connect message, after which the list stays empty until a new call supplies one.
     */
    private List<PushOrderBean.DataBean> pushOrderList;

    /**
     * Reports device activation once per install. The "data_active" flag is checked first and
     * stored only when the server replies, so a network failure retries on the next call.
     * enterdata also stores the same flag, so a successful enter-game report also stops later
     * activation requests.
     */
    public void active(Context activity) {
        // The cast throws ClassCastException for a non-Activity Context. This stored field is the
        // context that getCertificationInfo, webSocketConnect, upbehavior, callBackPayLog,
        // boxLogin and refreshToken read later.
        mActivity = (Activity) activity;
        boolean active = XPreferenceUtil.getPreference(mActivity, "data_active", false);
        if (!active) {
            ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
            String device_active = mParamsGenerate.getHttpParams("/sdk/device_active", 1);
            OkHttpParams params = new OkHttpParams();
            params.put("data", device_active);
            String mUrl = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
            OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
                @Override
                public void onSuccess(String resultStr, Object data) {
                    LogUtil.d(Constant.TAG, "active onSuccess");
                    try {
                        // Saved before parsing, so even a reply that is not valid JSON marks
                        // activation as done.
                        XPreferenceUtil.savePreference(mActivity, "data_active", true);
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // A missing "send" field counts as permission to report; only an explicit
                        // false skips AdSystem.upActive.
                        if (jsonObject.has("send")) {
                            boolean send = jsonObject.optBoolean("send");
                            if (send) {
                                LogUtil.d(Constant.TAG, "send = true,开始激活上报");
                                AdSystem.getInstance().upActive(mActivity);
                            } else {
                                LogUtil.d(Constant.TAG, "send = false,不进行激活上报");
                            }
                        } else {
                            LogUtil.d(Constant.TAG, "缺少send字段,开始激活上报");
                            AdSystem.getInstance().upActive(mActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtil.d(Constant.TAG, "active onFailure");
                    e.printStackTrace();
                }
            });
        }
    }


    /**
     * Sends a scanned QR code id for confirmation. Status 0 passes the raw reply string to the
     * callback; any other status only shows the server message as a toast, and a network failure
     * is only printed, so the callback is not called in either case. It also replaces the stored
     * mActivity.
     */
    public void verifyQrcode(Activity activity, String qrcodeUid, QrCodeLoginCallback codeLoginCallback, boolean is_auth) {
        mActivity = activity;
        ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
        mParamsGenerate.put("qrcode_uid", qrcodeUid);
        // is_auth is sent only when true; false leaves the key out of the request instead of
        // sending false.
        if (is_auth) {
            mParamsGenerate.put("is_auth", true);
        }

        String requestData = mParamsGenerate.getHttpParams("/user/qrcode_auth/verify_qrcode", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    // optInt returns 0 when "status" is absent, so a reply without a status field
                    // is treated as success.
                    if (status == 0) {
                        if (codeLoginCallback != null) {
                            codeLoginCallback.onResult(resultStr);
                        }
                    } else {
                        ToastUtils.toastShort(mActivity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The failure path neither toasts nor calls codeLoginCallback.
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a confirmation dialog whose two buttons only dismiss it; no request is sent from
     * here.
     */
    private void showAuthorizeDialog(Activity activity) {
        MainDialog dialog = new MainDialog(activity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("扫码授权登录");
        dialog.setTipText("是否允许其他设备登录您的账号");
        dialog.setOtherText("允许");
        // The allow label sits on the "other" button and the cancel label on the confirm button.
        dialog.setConfirmText("取消");
        dialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Clears InitSdkUrl's probing state and probes the main domain list; a working domain then
     * leads into requestConfig through updateDomain.
     */
    public void requestBaseUrl(Activity mActivity, InitConfigCallback mInitConfigCallback) {
        InitSdkUrl.getInstance().reset();
        updateDomain(mActivity, true, mInitConfigCallback);
    }

    /**
     * Requests a link for the given guide key, server id and role. Status 0 passes data.openlink
     * to onResult; any other status, a parse error or a network failure calls onFailure with code
     * 1. wxCallback is called without a null check on every path, so it must be non-null.
     */
    public void requestWechatCode(Activity mActivity, String guideKey, String sid, String roleId, WXCallback wxCallback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("username", MasterAPI.getInstance().getUserName());
        paramsGenerate.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        paramsGenerate.put("guide_key", guideKey);
        paramsGenerate.put("_sid", sid);
        paramsGenerate.put("role_id", roleId);

        String requestData = paramsGenerate.getHttpParams("/WeCom/LeBianPrivateSphere/mini_program_url", 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "获取URL: " + resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    if (code == 0) {
                        // optJSONObject returns null when "data" is missing, and the following
                        // call then throws inside the try, which ends in onFailure rather than
                        // onResult.
                        String url = jsonObject.optJSONObject("data").optString("openlink");
                        wxCallback.onResult(url);
                    } else {
                        wxCallback.onFailure(1, "获取失败" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wxCallback.onFailure(1, "获取失败" + e.getMessage());
                }
            }

            // Network failures reuse code 1, so callers cannot tell them apart from a server
            // refusal by the code alone.
            @Override
            public void onFailure(Exception e) {
                wxCallback.onFailure(1, "获取失败" + e.getMessage());
                LogUtil.d(Constant.TAG, "获取URL失败: " + e.getMessage());
            }
        });
    }

    /**
     * Same request and reply handling as requestWechatCode, but only username and game_id are
     * sent, to the customer-service endpoint.
     */
    public void getWechatCode(Activity mActivity, WXCallback wxCallback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("username", MasterAPI.getInstance().getUserName());
        paramsGenerate.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());

        String requestData = paramsGenerate.getHttpParams("/WeCom/LeBianPrivateSphere/customer_service_mini_program_url", 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "获取URL: " + resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    if (code == 0) {
                        String url = jsonObject.optJSONObject("data").optString("openlink");
                        wxCallback.onResult(url);
                    } else {
                        wxCallback.onFailure(1, "获取失败" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wxCallback.onFailure(1, "获取失败" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                wxCallback.onFailure(1, "获取失败" + e.getMessage());
                LogUtil.d(Constant.TAG, "获取URL失败: " + e.getMessage());
            }
        });
    }

    /**
     * Fetches /sdk/config and copies its "config" object into MasterAPI fields and a Gson-built
     * ConfigInfo, updates box and mall URLs in Constant, stores the service domain lists and may
     * start a splash download. onResult(1, "") is called only after all of that succeeds. With
     * isDeBug false, a non-zero status, a parse error or a network failure goes to initFail. With
     * isDeBug true, a non-zero status still proceeds to parsing, and failures are only logged, so
     * the callback is not called.
     */
    public void requestConfig(boolean isDeBug, Activity mActivity, InitConfigCallback mGetConfigCallback) {

        // The shared builder adds ver and sp_mall to the request.
        ParamsGenerate paramsGenerate = getParamsGenerate(mActivity);
        String requestData = paramsGenerate.getHttpParams("/sdk/config", 0);

        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    // Non-debug failure stops here before any MasterAPI field is touched, so
                    // values from an earlier successful fetch stay in place.
                    if (status != 0 && !isDeBug) {
                        initFail(mActivity, mGetConfigCallback);
                        return;
                    }
                    // A reply without "config" leaves object null; the next line then throws and
                    // the catch takes the failure path.
                    JSONObject object = jsonObject.optJSONObject("config");
                    int agreementConfirmationSwitch = object.optInt("agreement_confirmation_switch");
                    MasterAPI.getInstance().isOpenStartUpScheme = agreementConfirmationSwitch;
                    MasterAPI.getInstance().gameurl = object.optString("enter_url");
                    // getInt throws when qrcode_login is missing or not numeric, sending the whole
                    // parse to the catch path, while its neighbours fall back to defaults through
                    // optInt and optString.
                    MasterAPI.getInstance().qrcode_login = object.getInt("qrcode_login");
                    // Example: "adult_verify":"0" gives 0; a missing key gives optString's ""
                    // whose parse throws, so the value defaults to 1.
                    try {
                        MasterAPI.getInstance().mIsIdcardVerify = Integer.parseInt(object.optString("adult_verify"));
                    } catch (Exception e) {
                        MasterAPI.getInstance().mIsIdcardVerify = 1;
                    }
                    // buoy keeps its previous value when the key is missing or empty; a
                    // non-numeric string throws into the outer catch.
                    if (!(TextUtils.isEmpty(object.optString("buoy")))) {
                        MasterAPI.getInstance().buoy = Integer.parseInt(object.optString("buoy"));
                    }
                    // The native flag is read only when H5 is supported; otherwise it is forced to
                    // 1 whatever the server sent.
                    if (MasterAPI.getInstance().isSupportH5()) {
                        if (!(TextUtils.isEmpty(object.optString("native")))) {
                            MasterAPI.getInstance().nativeStatus = Integer.parseInt(object.optString("native"));
                        }
                    } else {
                        MasterAPI.getInstance().nativeStatus = 1;
                    }
                    // optInt yields 0 when channel_offline is absent. requestObtainedStatus can
                    // overwrite obtainedStatus later.
                    int channel_offline = object.optInt("channel_offline");
                    MasterAPI.getInstance().obtainedStatus = channel_offline;
                    // The same object is parsed again as a whole, so the individual MasterAPI
                    // fields and the stored ConfigInfo come from one reply.
                    ConfigInfo configInfo = new Gson().fromJson(object.toString(), ConfigInfo.class);
                    MasterAPI.getInstance().setConfigInfo(configInfo);

                    // These Constant statics are what boxLogin and refreshToken build their URLs
                    // from; without spBox they keep their earlier values.
                    if (configInfo.getSpBox() != null) {
                        Constant.BASE_BOX_URL = configInfo.getSpBox().getApiUrl();
                        Constant.BASE_BOX_HOME_URL = configInfo.getSpBox().getHomeUrl();
                        Constant.BASE_BOX_MSG_URL = configInfo.getSpBox().getMessageUrl();
                        Constant.BASE_BOX_DOWN_URL = configInfo.getSpBox().getAndroidDownloadLink();
                    }
                    // The mall home URL is replaced only by a non-empty value.
                    if (configInfo.getSpMall() != null && !TextUtils.isEmpty(configInfo.getSpMall().getHomeUrl())) {
                        Constant.BASE_MALL_HOME_URL = configInfo.getSpMall().getHomeUrl();
                    }

                    object.optString("download_url");

                    // Gson writes a null list as the text "null"; the JSONArray constructor in
                    // saveService then throws, and neither list is stored.
                    saveService(mActivity, new Gson().toJson(configInfo.getMainServices()), new Gson().toJson(configInfo.getGetServices()));

                    // The animation switch is stored only when the key is present. A value of 1
                    // downloads the landscape or portrait animation matching the current
                    // orientation, and an empty URL for that orientation skips the download.
                    if (!TextUtils.isEmpty(object.optString("animation_switch"))) {
                        int animation_switch = configInfo.getAnimationSwitch();
                        XPreferenceUtil.savePreference(mActivity, "animation_switch", animation_switch);
                        if (animation_switch == 1) {
                            // The orientation is read at config time, so rotating later does not
                            // fetch the other file.
                            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                if (!TextUtils.isEmpty(configInfo.getAnimationLandscape())) {
                                    downFile(mActivity, configInfo.getAnimationLandscape());
                                }
                            } else {
                                if (!TextUtils.isEmpty(configInfo.getAnimationPortrait())) {
                                    downFile(mActivity, configInfo.getAnimationPortrait());
                                }
                            }
                        }
                    }
                    if (mGetConfigCallback != null) {
                        mGetConfigCallback.onResult(1, "");
                    }
                } catch (Exception e) {
                    // A non-null ConfigInfo is kept so later readers such as requestVersionInfo,
                    // verifyRealAuth and downloadStartShow do not get null after a failed first
                    // fetch.
                    e.printStackTrace();
                    ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
                    if (configInfo == null) {
                        MasterAPI.getInstance().setConfigInfo(new ConfigInfo());
                    }
                    LogUtil.d(Constant.TAG, "初始化解析失败 ");
                    if (!isDeBug) initFail(mActivity, mGetConfigCallback);
                }
            }

            // A network failure takes the same non-debug fallback as a bad reply.
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                LogUtil.d(Constant.TAG, "初始化请求失败 ");
                if (!isDeBug) initFail(mActivity, mGetConfigCallback);
            }
        });
    }

    /**
     * Becomes true once updateDomain found a URL from the second list. From then on initFail shows
     * the support dialog instead of probing again, which limits the fallback to one round; nothing
     * in this class resets it to false.
     */
    private boolean isGetService = false;

    /**
     * First failure probes the second domain list, which retries requestConfig on success; a
     * failure after that switch shows the support dialog.
     */
    private void initFail(Activity mActivity, InitConfigCallback mGetConfigCallback) {
        if (!isGetService) {
            updateDomain(mActivity, false, mGetConfigCallback);
        } else {
            // The dialog builds views, so it is posted to the UI thread; it attaches to
            // MasterAPI's current activity, not to the one passed in.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomerDialog(MasterAPI.getInstance().getActivity());
                }
            });
        }
    }

    /**
     * Encrypts each domain string with InitSdkUrl.encrypt, using the key read from the
     * dec_domain_key string resource, and stores the results as JSON arrays under "main_services"
     * and "get_services".
     */
    private void saveService(Context mActivity, String mainServiceList, String getServiceList) {
        // A missing resource makes getString throw before the try, so the exception propagates to
        // requestConfig's catch.
        String dec_domain_key = mActivity.getResources().getString(XResourceUtil.getStringId(mActivity, "dec_domain_key"));
        try {
            // Both arrays are parsed before anything is stored, so one malformed list drops both;
            // a failing encrypt after the main list was saved leaves the main list stored and the
            // other not.
            JSONArray mainList = new JSONArray(mainServiceList);
            JSONArray getList = new JSONArray(getServiceList);
            JSONArray mainService = new JSONArray();
            JSONArray getService = new JSONArray();
            // Example: an empty list arrives as "[]" with length 2, so it passes this check and an
            // empty array is stored.
            if (mainServiceList != null && mainServiceList.length() > 0) {
                for (int i = 0; i < mainList.length(); i++) {
                    mainService.put(InitSdkUrl.encrypt(mainList.getString(i), dec_domain_key));
                }
                XPreferenceUtil.savePreference(mActivity, "main_services", mainService.toString());
            }
            if (getServiceList != null && getServiceList.length() > 0) {
                for (int y = 0; y < getList.length(); y++) {
                    getService.put(InitSdkUrl.encrypt(getList.getString(y), dec_domain_key));
                }
                XPreferenceUtil.savePreference(mActivity, "get_services", getService.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by requestVersionInfo from the version-control data and read later by its confirm
     * listener; it persists across calls on this instance.
     */
    String downloadUrl = "";

    /**
     * Request builder for requestConfig, adding the SDK version from MainSDK's base config and the
     * sp_mall flag 1.
     */
    private ParamsGenerate getParamsGenerate(Context mActivity) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("ver", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
        paramsGenerate.put("sp_mall", 1);
        return paramsGenerate;
    }

    /**
     * Probes the chosen domain list through InitSdkUrl. A working domain becomes Constant.BASE_URL
     * with a trailing slash and requestConfig runs again with isDeBug false; if no domain works,
     * the support dialog is shown.
     */
    public void updateDomain(Activity mActivity, boolean isGetMainUrl, InitConfigCallback mInitConfigCallback) {

        InitSdkUrl.getInstance().getAvailableBaseUrl(mActivity, InitSdkUrl.getInstance().getJsonArr(isGetMainUrl), new InitSdkUrl.CallBack() {
            @Override
            public void availableBaseUrl(String baseUrl) {
                // Example: a probed base "host" becomes "host/", the form every other request
                // prefixes through getPrefixURL.
                Constant.BASE_URL = baseUrl + "/";
                // Only a success from the second list sets isGetService, so a success from the
                // main list still leaves one fallback round for a later config failure.
                if (!isGetMainUrl) {
                    isGetService = true;
                }
                // Resets the prober before requestConfig runs, the same step requestBaseUrl takes
                // before it probes.
                InitSdkUrl.getInstance().reset();
                requestConfig(false, mActivity, mInitConfigCallback);
            }

            // Probing failure on either list goes straight to the support dialog.
            @Override
            public void onFail(String msg) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCustomerDialog(MasterAPI.getInstance().getActivity());
                    }
                });
            }
        });
    }

    /**
     * Blocking support dialog that cannot be cancelled. Its only ways out are opening a
     * CustomerDialog loaded from the kf_address53 string resource, or exiting.
     */
    private void showCustomerDialog(Activity mGameActivity) {
        MainDialog dialogTips = new MainDialog(mGameActivity);
        dialogTips.setCancelIsGone(true);
        dialogTips.setCancelText("");
        dialogTips.setConfirmText("退出游戏");
        dialogTips.setImage(mGameActivity.getResources().getDrawable(XResourceUtil.getMipmapId(mGameActivity, "wechat_qrcode")));
        dialogTips.setTipText("系统异常,请微信扫码或联系客服 ");
        dialogTips.setOtherText("联系客服");
        dialogTips.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTips.dismiss();
                CustomerDialog customerDialog = new CustomerDialog(mGameActivity, false);
                // The support URL comes from a string resource, not from the server config.
                String serviceUrl = mGameActivity.getResources().getString(XResourceUtil.getStringId(mGameActivity, "kf_address53"));
                customerDialog.setServiceUrl(serviceUrl);
                customerDialog.show();
            }
        });
        // Exit finishes the activity and then ends the whole process.
        dialogTips.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTips.dismiss();
                mGameActivity.finish();
                // System.exit stops every component of the app, not just this activity.
                System.exit(0);
            }
        });
        dialogTips.setCancelable(false);
        dialogTips.show();
    }

    /**
     * Fetches the advertising config and stores it in MasterAPI. The callback receives the raw
     * reply only on status 0 with a parsable config; a non-zero status, a parse error or a network
     * failure returns without calling it.
     */
    public void getADConfig(Context mActivity, ADConfigCallback adConfigCallback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        String requestData = paramsGenerate.getHttpParams("/advertise/config", 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "获取广告ID: " + resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    JSONObject object = jsonObject.optJSONObject("config");
                    // status is checked after config is read, so a non-zero status returns even
                    // when a config object is present.
                    if (status != 0) {
                        return;
                    }
                    // A missing config with status 0 leaves object null, and this throws into the
                    // catch, so nothing is stored.
                    AdvertiseConfig adconfigInfo = new Gson().fromJson(object.toString(), AdvertiseConfig.class);
                    MasterAPI.getInstance().setAdvertiseConfig(adconfigInfo);

                    if (adConfigCallback != null) {
                        adConfigCallback.onResult(resultStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failure is only logged; the previous AdvertiseConfig stays in MasterAPI.
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "获取ID失败: " + e.getMessage());
            }
        });
    }

    /**
     * Downloads a splash animation into the disk cache. URLs without "http" are ignored. An
     * existing file is skipped only when isSplashDown is also set; otherwise the download resumes
     * from the current file length.
     */
    private void downFile(Context mActivity, String download_url) {
        if (!download_url.contains("http")) return;
        // Example: a URL ending in "a/b/splash.png" gives file name "splash.png"; two URLs with
        // the same last segment share one cache file.
        String fileNameStr = download_url.substring(download_url.lastIndexOf("/") + 1);
        // isSplashDown is one flag for all splash files, so a new URL whose file is absent still
        // downloads even when the flag is set.
        boolean isSplashDown = XPreferenceUtil.getPreference(mActivity, "isSplashDown", false);
        if (XDevicesUtil.fileIsExists(XDevicesUtil.getDiskCacheDir(mActivity) + "/" + fileNameStr) && isSplashDown)
            return;
        // The URL is recorded before the download starts, so it is stored even if the download
        // then fails.
        XPreferenceUtil.savePreference(mActivity, "sp_splash_logo", download_url);
        String downloadDir = XDevicesUtil.getDiskCacheDir(mActivity);
        File fdir = new File(downloadDir);
        // mkdir creates only the last directory level.
        if (!fdir.exists()) fdir.mkdir();
        File file = new File(downloadDir, fileNameStr);
        // Only complete has an effect here: it marks the splash as downloaded, also on the
        // empty-body path.
        DownloadListener downloadListener = new DownloadListener() {
            private long maxProgress;

            @Override
            public void start(long max) {
                maxProgress = max;
            }

            @Override
            public void loading(int progress) {

            }

            // Called with the file name, not a full path.
            @Override
            public void complete(String path) {
                XPreferenceUtil.savePreference(mActivity, "isSplashDown", true);
            }

            @Override
            public void fail(int code, String message) {

            }

            @Override
            public void loadfail(String message) {

            }
        };
        // The existing file length sets where the download resumes.
        long fileLength = file.length();
        // Example: an existing 1000-byte file resumes at 999, rewriting the last byte; an absent
        // or empty file starts at 0. The same value goes to OkHttp.download and to the seek below,
        // so the two must stay equal.
        long startsPoint = fileLength > 0 ? fileLength - 1 : fileLength;
        OkHttp.getInstance(mActivity).download(download_url, downloadListener, startsPoint, new com.sp.sdk.http.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only 206 Partial Content is accepted; a 200 reply with the full file is reported
                // as a load failure, even when starting from 0.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                    downloadListener.loadfail("请检查网络后重试或联系客服");
                    return;
                }
                long length = response.body().contentLength();
                // A zero-length body is treated as already complete.
                if (length == 0) {
                    downloadListener.complete(fileNameStr);
                    return;
                }
                // Example: offset 999 plus 500 remaining bytes reports a total of 1499.
                downloadListener.start(startsPoint + length);
                InputStream is = null;
                BufferedInputStream bis = null;
                RandomAccessFile randomAccessFile = null;
                byte[] buff = new byte[2048];
                try {
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);
                    // "rwd" writes each block's content to storage synchronously; seeking to the
                    // offset overwrites from there instead of appending.
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    randomAccessFile.seek(startsPoint);
                    int len;
                    while ((len = bis.read(buff)) != -1) {
                        randomAccessFile.write(buff, 0, len);
                    }
                    downloadListener.complete(fileNameStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stores the pending orders (null clears them), replaces any open socket with a new one for
     * this session, and queues OkHttp.MSG_FIRST two minutes (120000 ms) later.
     */
    public void webSocketConnect(String sessionId, List<PushOrderBean.DataBean> pushOrderList) {
        this.pushOrderList = pushOrderList;
        // order_id is left empty in the URL; per-order data arrives in messages instead.
        String wsk_url = Constant.WEBSOCKET_URL + "session_id=" + sessionId + "&order_id=";
        Log.d(Constant.TAG, "wsk_url--" + Constant.WEBSOCKET_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);

        // Closing first keeps at most one socket open, since every connection shares the same
        // OkHttp instance.
        okHttp.wbsClose();
        okHttp.wbsConnect(mActivity, wsk_url, wsBaseStatusListener);
        // Uses the OkHttp handler, so the message is handled by OkHttp's own code.
        okHttp.mHandler.sendEmptyMessageDelayed(OkHttp.MSG_FIRST, 1000 * 60 * 2);
    }


    /**
     * Shared listener passed to wbsConnect; it reads and writes this instance's order lists and
     * heartbeat counter.
     */
    public WsStatusListener wsBaseStatusListener = new WsStatusListener() {
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            Log.e(Constant.TAG, "onOpen:");
        }

        // Each text message can take two branches in turn: a ws_id check for connect messages,
        // then a status check for pong, order and acknowledgement messages.
        @Override
        public void onMessage(String resultStr) {
            super.onMessage(resultStr);
            try {
                JSONObject object = new JSONObject(resultStr);

                int status = object.optInt("status");
                int ws_id = object.optInt("ws_id");
                // optInt returns 0 when ws_id is absent, so a message without ws_id also takes
                // this connect branch.
                if (ws_id == 1 || ws_id == 0) {
                    XPreferenceUtil.savePreference(mActivity, "webSocket", "连接成功");
                    // Reloading replaces the in-memory list with the persisted one, so ids
                    // reported in earlier sessions are skipped by upPay.
                    String asynListJson = (String) XPreferenceUtil.getPreference(mActivity, "asynList", "");

                    if (!TextUtils.isEmpty(asynListJson)) {
                        Gson gson = new Gson();
                        asynFailOrderList = gson.fromJson(asynListJson,
                                new TypeToken<List<Object>>() {
                                }.getType());
                    }
                    // Pending orders are replayed once: each is reported through upPay,
                    // acknowledged to the server and removed, so later connect messages find the
                    // list empty.
                    if (pushOrderList != null && pushOrderList.size() > 0) {
                        LogUtil.d(Constant.TAG, "有异常订单 pushOrderList==" + pushOrderList.size());
                        // Iterating from the end lets remove(i) run without shifting items not yet
                        // visited.
                        for (int i = pushOrderList.size() - 1; i >= 0; i--) {
                            PushOrderBean.DataBean dataBean = pushOrderList.get(i);

                            String order_id = dataBean.getOrderId();
                            // The bean's Gson JSON stands in for the reply text, which upPay
                            // parses for the purchase event.
                            upPay(order_id, dataBean.isSend(), dataBean.isFirstPay(), dataBean.getAmount(), new Gson().toJson(dataBean));
                            OkHttp okHttp = OkHttp.getInstance(mActivity);
                            // The order id is sent back over the socket whether or not upPay
                            // skipped it as already reported.
                            okHttp.wsBaseManager.sendCallBack(order_id);
                            pushOrderList.remove(i);
                        }
                    }
                }

                if (status == 0) {
                    String msg = object.optString("msg");
                    String order_id = object.optString("order_id");
                    JSONObject data = object.optJSONObject("data");

                    // A pong cancels the pending MSG_WAIT_PING message and advances the counter
                    // described on the time field.
                    if (!TextUtils.isEmpty(msg) && msg.equals("pong")) {
                        OkHttp okHttp = OkHttp.getInstance(mActivity);
                        // Removing MSG_WAIT_PING stops the wait message that was queued for this
                        // ping.
                        okHttp.mHandler.removeMessages(OkHttp.MSG_WAIT_PING);
                        // Example: on the 60th pong time is 59, so the socket is closed, time
                        // resets to 0, the heartbeat is restarted and time becomes 1.
                        if (time > 58) {
                            okHttp.wbsClose();
                            time = 0;
                        }
                        if (time == 0) {
                            okHttp.wsBaseManager.startHeartbeat();
                        }
                        time++;
                    } else {
                        // Messages with a top-level order_id are purchase notices; orderUp filters
                        // repeats before anything is reported.
                        if (!TextUtils.isEmpty(order_id)) {
                            orderUp(resultStr, object, order_id);
                            // A per-order preference flag closes the payment webview once per
                            // order id; the flag persists, so later notices for the same id leave
                            // any open webview alone.
                            boolean isClosed = XPreferenceUtil.getPreference(mActivity, order_id, false);
                            if (!isClosed) {
                                XPreferenceUtil.savePreference(mActivity, order_id, true);
                                ActivityUtils.getInstance().delActivity("SPWebviewActivity", true);
                            }
                        } else {
                            // Without a top-level order_id, data.order_id marks an order the
                            // server has received; it is dropped from the persisted list.
                            if (data != null) {
                                if (!TextUtils.isEmpty(data.optString("order_id"))) {
                                    if (asynFailOrderList != null && asynFailOrderList.size() > 0) {
                                        // remove(Object) drops the first matching id; an id not in
                                        // the list changes nothing but the list is still saved.
                                        asynFailOrderList.remove(data.optString("order_id"));
                                        saveCacheList(asynFailOrderList);
                                        // An empty list means no reported order is still waiting,
                                        // so the socket is closed.
                                        if (asynFailOrderList.size() == 0) {
                                            OkHttp.getInstance(mActivity).wbsClose();
                                            LogUtil.d(Constant.TAG, "连接--wbsClose");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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

        // Records the failure text under "webSocket", the same key the connect branch sets on
        // success.
        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
            XPreferenceUtil.savePreference(mActivity, "webSocket", "连接失败");
            Log.e(Constant.TAG, "WebSocket连接报错-- Throwable: " + t.getMessage() + "   response: " + response);
        }
    };

    /**
     * Reports a purchase notice once per order id per instance, reading send, first_pay and amount
     * from the message.
     */
    private void orderUp(String resultStr, JSONObject object, String order_id) {

        // The id is added before reporting, so a second notice for it is ignored even if this
        // report fails.
        if (filterOrderList.size() == 0 || !filterOrderList.contains(order_id)) {
            filterOrderList.add(order_id);
            // optBoolean gives false for a missing "send", so such notices are logged but not
            // pushed as purchases.
            boolean isSend = object.optBoolean("send");
            boolean first_pay = object.optBoolean("first_pay");
            String amount = object.optString("amount");


            Log.e(Constant.TAG, "WebSocket  first_pay == " + first_pay);
            Log.e(Constant.TAG, "WebSocket  isSend == " + isSend);

            upPay(order_id, isSend, first_pay, amount, resultStr);
        }

    }

    /**
     * Ids in asynFailOrderList skip everything. Otherwise the payment log is always posted, and
     * only when isSend is true the purchase event is pushed and the id recorded. Example: order
     * "A" with send true is logged, pushed and stored; a second delivery of "A" does nothing. With
     * send false, "A" is not stored, so a later delivery logs it again.
     */
    private void upPay(String order_id, boolean isSend, boolean first_pay, String amount, String resultStr) {
        // The empty branch is the skip case for orders already reported.
        if (asynFailOrderList.size() > 0 && asynFailOrderList.contains(order_id)) {
        } else {
            // Posts the payment log before the send check, so it runs even when no purchase event
            // follows.
            callbackPayLog(order_id, amount);
            if (isSend) {
                Log.e(Constant.TAG, "WebSocket==  upload  Pay ");
                if (!TextUtils.isEmpty(order_id)) {
                    try {
                        // The reply text is parsed again as the event payload; invalid JSON only
                        // prints, and the id is still recorded below.
                        MasterAPI.getInstance().ADPush("ad_purchase", new JSONObject(resultStr));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Recording happens only on the send path, and the list is persisted right away so
                // a restart keeps it.
                asynFailOrderList.add(order_id);
                saveCacheList(asynFailOrderList);
            }
        }
    }

    /**
     * Writes the whole list as JSON under "asynList", the key the connect branch reads back.
     */
    private void saveCacheList(List<String> asynFailOrderList) {
        XPreferenceUtil.savePreference(mActivity, "asynList", new Gson().toJson(asynFailOrderList));
    }

    /**
     * Forwards to callBackPayLog unchanged.
     */
    private void callbackPayLog(String order_id, String amount) {
        callBackPayLog(order_id, amount);
    }

    /**
     * Opens the payment page: when a wss websocket URL is configured, the socket is reconnected
     * without pending orders, then an order-submit request body is built and handed to
     * SPWebviewActivity instead of being posted here.
     */
    public void thirdPay(Context mActivity, GameData mGameData, String username, String price, String productName, String extend_info) {
        if ((!TextUtils.isEmpty(Constant.WEBSOCKET_URL)) && Constant.WEBSOCKET_URL.startsWith("wss://")) {
            Log.i(Constant.TAG, "关闭连接:wbsClose 2 ");
            OkHttp.getInstance(mActivity).wbsClose();
            // Passing null clears any pending orders from getPushOrders; webSocketConnect already
            // queues MSG_FIRST, and the next line queues another with the same delay.
            webSocketConnect(Constant.sessionId, null);
            OkHttp.getInstance(mActivity).mHandler.sendEmptyMessageDelayed(OkHttp.MSG_FIRST, 1000 * 60 * 2);
        }
        ParamsGenerate xXParamsGenerate = new ParamsGenerate(mActivity, false);
        xXParamsGenerate.put("username", username);
        xXParamsGenerate.put("_sid", mGameData.getServerid());
        xXParamsGenerate.put("role_name", mGameData.getRoleName());
        xXParamsGenerate.put("amount", price);
        xXParamsGenerate.put("product", productName);
        xXParamsGenerate.put("extra", extend_info);
        xXParamsGenerate.put("session_id", Constant.sessionId);
        xXParamsGenerate.put("sdk", 3);
        xXParamsGenerate.put("plf", 3);
        // The device identifier comes from XDeviceManager.getImei.
        xXParamsGenerate.put("device_info", XDeviceManager.getInstance().getImei(mActivity));
        xXParamsGenerate.put("mch_app_name", CommonUtil.getAppName(mActivity));
        xXParamsGenerate.put("mch_app_id", mActivity.getPackageName());
        // The request data is wrapped as {"data": ...} JSON and passed with the URL to the webview
        // helper, which loads the payment page.
        String pay_params = xXParamsGenerate.getHttpParams("/pay/order/submit", 0);
        try {
            JSONObject params = new JSONObject();
            params.put("data", pay_params);
            String mUrl = xXParamsGenerate.getPrefixURL(Constant.BASE_URL);
            // The body is a JSON string here, unlike other methods that pass OkHttpParams; the
            // "spsdk" tag and 1 go to XCommUtil unchanged.
            XCommUtil.startWebViewActivityForPay(mActivity, mUrl, params.toString(), "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the user as valid with the given type and server id; the reply is only logged and
     * failures are not retried.
     */
    public void validUser(Context mActivity, String sid, int valid_user_type) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("username", MasterAPI.getInstance().getUserName());
        paramsGenerate.put("valid_user_type", valid_user_type);
        paramsGenerate.put("_sid", sid);
        String requestData = paramsGenerate.getHttpParams("sdk/valid_user", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        // This is the only post here passing false as the third argument.
        OkHttp.getInstance(mActivity).post(mUrl, params, false, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "发送有效用户数据返回: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "发送有效用户数据: " + e.getMessage());
            }
        });
    }

    /**
     * Queries the payment state of the session's orders; the reply is only parsed for logging and
     * changes no state.
     */
    public void queryPayStatus(Context mActivity) {
        ParamsGenerate xXParamsGenerate = new ParamsGenerate(mActivity);
        String device_active = xXParamsGenerate.getHttpParams("/pay/order/sdk_query", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", device_active);
        String mUrl = xXParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "支付回调开始上报: " + resultStr);
                try {
                    JSONObject object = new JSONObject(resultStr);
                    int status = object.optInt("status");
                    // Example: status 0, amount "6.00" and result "1" logs that the callback was
                    // reported; an amount below 1 or any other result logs nothing.
                    if (status == 0) {
                        String amountStr = object.optString("amount");
                        double amount = Double.parseDouble(amountStr);
                        // aVoid holds the whole-number part but is not read afterwards.
                        if (amount >= 1) {
                            int aVoid = (int) amount;
                            String resultNumStr = object.optString("result");
                            int resultNum = Integer.parseInt(resultNumStr);
                            if (resultNum == 1) {
                                LogUtil.d(Constant.TAG, "支付回调已上报: " + resultStr);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "支付回调上报失败: " + e.getMessage());
            }
        });
    }

    /**
     * Reports entering the game with username, server, role and level, then may forward the game
     * data to AdSystem. gameData.getLevel() must be non-null unless the data type is 1.
     */
    public void enterdata(Context mActivity, GameData gameData, String username) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("username", username);
        paramsGenerate.put("_sid", gameData.getServerid());
        paramsGenerate.put("role", gameData.getRoleName());
        // Example: data type 1 sends level "0"; otherwise level "0" is sent as "1" and "35" stays
        // "35".
        if (gameData.getDataType() == 1) {
            paramsGenerate.put("role_level", "0");
        } else {
            paramsGenerate.put("role_level", gameData.getLevel().equals("0") ? "1" : gameData.getLevel());
        }

        String requestData = paramsGenerate.getHttpParams("/sdk/enter_game", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "进入游戏发送成功: " + resultStr);
                try {
                    // Sets the same activation flag as active, so a later active call skips its
                    // request.
                    XPreferenceUtil.savePreference(mActivity, "data_active", true);
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // Same rule as in active: a missing "send" counts as true and an explicit
                    // false skips the report.
                    if (jsonObject.has("send")) {
                        boolean send = jsonObject.optBoolean("send");
                        if (send) {
                            LogUtil.d(Constant.TAG, "send =true,开始活跃上报");
                            // gameData is converted to JSON by Gson, so the fields AdSystem
                            // receives are those of GameData.
                            AdSystem.getInstance().upGameData(new JSONObject(new Gson().toJson(gameData)));
                        }
                    } else {
                        LogUtil.d(Constant.TAG, "缺少send,开始活跃上报");
                        AdSystem.getInstance().upGameData(new JSONObject(new Gson().toJson(gameData)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "进入游戏发送失败: " + e.getMessage());
            }
        });
    }

    /**
     * Queries a filter entry by game id and, when found, overwrites MasterAPI.obtainedStatus,
     * replacing the channel_offline value requestConfig set.
     */
    public void requestObtainedStatus(Context mActivity, String gameId) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("page", "game");
        paramsGenerate.put("postfix", "sdk_android_channel_obtained");
        paramsGenerate.put("name", "sdk_安卓渠道下架切换");
        JSONObject object = new JSONObject();
        try {
            object.put("title", gameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The game id goes in a nested map under "title", the field the server filters on.
        paramsGenerate.put("map", object);
        String sdk_filter_switch = paramsGenerate.getHttpParams("/sdk/filter_data", 0);

        OkHttpParams params = new OkHttpParams();
        params.put("data", sdk_filter_switch);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // A missing "items" array leaves jsonArray null and throws into the catch,
                    // leaving obtainedStatus unchanged.
                    JSONArray jsonArray = jsonObject.optJSONArray("items");
                    if (jsonArray.length() > 0) {

                        JSONObject titleObj = jsonArray.getJSONObject(0);
                        // Only the first item's ext1 is used; a non-numeric value throws and the
                        // status stays as it was.
                        MasterAPI.getInstance().obtainedStatus = Integer.parseInt(titleObj.optString("ext1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Logs in through the combined SDK with the channel name and data, stores token, timestamp and
     * the login JSON on success, and always reports a LoginResult to callBack: status 1 on
     * success, 404 otherwise.
     */
    public void verificationLogin(Context mActivity, CPParams cpParams, String referer, LoginCallback callBack) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("cp", cpParams.getCpName());
        paramsGenerate.put("data", cpParams.getCPData());
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);
        String requestData = paramsGenerate.getHttpParams("/game/combine_sdk/login", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(String resultStr, LoginResult data) {
                // A null result (unparsable reply) takes the failure branch the same way as a
                // non-zero status.
                if (data != null && data.getStatus() == 0) {
                    MasterAPI.getInstance().saveAgainRegister();
                    MasterAPI.getInstance().setUserName(data.getUsername());
                    data.setResultStr(resultStr);
                    String token = data.getToken();
                    long timestamp = data.getTimestamp();
                    XPreferenceUtil.savePreference(mActivity, "token", token + "");
                    XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
                    // The stored login JSON is written before the status is changed, so it holds
                    // the server's status 0.
                    String json = new Gson().toJson(data);
                    XPreferenceUtil.savePreference(mActivity, "loginInfo", json);
                    // The callback sees 1 for success, not the server's 0; callers should check
                    // for 1.
                    data.setStatus(1);
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        boolean is_register = object.optBoolean("is_register");
                        // referer must be non-null when is_register is true, or contains throws;
                        // the exception is caught and login still succeeds.
                        if (is_register && referer.contains("gdt")) {
                            JSONObject object1 = new JSONObject();
                            object1.put("timestamp", timestamp);
                            object1.put("username", data.getUsername());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A fresh LoginResult stands in for a null reply so the message and status can
                    // still be built.
                    if (data == null) {
                        data = new LoginResult();
                    }
                    String msg = data.getMsg() + "[错误码: " + data.getStatus() + "]";
                    Log.e(Constant.TAG + "_ERROR", msg);
                    data.setMsg(msg);
                    data.setStatus(404);
                    ToastUtils.toastShort(mActivity, msg);
                }
                callBack.onResult(data);
            }

            // Network failures also report 404, with the exception message as text.
            @Override
            public void onFailure(Exception e) {
                LoginResult data = new LoginResult();
                String msg = e.getMessage();
                Log.e(Constant.TAG + "_ERROR", msg);
                data.setStatus(404);
                data.setMsg(e.getMessage());
                callBack.onResult(data);
                ToastUtils.clientToastShort(mActivity, msg);
            }
        });
    }

    /**
     * Logs in through a platform's open-auth endpoint named by the CP name, copying every CP data
     * field into the request. The LoginUserInfo reply is mapped into a LoginResult, which callBack
     * always receives: status 1 on success, 404 otherwise.
     */
    public void platformLogin(Context mActivity, CPParams cpParams, String referer, LoginCallback callBack) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        // Each value is copied as a string; a JSONException stops the copy part-way and keeps the
        // keys already added.
        try {
            JSONObject cpData = cpParams.getCPData();
            Iterator<String> iterator = cpData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = cpData.getString(key);
                paramsGenerate.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);
        // The CP name becomes the last path segment, so it selects the platform on the server
        // side.
        String requestData = paramsGenerate.getHttpParams("/login/open_auth/!/platform/" + cpParams.getCpName(), 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String resultStr, LoginUserInfo userInfo) {
                LogUtil.i("SPSDK", String.valueOf(userInfo));
                LoginResult data = new LoginResult();
                // userInfo.getUser() must be non-null on a status 0 reply, since token and
                // username are read from it.
                if (userInfo != null && userInfo.getStatus() == 0) {
                    MasterAPI.getInstance().saveAgainRegister();
                    data.setResultStr(resultStr);
                    data.setSessionId(userInfo.getSessionId());
                    data.setTimestamp(userInfo.getTimestamp());
                    data.setToken(userInfo.getUser().getToken());
                    data.setMsg(userInfo.getMsg());
                    data.setUsername(userInfo.getUser().getUsername());
                    String token = userInfo.getUser().getToken();
                    LogUtil.i("SPSDK", userInfo.getUser().getUsername());
                    MasterAPI.getInstance().setUserName(userInfo.getUser().getUsername());
                    long timestamp = userInfo.getTimestamp();
                    XPreferenceUtil.savePreference(mActivity, "token", token);
                    XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
                    // The stored JSON is taken from the mapped LoginResult before its status is
                    // set to 1.
                    String json = new Gson().toJson(data);
                    XPreferenceUtil.savePreference(mActivity, "loginInfo", json);
                    data.setStatus(1);
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        boolean is_register = object.optBoolean("is_register");
                        if (is_register && referer.contains("gdt")) {
                            JSONObject object1 = new JSONObject();
                            object1.put("timestamp", timestamp);
                            object1.put("username", userInfo.getUser().getUsername());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (userInfo == null) {
                        userInfo = new LoginUserInfo();
                    }
                    String msg = userInfo.getMsg() + "[错误码: " + userInfo.getStatus() + "]";
                    Log.e(Constant.TAG + "_ERROR", msg);
                    data.setMsg(msg);
                    data.setStatus(404);
                    ToastUtils.toastShort(mActivity, msg);
                }
                callBack.onResult(data);
            }

            // Same failure report as verificationLogin, but with a long client toast.
            @Override
            public void onFailure(Exception e) {
                LoginResult data = new LoginResult();
                String msg = e.getMessage();
                Log.e(Constant.TAG + "_ERROR", msg);
                data.setStatus(404);
                data.setMsg(e.getMessage());
                callBack.onResult(data);
                ToastUtils.clientToastLong(mActivity, msg);
            }
        });
    }

    /**
     * Asks the server whether the payment switch is on and reports 1 or 0 to callback. 1 requires
     * status 0 and "bool" true; every other reply, a parse error or a network failure gives 0.
     */
    public void paySys(Activity mActivity, MasterAPI.PaySysResult callback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("page", "game");
        paramsGenerate.put("postfix", "sdk_android_pay");
        paramsGenerate.put("name", "sdk_安卓支付");
        paramsGenerate.put("ver", XDeviceManager.getVersionName(mActivity));
        String sdk_filter_switch = paramsGenerate.getHttpParams("/sdk/yapsw", 0);

        OkHttpParams params = new OkHttpParams();
        params.put("data", sdk_filter_switch);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            // Starts at 0 and is set to 1 only on an accepted reply; each call creates its own
            // callback object, so the value does not carry between calls.
            private int status = 0;

            @Override
            public void onSuccess(String resultStr, Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int resStatus = jsonObject.optInt("status");
                    boolean bool = jsonObject.optBoolean("bool");
                    // optBoolean gives false for a missing "bool", so status 0 alone is not
                    // enough.
                    if (resStatus == 0 && bool) {
                        status = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = "错误提示,支付信息数据解析异常";
                    Log.e(Constant.TAG + "_ERROR", msg);
                }
                // The success path reports on the UI thread; the failure path calls callback on
                // the thread that delivers the failure.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }

            // A failure always reports 0, since status was never raised.
            @Override
            public void onFailure(Exception e) {
                String msg = "支付选项请求失败" + e.getMessage();
                Log.e(Constant.TAG + "_ERROR", msg);
                callback.onResult(status);
            }
        });
    }

    /**
     * Creates a channel payment order. CP data fields are copied first, then the channel name,
     * data, user, amount, extra, server and product are added. The reply is handled on the UI
     * thread and becomes a PayOrder: status 7 with order details on success, 404 otherwise. The
     * PayOrder is stored in MasterAPI on every parsed reply but not on a network failure.
     */
    public void channelPay(Activity mActivity, String price, String extend_info, String productId, String productName, CPParams cpParams, String cpName, JSONObject mCpData, String username, String sid, PayCallback payCallback) {
        ParamsGenerate xParamsGenerate = new ParamsGenerate(mActivity);
        if (cpParams != null) {
            try {
                JSONObject cpData = cpParams.getCPData();
                Iterator<String> iterator = cpData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = cpData.getString(key);
                    xParamsGenerate.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpParams params = new OkHttpParams();
        // The data field receives the JSONObject itself, not a string copy.
        xParamsGenerate.put("cp", cpName);
        xParamsGenerate.put("data", mCpData);
        xParamsGenerate.put("username", username);

        xParamsGenerate.put("amount", price);
        xParamsGenerate.put("extra", extend_info);

        xParamsGenerate.put("_sid", sid);
        xParamsGenerate.put("product", productName);

        String loginParams = xParamsGenerate.getHttpParams("/game/combine_sdk/pay", 1);
        params.put("data", loginParams);
        String mUrl = xParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                // All reply handling, including toasts and payCallback, runs on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrder mPayOrder = new PayOrder();
                        try {
                            JSONObject js = new JSONObject(resultStr);
                            int status = js.optInt("status");
                            String msg = js.optString("msg");
                            if (status == 0) {
                                // getString throws when order_id is missing, which takes the
                                // parse-error path with status 404.
                                String orderId = js.getString("order_id");
                                // optDouble gives NaN for a missing amount, stored as "NaN";
                                // example: 6 becomes "6.0" through String.valueOf.
                                double amount = js.optDouble("amount");
                                mPayOrder.setMoney(String.valueOf(amount));
                                mPayOrder.setOrderid(orderId);
                                mPayOrder.setExtendInfo(orderId);
                                mPayOrder.setProductid(productId);
                                mPayOrder.setProductname(productName);
                                mPayOrder.setProductdesc("用于购买" + productName);
                                mPayOrder.setStatus(7);
                                mPayOrder.setMsg("获取支付信息成功,启动渠道支付");
                                mPayOrder.setResult(resultStr);
                                if (payCallback != null) {
                                    payCallback.onResult(mPayOrder);
                                }
                            } else {
                                mPayOrder.setStatus(404);
                                mPayOrder.setMsg(msg);
                                // The fallback text is used only for the log and toast; the
                                // PayOrder keeps the original, possibly empty, message.
                                msg = TextUtils.isEmpty(msg) ? "数据解析错误,服务器返回的信息有误" : msg;
                                Log.e(Constant.TAG + "_ERROR", msg);
                                ToastUtils.toastShort(mActivity, "支付请求失败:" + msg);
                                if (payCallback != null) {
                                    payCallback.onResult(mPayOrder);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String msg = "错误提示,支付信息数据解析异常";
                            Log.e(Constant.TAG + "_ERROR", msg);
                            mPayOrder.setStatus(404);
                            mPayOrder.setMsg("支付信息数据解析异常");
                            if (payCallback != null) {
                                payCallback.onResult(mPayOrder);
                            }
                            ToastUtils.clientToastLong(mActivity, "错误提示,支付信息数据解析异常");
                        }
                        // Stored after every parse outcome, so MasterAPI always holds the latest
                        // result, success or error.
                        MasterAPI.getInstance().setPayOrder(mPayOrder);
                    }
                });
            }

            // Network failures report 404 off the UI thread and do not update MasterAPI's order.
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                String msg = "错误提示,支付信息请求失败" + e.getMessage();
                Log.e(Constant.TAG + "_ERROR", msg);
                ToastUtils.clientToastLong(mActivity, "支付请求失败:" + e.getMessage());
                PayOrder payOrder = new PayOrder();
                payOrder.setStatus(404);
                payOrder.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallback != null) {
                    payCallback.onResult(payOrder);
                }
                ToastUtils.clientToastLong(mActivity, e.getMessage());
            }
        });
    }


    /**
     * Same reply handling as channelPay, but the order is created through the open-auth endpoint
     * named by cpName, and role name and session id are sent in place of the channel name, channel
     * data and username.
     */
    public void channelPayOrder(Activity mActivity, String price, String extend_info, String productId, String productName, String role_name,String session_id, CPParams cpParams, String cpName, JSONObject mCpData, String username, String sid, PayCallback payCallback) {
        ParamsGenerate xParamsGenerate = new ParamsGenerate(mActivity);
        if (cpParams != null) {
            try {
                JSONObject cpData = cpParams.getCPData();
                Iterator<String> iterator = cpData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = cpData.getString(key);
                    xParamsGenerate.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OkHttpParams params = new OkHttpParams();

        // These keys are added after the CP data, so a CP field with the same name is followed by
        // this value.
        xParamsGenerate.put("_sid", sid);

        xParamsGenerate.put("amount", price);
        xParamsGenerate.put("extra", extend_info);

        xParamsGenerate.put("product", productName);
        xParamsGenerate.put("role_name", role_name);
        xParamsGenerate.put("session_id", session_id);

        // cpName is appended to the path, selecting the platform's order endpoint.
        String loginParams = xParamsGenerate.getHttpParams("/pay/open_auth/order/!/platform/"+cpName, 1);
        params.put("data", loginParams);
        String mUrl = xParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrder mPayOrder = new PayOrder();
                        try {
                            JSONObject js = new JSONObject(resultStr);
                            int status = js.optInt("status");
                            String msg = js.optString("msg");
                            if (status == 0) {
                                String orderId = js.getString("order_id");
                                double amount = js.optDouble("amount");
                                mPayOrder.setMoney(String.valueOf(amount));
                                mPayOrder.setOrderid(orderId);
                                mPayOrder.setExtendInfo(orderId);
                                mPayOrder.setProductid(productId);
                                mPayOrder.setProductname(productName);
                                mPayOrder.setProductdesc("用于购买" + productName);
                                mPayOrder.setStatus(7);
                                mPayOrder.setMsg("获取支付信息成功,启动渠道支付");
                                mPayOrder.setResult(resultStr);
                                if (payCallback != null) {
                                    payCallback.onResult(mPayOrder);
                                }
                            } else {
                                mPayOrder.setStatus(404);
                                mPayOrder.setMsg(msg);
                                msg = TextUtils.isEmpty(msg) ? "数据解析错误,服务器返回的信息有误" : msg;
                                Log.e(Constant.TAG + "_ERROR", msg);
                                ToastUtils.toastShort(mActivity, "支付请求失败:" + msg);
                                if (payCallback != null) {
                                    payCallback.onResult(mPayOrder);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String msg = "错误提示,支付信息数据解析异常";
                            Log.e(Constant.TAG + "_ERROR", msg);
                            mPayOrder.setStatus(404);
                            mPayOrder.setMsg("支付信息数据解析异常");
                            if (payCallback != null) {
                                payCallback.onResult(mPayOrder);
                            }
                            ToastUtils.clientToastLong(mActivity, "错误提示,支付信息数据解析异常");
                        }
                        MasterAPI.getInstance().setPayOrder(mPayOrder);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                String msg = "错误提示,支付信息请求失败" + e.getMessage();
                Log.e(Constant.TAG + "_ERROR", msg);
                ToastUtils.clientToastLong(mActivity, "支付请求失败:" + e.getMessage());
                PayOrder payOrder = new PayOrder();
                payOrder.setStatus(404);
                payOrder.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallback != null) {
                    payCallback.onResult(payOrder);
                }
                ToastUtils.clientToastLong(mActivity, e.getMessage());
            }
        });
    }

    /**
     * Delegates with an empty amount, so no "amount" key is sent.
     */
    public void getCertificationInfo(CertificationInfoCallback callback) {
        getCertificationInfo("", callback);
    }

    /**
     * Queries real-name and age status through the stored mActivity, optionally for a payment
     * amount. Results map to codes: 12 not logged in, 9 other refusal or error, 11 adult, 10
     * minor. Holiday and current date are stored before the status is checked.
     */
    public void getCertificationInfo(String money, CertificationInfoCallback callback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        if (!(TextUtils.isEmpty(money))) {
            paramsGenerate.put("amount", money);
        }
        String sdk_filter_switch = paramsGenerate.getHttpParams("/user/center/anti_addiction", 0);

        OkHttpParams params = new OkHttpParams();
        params.put("data", sdk_filter_switch);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i(Constant.TAG, resultStr);
                try {
                    JSONObject object = new JSONObject(resultStr);
                    int status = object.optInt("status");
                    int isAdult = object.optInt("is_adult");
                    int age = object.optInt("age");

                    // 是否休闲日
                    MasterAPI.getInstance().setIsHoliday(object.optInt("is_holiday"));
                    // 当前日期
                    MasterAPI.getInstance().setCurrentDate(object.optString("current_date"));

                    // Holiday and date are set even for a status -1 reply.
                    String msg = object.optString("msg");

                    // A status -1 reply whose message is "未登录" reports 12; any other message
                    // reports 9 with age 0.
                    if (status == -1) {
                        if (callback != null) {
                            if (msg.equals("未登录")) {
                                callback.onResult(12, 0, msg);
                            } else {
                                callback.onResult(9, 0, msg);
                            }
                        }
                    } else if (status == 0) {
                        // Only is_adult 1 or 0 calls back; any other value, or a status other than
                        // -1 or 0, returns without calling back.
                        if (isAdult == 1) {
                            if (callback != null) {
                                callback.onResult(11, age, msg);
                            }
                        } else if (isAdult == 0) {
                            if (callback != null) {
                                callback.onResult(10, age, msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(9, 0, e.getMessage());
                    }
                }
            }

            // A network failure reports code 9 with the exception message.
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(9, 0, e.getMessage());
                }
            }
        });
    }

    /**
     * Compares the latest version from the config with the game's GAME_VERSION and, when the game
     * is older, offers the update in a dialog. It also removes the previously downloaded APK when
     * the update URL has changed. MasterAPI's ConfigInfo must already be set.
     */
    public void requestVersionInfo(Activity mActivity) {
        ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
        if (configInfo.getVersionControl() != null) {
            try {
                // Both versions must parse as integers; a parse failure is printed and leaves
                // downloadUrl and the update switch as they were.
                int versionCode = Integer.parseInt(configInfo.getVersionControl().getLatestVersion());
                int gameVersion = Integer.parseInt(MainSDK.getGameConfig().get("GAME_VERSION"));

                // Example: latest "120" and game "118" continue to the dialog; game "120" saves
                // the current downloadUrl as the last one and returns.
                if (gameVersion >= versionCode) {
                    XPreferenceUtil.savePreference(mActivity, "last_download_url", downloadUrl);
                    return;
                }
                // Force-update sets the switch to 1 and optional updates set it to 0, which
                // decides the dialog's buttons and whether download progress is shown.
                downloadUrl = configInfo.getVersionControl().getDownloadUrl();
                // The switch is written into the shared ConfigInfo, so downloadStartShow and
                // mHandler read the same value.
                if (configInfo.getVersionControl().isForceUpdate()) {
                    MasterAPI.getInstance().getConfigInfo().setUpdateSwitch(1);
                } else {
                    MasterAPI.getInstance().getConfigInfo().setUpdateSwitch(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File delfile = null;
        String delAppNameStr = "";
        // The APK directory must match downApk and installApk: public Download before Android Q,
        // the app's cache directory from Q on.
        String downloadDir = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadDir = mActivity.getCacheDir().getPath();
        }
        // The file to remove is the one downloaded from the last update URL.
        String lastDownloadUrl = (String) XPreferenceUtil.getPreference(mActivity, "last_download_url", downloadUrl);
        // With nothing saved, the current downloadUrl is the default, so the first run treats it
        // as the last URL and deletes nothing.
        if (!TextUtils.isEmpty(lastDownloadUrl)) {
            delAppNameStr = lastDownloadUrl.substring(lastDownloadUrl.lastIndexOf("/") + 1);
            delfile = new File(downloadDir, delAppNameStr);
        }
        // Without an update URL any old APK is removed and no dialog is shown.
        if (TextUtils.isEmpty(downloadUrl)) {
            deleteApkFile(mActivity, delfile, delAppNameStr);
            return;
        }
        // A changed URL deletes the old APK; the same URL keeps the partial file so downApk can
        // resume it.
        if (!downloadUrl.equals(lastDownloadUrl)) {
            deleteApkFile(mActivity, delfile, delAppNameStr);
        }

        String appNameStr = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        File file = new File(downloadDir, appNameStr);
        // The dialog is reused, so a second call while it is showing only updates its texts and
        // listeners.
        if (mUpdateDialog == null) {
            mUpdateDialog = new MainDialog(mActivity);
        }
        mUpdateDialog.setCancelIsGone(true);
        int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdateSwitch();
        // Forced update hides the "later" button, blocks outside touches and consumes every key
        // except search, so back does not close it.
        if (update_switch == 1) {
            mUpdateDialog.setOtherIsGone(true);
            mUpdateDialog.setCancelable(false);
            // Returning true for a key consumes it; only KEYCODE_SEARCH is passed on.
            mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return keyCode != KeyEvent.KEYCODE_SEARCH;
                }
            });
            mUpdateDialog.setCanceledOnTouchOutside(false);
        }
        mUpdateDialog.setTipText("发现新版本,是否安装?");
        mUpdateDialog.setCancelText("继续游玩");
        mUpdateDialog.setOtherText("下次再说");
        mUpdateDialog.setConfirmText("立即安装");
        mUpdateDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });
        mUpdateDialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });
        // Install starts the download, first asking again when the network type is not 1, which
        // the prompt text treats as mobile data.
        mUpdateDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 skips the extra prompt; every other type, including no network, shows it.
                if (XNetworkUtil.getAPNType(mActivity) != 1) {
                    MainDialog dialogMobile = new MainDialog(mActivity);
                    dialogMobile.setCancelIsGone(true);
                    dialogMobile.setTipText("当前为使用数据流量,是否安装?");
                    dialogMobile.setCancelText("继续游玩");
                    dialogMobile.setOtherText("稍后下载");
                    dialogMobile.setConfirmText("立即安装");
                    dialogMobile.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogMobile.dismiss();
                        }
                    });
                    dialogMobile.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only optional updates show the background-download toast, since
                            // forced updates show a progress dialog instead.
                            if (update_switch == 0) {
                                ToastUtils.clientToastShort(mActivity, "将在后台下载,请稍后...");
                            }
                            downApk(mActivity, downloadUrl);
                            dialogMobile.dismiss();
                        }
                    });
                    dialogMobile.show();
                } else {
                    if (update_switch == 0) {
                        ToastUtils.clientToastShort(mActivity, "将在后台下载,请稍后...");
                    }
                    downApk(mActivity, downloadUrl);
                }
                // The main dialog is dismissed right away, even while the second prompt is still
                // open.
                mUpdateDialog.dismiss();
            }
        });
        mUpdateDialog.setCancelable(true);
        if (!mUpdateDialog.isShowing()) {
            mUpdateDialog.show();
        }
    }

    /**
     * Deletes the old APK from the app-side directory and, from Android Q on, the public Downloads
     * copy that installApk created under the same name. A null file or a missing entry is skipped.
     */
    private void deleteApkFile(Activity mActivity, File delfile, String delAppNameStr) {
        if (delfile != null && delfile.exists()) {
            delfile.delete();
        }
        // The MediaStore lookup is by display name, so any public download with that name is
        // removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri fileUri = FileManagerUtils.getFileUri(mActivity, MediaStore.Downloads.EXTERNAL_CONTENT_URI, delAppNameStr);
            if (fileUri != null) {
                FileManagerUtils.deleteForUri(mActivity, fileUri);
            }
        }
    }

    /**
     * Shows the night-time minor notice. adult_verify_skip 1 hides the "later" button and confirm
     * logs out; 0 lets confirm set isVerifySkip; other values make confirm only dismiss. Outside
     * touches and keys other than search are blocked.
     */
    public void verifyRealAuth(Context context) {
        int adult_verify_skip = MasterAPI.getInstance().getConfigInfo().getAdultVerifySkip();
        MainDialog dialog = new MainDialog(context);
        dialog.setCancelIsGone(true);
        // With skip 1 the user can only confirm, which leads to logout.
        if (adult_verify_skip == 1) {
            dialog.setOtherIsGone(true);
        }
        dialog.setTitleText("温馨提示");
        dialog.setTipText("根据国家相关规定,每日22:00至次日8:00未成年的用户不可登录游戏");
        dialog.setConfirmText("立刻休息");
        dialog.setOtherText("稍后休息");
        // dismiss comes first so the dialog is gone before logout runs.
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (adult_verify_skip == 0) {
                    MasterAPI.getInstance().isVerifySkip = true;
                } else if (adult_verify_skip == 1) {
                    MasterAPI.getInstance().isVerifySkip = false;
                    MainController.getInstance().logout();
                }
            }
        });
        dialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Consuming every key but search keeps back from closing the notice.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode != KeyEvent.KEYCODE_SEARCH;
            }
        });
        dialog.show();
    }

    /**
     * Downloads the update APK with resume into the platform-dependent directory and reports
     * progress, completion and failure to mHandler on the main thread.
     */
    private void downApk(Activity mActivity, String download_url) {
        // The URL must contain both "http" and ".apk", otherwise nothing happens.
        if (!download_url.contains("http")) return;
        if (!download_url.contains(".apk")) return;
        // A download already marked as running blocks this call; see the isDownloading field for
        // when the flag is set.
        if (isDownloading) return;
        // The last path segment names the file, matching the name requestVersionInfo deletes and
        // installApk installs.
        String appNameStr = download_url.substring(download_url.lastIndexOf("/") + 1);
        String downloadDir = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadDir = mActivity.getCacheDir().getPath();
        }
        File fdir = new File(downloadDir);
        if (!fdir.exists()) fdir.mkdir();
        File file = new File(downloadDir, appNameStr);
        // Each listener callback becomes a Message for mHandler, because the download callbacks do
        // not run on the UI thread.
        DownloadListener downloadListener = new DownloadListener() {
            private long maxProgress;

            @Override
            public void start(long max) {
                maxProgress = max;
                mHandler.sendEmptyMessage(downloadStart);
            }

            // Example: a maximum of 52428800 bytes shows as "50m" after two divisions by 1024.
            @Override
            public void loading(int progress) {
                String maxSize = maxProgress / 1024 / 1024 + "m";
                String currProgress = progress / 1024 + "m";
                Message msg = new Message();
                msg.what = downloading;
                msg.obj = currProgress + "/" + maxSize;
                mHandler.sendMessage(msg);
            }

            @Override
            public void complete(String path) {
                Message msg = new Message();
                msg.what = downloadSuccess;
                msg.obj = path;
                mHandler.sendMessage(msg);
            }

            @Override
            public void fail(int code, String message) {
                Message msg = new Message();
                msg.what = downloadFail;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }

            @Override
            public void loadfail(String message) {
                Message msg = new Message();
                msg.what = downloadFail;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        };
        // Same resume rule as downFile: an existing 1000-byte file resumes at 999 and an empty one
        // at 0.
        long fileLength = file.length();
        long startsPoint = fileLength > 0 ? fileLength - 1 : fileLength;
        OkHttp.getInstance(mActivity).download(download_url, downloadListener, startsPoint, new com.sp.sdk.http.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-206 reply fails the download with a generic network message.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                    downloadListener.loadfail("请检查网络后重试或联系客服");
                    return;
                }
                long length = response.body().contentLength();
                if (length == 0) {
                    downloadListener.complete(appNameStr);
                    return;
                }
                // start posts downloadStart, which schedules the progress dialog four seconds
                // later.
                downloadListener.start(startsPoint + length);
                InputStream is = null;
                BufferedInputStream bis = null;
                RandomAccessFile randomAccessFile = null;
                byte[] buff = new byte[2048];
                try {
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    randomAccessFile.seek(startsPoint);
                    int len;
                    while ((len = bis.read(buff)) != -1) {
                        randomAccessFile.write(buff, 0, len);
                    }
                    downloadListener.complete(appNameStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs MainModel, so the
     * instance must be created on a thread with a Looper, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success clears the busy flag, closes the progress dialog and installs the file
                // four seconds later.
                case downloadSuccess:
                    isDownloading = false;
                    String apkName = (String) msg.obj;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The 4001 ms delay runs after downloadStartShow's 4000 ms task even when the
                    // download finished quickly, so any dialog that task opened is dismissed
                    // before installing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            installApk(MasterAPI.getInstance().getActivity(), apkName);
                        }
                    }, 4001);
                    break;
                // The progress dialog appears after downloadStartShow's delay, not immediately.
                case downloadStart:
                    downloadStartShow();
                    break;
                // Progress before the dialog exists triggers another delayed downloadStartShow.
                case downloading:
                    if (loadingDialog != null) {
                        loadingDialog.setLoadingText("下载中 " + msg.obj);
                    } else {
                        downloadStartShow();
                    }
                    break;
                // Failure hides the dialog, shows the no_network text when the network type is -1
                // or the failure message otherwise, and clears the busy flag.
                case downloadFail:
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }
                    // Type -1 is the case that gets the resource message instead of the raw error.
                    if (XNetworkUtil.getAPNType(mActivity) == -1) {
                        ToastUtils.clientToastShort(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "no_network")));
                    } else {
                        ToastUtils.clientToastShort(mActivity, "下载失败[" + msg.obj + "]");
                    }
                    isDownloading = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * After four seconds, creates the progress dialog if needed, shows it only for forced updates
     * and marks the download as running. It uses the stored mActivity, not the activity passed to
     * downApk.
     */
    private void downloadStartShow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing or finishing activity skips the task, so isDownloading stays as it
                    // was.
                    if (mActivity == null || mActivity.isFinishing()) return;
                    int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdateSwitch();
                    if (loadingDialog == null) {
                        loadingDialog = new MainLoadingDialog(mActivity, "下载中 0m/0m");
                    }
                    // Optional updates download without a visible dialog, matching the background
                    // toast shown earlier.
                    if (update_switch == 1) {
                        loadingDialog.show();
                    }
                    isDownloading = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 4000);
    }

    /**
     * Installs the downloaded APK: from Android Q on it first copies the file from the cache
     * directory into public Downloads and installs from its MediaStore URI; before Q it uses a
     * FileProvider URI for the public Download file.
     */
    private void installApk(Activity mActivity, String apkName) {
        Uri uri = null;
        String downloadDir = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadDir = mActivity.getCacheDir().getPath();
            String orgPath = new File(downloadDir, apkName).toString();
            // The public copy is what deleteApkFile removes on a later version check.
            FileManagerUtils.copyPrivateToPublic(mActivity, orgPath, "", apkName, "application/vnd.android.package-archive");
            uri = FileManagerUtils.getFileUri(mActivity, MediaStore.Downloads.EXTERNAL_CONTENT_URI, apkName);
        } else {
            // The authority is the package name plus ".fileprovider", which must match a
            // FileProvider declared in the app manifest.
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(downloadDir, apkName));
        }
        CommonUtil.installApk(mActivity, uri);
    }


    /**
     * Converts a Date to whole seconds since the epoch; null gives 0.
     */
    public static int getSecondTimestamp(Date date) {
        if (date == null) {
            return 0;
        }
        // Example: 1700000000123 ms becomes "1700000000" and then 1700000000.
        String timestamp = String.valueOf(date.getTime() / 1000);
        return Integer.valueOf(timestamp);
    }

    /**
     * Records a login event with the current time and session.
     */
    public void uponline() {
        upbehavior(true);
    }

    /**
     * Posts the current time in seconds and the session id to the login or logout behavior
     * endpoint; the reply is only logged.
     */
    private void upbehavior(boolean islogin) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("behavior_time", getSecondTimestamp(new Date()));
        paramsGenerate.put("session_id", Constant.sessionId);
        // islogin picks the endpoint; both share the same fields.
        String requestData = paramsGenerate.getHttpParams(islogin ? "/user/behavior_record/login" : "/user/behavior_record/logout", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", requestData);
        String mUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "上报行为成功");
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "上报行为失败");
            }
        });
    }

    /**
     * Records a logout event with the current time and session.
     */
    public void upoffline() {
        upbehavior(false);
    }

    /**
     * Posts a payment-callback log with the current username, order id and amount through the
     * stored mActivity; the reply is only logged. upPay calls it for each order not yet recorded.
     */
    public void callBackPayLog(String orderId, String amount) {
        ParamsGenerate xXParamsGenerate = new ParamsGenerate(mActivity);
        xXParamsGenerate.put("username", MasterAPI.getInstance().getUserName());
        xXParamsGenerate.put("order_id", orderId);
        xXParamsGenerate.put("amount", amount);
        String device_active = xXParamsGenerate.getHttpParams("/sdk/callback_pay_log", 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", device_active);
        String mUrl = xXParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback<String>() {
            @Override
            public void onSuccess(String resultStr, String data) {
                LogUtil.d(Constant.TAG, "callBackPayLog: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, ": " + e.getMessage());
            }
        });
    }

    /**
     * Fetches pending push orders and, when any exist, reconnects the websocket with them so the
     * first connect message replays each through upPay.
     */
    public void getPushOrders(Context mActivity) {
        ParamsGenerate xXParamsGenerate = new ParamsGenerate(mActivity);
        String device_active = xXParamsGenerate.getHttpParams("/pay/order/get_push_orders", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", device_active);
        String mUrl = xXParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(mUrl, params, true, new OKHttpCallback<PushOrderBean>() {
            @Override
            public void onSuccess(String resultStr, PushOrderBean data) {
                LogUtil.d(Constant.TAG, ": " + resultStr);
                // A null order list does nothing, even on a non-zero status; the error toast needs
                // a non-null list.
                if (data.getData() != null) {
                    if (data.getStatus() == 0) {
                        if (data.getData() != null) {
                            if (data.getData().size() > 0) {
                                LogUtil.d(Constant.TAG, "有异常订单，size=" + data.getData().size());
                                // Passing the list here is what fills pushOrderList for the
                                // listener.
                                webSocketConnect(Constant.sessionId, data.getData());
                            }
                        }
                    } else {
                        ToastUtils.clientToastShort(MasterAPI.getInstance().getActivity(), data.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, ": " + e.getMessage());
            }
        });

    }

    /**
     * Fetches game notices with plain form fields rather than ParamsGenerate, posting to BASE_URL
     * plus the scroll-text path; the caller's callback receives the parsed Notice.
     */
    public void gameAnnouncement(Context mActivity, String gameId, int type, OKHttpCallback<Notice> okHttpCallback) {
        OkHttpParams params = new OkHttpParams();
        params.put("game_id", gameId);
        params.put("version", XDeviceManager.getVersionName(mActivity));
        params.put("json", 1);
        // The type field is sent only for type 3; other values leave it out.
        if (type == 3) {
            params.put("type", type);
        }
        OkHttp.getInstance(mActivity).post(Constant.BASE_URL + Constant.SCROLL_TEXT_URL, params, okHttpCallback);
    }

    /**
     * Sets MasterAPI.isHasVoucher from the server; a non-zero status or a network failure sets it
     * to false.
     */
    public void getIsHadVoucher(Activity mActivity) {
        OkHttpParams params = new OkHttpParams();
        params.put("version", XDeviceManager.getVersionName(mActivity));
        params.put("json", 1);
        params.put("session_id", Constant.sessionId);
        OkHttp.getInstance(mActivity).post(Constant.BASE_URL + "user/voucher/is_had_available_voucher", params, new OKHttpCallback<Voucher>() {
            @Override
            public void onSuccess(String resultStr, Voucher data) {
                // Only status 0 uses the server's flag.
                if (data.getStatus() == 0) {
                    MasterAPI.getInstance().isHasVoucher = data.isHadAvailableVoucher();
                } else {
                    MasterAPI.getInstance().isHasVoucher = false;
                }
            }

            @Override
            public void onFailure(Exception e) {
                MasterAPI.getInstance().isHasVoucher = false;
            }
        });
    }

    /**
     * Logs into the box service with the current session id; the URL base comes from the spBox
     * config stored by requestConfig.
     */
    public void boxLogin(OKHttpCallback<BoxUser> okHttpCallback) {
        OkHttpParams params = new OkHttpParams();
        params.put("session_id", Constant.sessionId);
        OkHttp.getInstance(mActivity).post(Constant.BASE_BOX_URL + "/api/v1/login/sp_session", params, okHttpCallback);
    }

    /**
     * Puts the bearer value under "Authorization" in the params handed to postHeader, posting to
     * the box auth refresh path; the caller's callback gets the reply.
     */
    public void refreshToken(String accessToken, OKHttpCallback okHttpCallback) {
        OkHttpParams params = new OkHttpParams();
        params.put("Authorization", "Bearer " + accessToken);
        OkHttp.getInstance(mActivity).postHeader(Constant.BASE_BOX_URL + "/api/v1/auth/refresh", params, okHttpCallback);
    }

}
