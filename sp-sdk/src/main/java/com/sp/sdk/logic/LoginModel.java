/*
 * Runs the account flows for an embedded H5 page and for native callers: verification codes, phone
 * and password login, registration, password change and reset, phone and ID-card binding, saved
 * local accounts and QR login codes. Most requests read their inputs from a JSONObject, fill a
 * ParamsGenerate and POST it with OkHttp to Constant.BASE_URL. Results go back as
 * ACTION_JS_CALLBACK_RESULT broadcasts to this app's package, and also to a NativeCallback,
 * SPCommonCallback or CustomEventCallback. mCallbackMethodName and mResponseStr are shared between
 * a request and its asynchronous reply. A login that succeeds passes the real-name and
 * anti-addiction checks before loginComplete saves the account and the session.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.google.gson.Gson;
import com.plugin.utils.CommonUtils;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.TimeUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.SPLogin;
import com.sp.sdk.view.SetPswDialog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one Activity. That Activity sends every broadcast, shows every dialog and
 * supplies the package name and string resources. Requests that overlap on the same instance share
 * the two response-routing fields below.
 */
public class LoginModel {
    /**
     * The H5 callback name, taken from the request's method_name and copied into each result
     * broadcast. The value "Native" also makes errorTip, getCode, loginComplete and
     * registerComplete report to the CustomEventCallback. getCode, getCode2, phoneLogin, bdIDCard,
     * login, logout and register write it, and their asynchronous callbacks read it later, so a
     * newer call changes where an older reply is routed.
     */
    private String mCallbackMethodName;
    /**
     * The response text to forward to H5. login and phoneLogin store the raw server reply here so
     * that loginComplete can broadcast it later. register does the same for registerComplete.
     * errorTip and logout replace it with JSON they build themselves.
     */
    private String mResponseStr;
    private Activity mActivity;
    /**
     * Set only by the four-argument phoneLogin. handlerAntiaddiction dismisses it if it is still
     * showing before it opens the set-password dialog. It stays null while only the three-argument
     * overload is used, and the null check there handles that case.
     */
    private SPLogin spLogin;
    /**
     * 是否只保存账号
     */
    private boolean isOnlySaveUsername;

    public LoginModel(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Turns a failure into one JSON result and reports it. Text that starts with "{" is treated as
     * a server reply and forwarded unchanged. Any other text is wrapped as
     * {"status":-1,"msg":...}; for example "timeout" becomes {"status":-1,"msg":"timeout"}. The
     * result is always broadcast to H5, and native callers are also notified below.
     */
    private void errorTip(String msg, CustomEventCallback customEventCallback) {
        try {
            if (msg.startsWith("{")) {
                mResponseStr = msg;
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", -1);
                jsonObject.put("msg", msg);
                mResponseStr = jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //发送广播
        Intent intent = new Intent();
        // Every result broadcast in this class uses this action, and most use type h5_result with
        // the methodName and resultStr extras.
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);

        // Native callers get readable text plus a code instead of raw JSON. A JSON reply supplies
        // the msg and status fields, so {"status":3,"msg":"bad"} becomes "bad[错误码: 3]". Plain text
        // keeps code -1, so "timeout" becomes "timeout[错误码: -1]". JSON that fails to parse falls
        // back to 操作失败 with code -1. In every case the callback's first argument is -1.
        if ("Native".equals(mCallbackMethodName)) {
            int code = -1;
            if (msg.startsWith("{")) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    msg = jsonObject.optString("msg");
                    code = jsonObject.optInt("status");
                } catch (JSONException e) {
                    msg = "操作失败";
                }
            }
            msg = msg + "[错误码: " + code + "]";
            customEventCallback.onResult(-1, msg);
        }
    }

    /**
     * 获取验证码接口
     *
     * @param jsonObject
     * @param paramsGenerate
     */
    public void getCode(JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback customEventCallback) {
        // Asks the server to send an SMS code. It posts the phone number to the cellphone login
        // route with send_captcha set to 1; phoneLogin later posts to the same route with the
        // captcha. The caller's ParamsGenerate is filled in place, so it carries these keys
        // afterwards.
        String send_phone = jsonObject.optString("phone");
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", send_phone);
        paramsGenerate.put("send_captcha", 1);
        // getHttpParams serializes everything put so far together with the route. The second
        // argument is 1 on every request in this class, and the URL comes from getPrefixURL on the
        // same object.
        String send_data = paramsGenerate.getHttpParams("/login/openid/!/type/cellphone", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", send_data);
        String send_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int state = jsonObject.optInt("status");
                    // Status 0 means the code was sent. The untouched reply goes to H5, and native
                    // callers get 1003 with "verification_code". Any other status goes through
                    // errorTip.
                    if (state == 0) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_JS_CALLBACK_RESULT");
                        intent.putExtra("type", "h5_result");
                        intent.putExtra("methodName", mCallbackMethodName);
                        intent.putExtra("resultStr", resultStr);
                        intent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(intent);

                        if ("Native".equals(mCallbackMethodName)) {
                            customEventCallback.onResult(1003, "verification_code");
                        }

                    } else {
                        errorTip(resultStr, customEventCallback);
                    }

                } catch (JSONException e) {
                    // An empty reply that fails to parse would give errorTip nothing useful, so
                    // the parser's message is reported instead. Otherwise the raw text is passed
                    // on, and errorTip wraps it because it does not start with "{".
                    if (TextUtils.isEmpty(resultStr)) {
                        errorTip(e.getMessage(), customEventCallback);
                    } else {
                        errorTip(resultStr, customEventCallback);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage(), customEventCallback);
            }
        });
    }

    /**
     * 忘记密码接口
     *
     * @param jsonObject
     * @param nativeCallback
     */
    public void getCode2(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Forgot-password request to the get_pass route. The captcha is added only when step is
        // "0"; other steps send only type, step and username. The reply is not checked: it reaches
        // the callback, if there is one, and H5 whatever its status. Transport failures go only to
        // onError and are not broadcast.
        String step = jsonObject.optString("step");
        mCallbackMethodName = jsonObject.optString("method_name");
        final ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
        mParamsGenerate.put("type", "phone");
        mParamsGenerate.put("step", step);
        mParamsGenerate.put("username", jsonObject.optString("username"));
        if (step.equals("0")) {
            mParamsGenerate.put("captcha", jsonObject.optString("captcha"));
        }
        String send_data = mParamsGenerate.getHttpParams("/user/center/get_pass", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", send_data);
        String send_url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        Log.i("SPH5", "send_url : " + send_url);
        OkHttp.getInstance(mActivity).post(send_url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", mCallbackMethodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (nativeCallback != null) nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取密码接口
     *
     * @param jsonObject
     * @param mParamsGenerate
     * @param nativeCallback
     */
    public void getPassword(JSONObject jsonObject, ParamsGenerate mParamsGenerate, final NativeCallback nativeCallback) {
        // Final step of the same get_pass flow. It sends step, code, new password and username
        // through the caller's ParamsGenerate. The method name is kept in a local final rather
        // than in mCallbackMethodName, so a later call that changes that field does not redirect
        // this reply.
        String code = jsonObject.optString("code");
        String password = jsonObject.optString("password");
        String username = jsonObject.optString("username");
        final String methodName = jsonObject.optString("method_name");
        mParamsGenerate.put("type", "phone");
        mParamsGenerate.put("step", jsonObject.optString("step"));
        mParamsGenerate.put("code", code);
        mParamsGenerate.put("password", password);
        mParamsGenerate.put("username", username);
        String activeData = mParamsGenerate.getHttpParams("/user/center/get_pass", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", activeData);
        String activeUrl = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(activeUrl, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + data);

                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (nativeCallback != null) nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 手机号登录
     *
     * @param jsonObject
     * @param paramsGenerate
     * @param spLogin
     */
    public void phoneLogin(JSONObject jsonObject, ParamsGenerate paramsGenerate, SPLogin spLogin, final CustomEventCallback customEventCallback) {
        // Keeps the login dialog so that handlerAntiaddiction can close it before it shows the
        // set-password dialog, then runs the normal phone login.
        this.spLogin = spLogin;
        phoneLogin(jsonObject, paramsGenerate, customEventCallback);
    }

    /**
     * 手机号登录
     *
     * @param jsonObject
     * @param paramsGenerate
     */
    public void phoneLogin(JSONObject jsonObject, final ParamsGenerate paramsGenerate, final CustomEventCallback customEventCallback) {
        // Phone-number login with an SMS captcha. The device IMEI is added, and
        // checkAndProcessFirstInstall receives the params before getHttpParams runs, so anything
        // it puts is included in the payload. The reply arrives already parsed as LoginUserInfo,
        // together with the raw string.
        String username = jsonObject.optString("username");
        String captcha = jsonObject.optString("captcha");
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("captcha", captcha);
        paramsGenerate.put("device_imei", XDeviceManager.getInstance().getImei(mActivity));
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);
        String loginData = paramsGenerate.getHttpParams("/login/openid/!/type/cellphone", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", loginData);
        String loginUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        String msg = mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_login_loding"));
        OkHttp.getInstance(mActivity).post(loginUrl, okHttpParams, true, new OKHttpCallback<LoginUserInfo>(msg) {

            @Override
            public void onSuccess(final String resultStr, final LoginUserInfo data) {
                // Stored before any branch, because loginComplete may be reached later through the
                // certification callback or the set-password dialog, and it broadcasts this exact
                // reply.
                mResponseStr = resultStr;
                if (data.getStatus() == 0) {//returncode=0--表示登录成功
                    Log.d(Constant.TAG, "手机号登录成功");
                    MasterAPI.getInstance().saveAgainRegister();
                    //登录上传
                    MasterAPI.getInstance().eventUpRegister(resultStr, data.getUser().getUsername());
                    // Marking the state as PHONE_LOGIN makes loginComplete apply
                    // isOnlySaveUsername when it saves the account.
                    MasterAPI.getInstance().loginState = MasterAPI.PHONE_LOGIN;
                    String idcard = data.getUser().getIdCard();
                    LoginResult loginResult = getLoginResult(data);
                    // When mIsIdcardVerify is 1, an account with no ID card opens the real-name
                    // dialog, and the flow stops there with no result sent. Otherwise, or when an
                    // ID card is present, isCanEnterGame applies the anti-addiction gate.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        if (TextUtils.isEmpty(idcard)) {
                            idCardVerify();
                        } else {
                            isCanEnterGame(data, customEventCallback);
                        }
                    } else {
                        //不需要实名认证
                        isCanEnterGame(data, customEventCallback);
                    }
                } else {
                    errorTip(resultStr, customEventCallback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure is shown as a toast and reported through errorTip.
                // teaLoginUpload then gets an empty username, which its isEmpty check turns into
                // no broadcast.
                e.printStackTrace();
                ToastUtils.toastShort(mActivity, e.getMessage());
                errorTip(e.getMessage(), customEventCallback);
                teaLoginUpload("");
            }
        });
    }

    /**
     * 防沉迷
     * @param data
     * @param customEventCallback
     */
    private void handlerAntiaddiction(LoginUserInfo data,CustomEventCallback customEventCallback) {
        // Last gate before finishLogin. isShow is a per-username boolean preference that defaults
        // to false; modifyPassword sets it to true after a successful change. A reply flagged
        // isRegisterDevice finishes at once. Otherwise an account whose flag is still false gets
        // the set-password dialog, with the reply and callback, instead of finishing here.
        boolean isShow = CommonUtils.getPreference(mActivity, data.getUser().getUsername(), false);
        if (data.isRegisterDevice()) {
            //登录如果是不同设备才弹窗
            finishLogin(data, false, "", customEventCallback);
        } else {
            if (!isShow) {
                if (spLogin != null && spLogin.isShowing()) spLogin.dismiss();
                showSetPasswordDialog(data, customEventCallback);
            } else {
                finishLogin(data, false, "", customEventCallback);
            }
        }
    }

    /**
     * Shows an informational dialog whose button only dismisses it. It calls no callback and sends
     * no broadcast, so any login that ends here leaves H5 and native callers without a result.
     */
    private void showTips() {
        new AlertDialog.Builder(mActivity)
                .title("提示")
                .content("未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", Gravity.CENTER)
                .positiveText("确定")
                .onPositive(new AlertDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Decides whether anti-addiction must be checked. If adultVerifySkip is -1 or the report-mock
     * flag is on, it goes straight to handlerAntiaddiction. Otherwise getCertificationInfo
     * supplies an authStatus: 9 opens real-name verification, 11 continues, 10 applies the time
     * window below, and any other value does nothing.
     */
    private void isCanEnterGame(LoginUserInfo data, CustomEventCallback customEventCallback) {
        final ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
        if (configInfo.getAdultVerifySkip() == -1 || configInfo.getAntiAddictionReportMock()) {
            Log.d(Constant.TAG, "未开启防沉迷");
            handlerAntiaddiction(data, customEventCallback);
        } else{
            //需要先获取认证信息
            MasterAPI.getInstance().getCertificationInfo(new CertificationInfoCallback() {
                @Override
                public void onResult(int authStatus, int age, String msg) {
                    switch (authStatus) {
                        case 9: //未通过实名认证
                            idCardVerify();
                            break;
                        case 10://未通过防沉迷
                        {
                            // Default window bounds. When antiAddiction is 1, the config's
                            // loginVerifyStart and loginVerifyEnd replace them if they are
                            // non-empty. In the other branch the defaults are always used.
                            String loginVerifyStart = "21:00";
                            String loginVerifyEnd = "20:00";
                            if (configInfo.getAntiAddiction() == 1) {
                                if (!TextUtils.isEmpty(configInfo.getLoginVerifyStart())) {
                                    loginVerifyStart = configInfo.getLoginVerifyStart();
                                }
                                if (!TextUtils.isEmpty(configInfo.getLoginVerifyEnd())) {
                                    loginVerifyEnd = configInfo.getLoginVerifyEnd();
                                }
                                // Login continues only when the current time is outside the scope
                                // that TimeUtils.isCurrentInTimeScope reports for these bounds.
                                // Inside that scope the tip dialog is shown and the login goes no
                                // further.
                                if (!TimeUtils.isCurrentInTimeScope(loginVerifyStart, loginVerifyEnd)) {
                                    handlerAntiaddiction(data, customEventCallback);
                                } else {
                                    showTips();
                                }
                            } else {
                                // When antiAddiction is not 1, a getIsHoliday value of 0 always
                                // shows the tip. Any other value applies the same time check with
                                // the default 21:00 and 20:00 bounds.
                                int isHoliday = MasterAPI.getInstance().getIsHoliday();
                                if (isHoliday == 0) {
                                    showTips();
                                } else {//是节假日
                                    if (!TimeUtils.isCurrentInTimeScope(loginVerifyStart, loginVerifyEnd)) {
                                        handlerAntiaddiction(data, customEventCallback);
                                    } else {
                                        showTips();
                                    }
                                }
                            }
                            break;
                        }
                        case 11://已通过防沉迷
                            handlerAntiaddiction(data, customEventCallback);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 完成登录
     * @param data
     * @param isOnlySaveUsername
     * @param phonelogin_password
     */
    public void finishLogin(LoginUserInfo data, boolean isOnlySaveUsername, String phonelogin_password, CustomEventCallback customEventCallback) {
        // Completes a login that passed every check. It records isOnlySaveUsername for
        // loginComplete, which clears it again on the phone-login path. A non-empty
        // phonelogin_password is saved with the account. Otherwise the saved password is the
        // device IMEI encrypted with ParamsGenerate.ENCRYPT_KEY and the fixed 16-character
        // argument, the same value that login sends when it is given no password.
        this.isOnlySaveUsername = isOnlySaveUsername;
        String wsurl = data.getUser().getWssHost();
        String ws_port = data.getUser().getWssPort();
        if (!TextUtils.isEmpty(wsurl)) {
            if (wsurl.startsWith("wss://")) {
                Constant.WEBSOCKET_URL = wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
            } else {
                Constant.WEBSOCKET_URL = "wss://" + wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
            }
        }
        String idcard = data.getUser().getIdCard();
        Account mLastLoginAccount = CommonUtil.getLoginAccount(
                data.getUser().getUsername());
        LoginResult loginResult = getLoginResult(data);
        String defaultPhoneLoginPassword = AESEncryptor.encrypt(
                ParamsGenerate.ENCRYPT_KEY, "1234567890123456",
                XDeviceManager.getInstance().getImei(mActivity));
        // Stores id_card, phone and iscodelogin=false before loginComplete runs, so these values
        // are in place when the login callback fires.
        XPreferenceUtil.savePreference(mActivity, "id_card", idcard);
        XPreferenceUtil.savePreference(mActivity, "phone", data.getUser().getPhone());
        XPreferenceUtil.savePreference(mActivity, "iscodelogin", false);

        if (!TextUtils.isEmpty(phonelogin_password)) {
            loginComplete(loginResult, phonelogin_password, customEventCallback);
        } else {
            loginComplete(loginResult, defaultPhoneLoginPassword, customEventCallback);
        }
    }

    /**
     * Copies status, username, session id, token, message and timestamp from the server reply.
     * realAuth is true exactly when the user's ID card is non-empty.
     */
    private LoginResult getLoginResult(LoginUserInfo data) {
        LoginResult loginResult = new LoginResult();
        loginResult.setStatus(data.getStatus());
        loginResult.setUsername(data
                .getUser().getUsername());
        loginResult.setRealAuth(TextUtils
                .isEmpty(data.getUser().getIdCard()) ? false : true);
        loginResult.setSessionId(data.getSessionId());
        loginResult.setToken(data.getUser().getToken());
        loginResult.setMsg(data.getMsg());
        loginResult.setTimestamp(data.getTimestamp());
        return loginResult;
    }

    /**
     * 显示设置密码对话框
     */
    private void showSetPasswordDialog(final LoginUserInfo data, final CustomEventCallback customEventCallback) {
        // The dialog receives the reply and the callback. The dismiss listener is empty, so
        // closing the dialog triggers nothing in this class.
        SetPswDialog mSetPswDialog = new SetPswDialog(mActivity, data, customEventCallback);
        mSetPswDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mSetPswDialog.show();
    }

    /**
     * 修改密码
     *
     * @param jsonObject
     */
    public void modifyPassword(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Changes the password using the old and new values. The raw reply always reaches the
        // NativeCallback first. Only status 0 changes local state and logs out. The reply is then
        // broadcast to H5 whatever its status, even when it is not valid JSON, and this broadcast
        // carries no methodName extra.
        String old_password = jsonObject.optString("old_password");
        String password = jsonObject.optString("password");
        final ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
        mParamsGenerate.put("password", password);
        mParamsGenerate.put("old_password", old_password);
        String modify_data = mParamsGenerate.getHttpParams("/user/center/edit_pass", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", modify_data);
        String modify_url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(modify_url, okHttpParams, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int state = jsonObject.optInt("status");
                    if (state == 0) {
                        // The last saved account has its per-username flag set, which makes
                        // handlerAntiaddiction skip the set-password dialog for it from now on.
                        // Its stored password is then blanked before the account is saved again.
                        final Account lastLoginAccount = CommonUtil.getLastLoginAccount();
                        if (lastLoginAccount != null) {
                            CommonUtils.savePreference(mActivity, lastLoginAccount.getUserName(), true);
                            lastLoginAccount.setPassword("");
                            CommonUtil.saveLoginAccount(lastLoginAccount);
                        }
                        // Logout is posted to the UI thread. The broadcast below is sent from this
                        // callback, so it may go out before logout has run.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainController.getInstance().logout();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (nativeCallback != null) nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param jsonObject
     * @param nativeCallback
     */
    public void bindingPhone(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Binds a phone through the cellphone route, sending phone, captcha and step. Like
        // getPassword, it keeps the method name in a local final. The raw reply goes to the
        // callback and to H5 regardless of status; failures go only to onError.
        String binding_phone = jsonObject.optString("binding_phone");
        String binding_code = jsonObject.optString("binding_code");
        String step = jsonObject.optString("step");
        final String binding_methodName = jsonObject.optString("method_name");
        ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
        mParamsGenerate.put("phone", binding_phone);
        mParamsGenerate.put("captcha", binding_code);
        mParamsGenerate.put("step", step);
        String binding_data = mParamsGenerate.getHttpParams("/user/center/cellphone", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", binding_data);
        String binding_url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(binding_url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", binding_methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (nativeCallback != null) nativeCallback.onError(e.getMessage());
            }
        });

    }

    /**
     * 提交参数
     *
     * @param uri
     * @param jsonObject
     * @param nativeCallback
     */
    public void call(String uri, JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Generic request. Each key of the JSONObject is copied into the params with its value
        // read by getString. A JSONException stops the copying, and the request is still sent with
        // the keys copied before it. The reply goes only to the NativeCallback, through
        // bindRequest.
        ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
        try {
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                mParamsGenerate.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = mParamsGenerate.getHttpParams(uri, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", data);
        String url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        bindRequest(url, okHttpParams, true, nativeCallback);
    }

    /**
     * 获取验证码
     *
     * @param type
     * @param jsonObject
     * @param nativeCallback
     */
    public void getCaptcha(int type, JSONObject jsonObject, NativeCallback nativeCallback) {
        // Types 1, 2 and 3 pick the captcha route for binding, for the old phone and for the new
        // phone. Any other type sends nothing and never calls the callback.
        if (type == 1) {//绑定手机获取验证码
            call("/user/phone/send_bind_captcha", jsonObject, nativeCallback);
        } else if (type == 2) {//旧手机换绑获取验证码
            call("/user/phone/send_user_phone_captcha", jsonObject, nativeCallback);
        } else if (type == 3) {//新手机换绑获取验证码
            call("/user/phone/send_new_phone_captcha", jsonObject, nativeCallback);
        }

    }

    /**
     * 请求
     *
     * @param url            请求地址
     * @param okHttpParams   请求参数
     * @param hasEncrypt     是否加密
     * @param nativeCallback 回调
     */
    private void bindRequest(String url, OkHttpParams okHttpParams, boolean hasEncrypt, final NativeCallback nativeCallback) {
        // Posts prepared params and passes the raw reply to the callback without checking its
        // status. Unlike most requests here it sends no broadcast, so results of the call-based
        // methods reach only the NativeCallback.
        OkHttp.getInstance(mActivity).post(url, okHttpParams, hasEncrypt, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
            }

            @Override
            public void onFailure(Exception e) {
                nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 绑定新手机
     *
     * @param type           类型
     * @param jsonObject     参数
     * @param nativeCallback 回调
     */
    public void bindCellPhone(int type, JSONObject jsonObject, NativeCallback nativeCallback) {
        // Type 1 uses the first-bind route and type 2 the change route. Other values send nothing.
        if (type == 1) {//第一次绑定新手机
            call("/user/phone/bind_cellphone", jsonObject, nativeCallback);
        } else if (type == 2) {//再次绑定新手机
            call("/user/phone/change_cellphone", jsonObject, nativeCallback);
        }
    }

    /**
     * 检测验证码正确性
     *
     * @param jsonObject
     * @param nativeCallback
     */
    public void checkCaptcha(JSONObject jsonObject, NativeCallback nativeCallback) {
        // Forwards every key of the JSONObject to the phone-captcha check route through call.
        call("/user/phone/check_user_phone_captcha", jsonObject, nativeCallback);
    }

    /**
     * 绑定身份证
     *
     * @param jsonObject
     * @param nativeCallback
     */
    public void bdIDCard(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Submits a name and ID-card number for certification. The method name is written to the
        // shared mCallbackMethodName and read back when the reply arrives. The reply goes to the
        // callback and to H5 without any status check.
        String bd_name = jsonObject.optString("bd_name");
        String bd_idcard = jsonObject.optString("bd_idcard");
        mCallbackMethodName = jsonObject.optString("method_name");
        final ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("name", bd_name);
        paramsGenerate.put("id_card", bd_idcard);
        String bd_data = paramsGenerate.getHttpParams("/user/center/certification", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", bd_data);
        String bd_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(bd_url, okHttpParams, true, new OKHttpCallback("认证中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", mCallbackMethodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (nativeCallback != null) nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取本地已保存的账号列表
     *
     * @param jsonObject
     */
    public void getAccount(JSONObject jsonObject) {
        // Lists the saved accounts that are not deleted and answers synchronously, with no network
        // request. Each Account goes through Gson to JSON text and then into a JSONObject. With no
        // accounts the result is []. A conversion error ends the loop, and the accounts converted
        // before it are still sent.
        String method_name = jsonObject.optString("method_name");
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        JSONArray array = new JSONArray();
        try {
            if (accounts.size() > 0) {
                for (Account account : accounts) {
                    Gson gson = new Gson();
                    String json = gson.toJson(account);
                    JSONObject object = new JSONObject(json);
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", method_name);
        intent.putExtra("resultStr", array.toString());
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * 删除本地账号
     *
     * @param jsonObject
     */
    public void deleteAccount(JSONObject jsonObject) {
        // Deletes the named account locally, then broadcasts the remaining accounts in the same
        // form as getAccount, so H5 gets the updated list in the same reply.
        String method_name = jsonObject.optString("method_name");
        String username = jsonObject.optString("username");
        CommonUtil.deleteLoginAccount(username);
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        JSONArray array = new JSONArray();
        try {
            if (accounts.size() > 0) {
                for (Account account : accounts) {
                    Gson gson = new Gson();
                    String json = gson.toJson(account);
                    JSONObject object = new JSONObject(json);
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", method_name);
        intent.putExtra("resultStr", array.toString());
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * 登录
     *
     * @param jsonObject
     * @param paramsGenerate
     */
    public void login(JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback customEventCallback) {
        // Password login. An empty password is replaced by the device IMEI encrypted with
        // ENCRYPT_KEY, the same value that finishLogin saves when no phone-login password is
        // given. Like phoneLogin, it lets checkAndProcessFirstInstall see the params before they
        // are serialized.
        String username = jsonObject.optString("username");
        String password = jsonObject.optString("password");
        if (TextUtils.isEmpty(password)) {
            password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mActivity));
        }
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);
        String loginData = paramsGenerate.getHttpParams("/login", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", loginData);
        String loginUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        // Copy for the callback, which passes it to loginComplete to be saved with the account.
        final String finalPassword = password;
        OkHttp.getInstance(mActivity).post(loginUrl, okHttpParams, true, new OKHttpCallback<LoginUserInfo>() {

            @Override
            public void onSuccess(String resultStr, LoginUserInfo data) {
                mResponseStr = resultStr;
                if (data.getStatus() == 0) {//returncode=0--表示登录成功
                    // Records the againRegister preference on the application context first; the
                    // WebSocket address is then rebuilt with the same rules as finishLogin.
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),"againRegister", true);
                    String wsurl = data.getUser().getWssHost();
                    String ws_port = data.getUser().getWssPort();
                    if (!TextUtils.isEmpty(wsurl)) {
                        if (wsurl.startsWith("wss://")) {
                            Constant.WEBSOCKET_URL = wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "wss://" + wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                        }
                    }
                    Account mLastLoginAccount = CommonUtil.getLoginAccount(
                            data.getUser().getUsername());
                    LoginResult loginResult = getLoginResult(data);
                    // When mIsIdcardVerify is 1, login completes only if the locally saved account
                    // has type "1", set by loginComplete and registerComplete, and the reply
                    // carries an ID card. Anything else opens the real-name dialog and sends no
                    // result. This path skips the anti-addiction checks that phoneLogin uses.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        if (mLastLoginAccount != null && "1".equals(mLastLoginAccount.getType())
                                && !TextUtils.isEmpty(data.getUser().getIdCard())) {
                            //当前符合快速登录的条件,直接登录
                            loginComplete(loginResult, finalPassword, customEventCallback);
                        } else {
                            idCardVerify();
                        }
                    } else {
                        //不需要实名认证
                        loginComplete(loginResult, finalPassword, customEventCallback);
                    }
                } else if (data.getStatus() == -1 || data.getStatus() == -5) {//账号信息已过期
                    // Statuses -1 and -5 get a fixed message instead of the server reply. errorTip
                    // wraps it with status -1, so native callers see code -1.
                    errorTip("账号信息已过期,请重新输入密码进行登陆", customEventCallback);
                } else {
                    errorTip(resultStr, customEventCallback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage(), customEventCallback);
                teaLoginUpload("");
            }
        });
    }

    public void logout(JSONObject jsonObject) {
        // Logs out through MainController, then synchronously broadcasts a fixed
        // {"status":0,"msg":"登出成功"} reply. If building that JSON fails, the result is {}.
        mCallbackMethodName = jsonObject.optString("method_name");
        MainController.getInstance().logout();
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("status", 0);
            resultObject.put("msg", "登出成功");
            mResponseStr = resultObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            mResponseStr = "{}";
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * 注册
     *
     * @param jsonObject
     * @param paramsGenerate
     */
    public void register(JSONObject jsonObject,
                         ParamsGenerate paramsGenerate,
                         final CustomEventCallback customEventCallback) {
        // Registers with a username and password. Status 0 saves the account and notifies through
        // registerComplete. Any other status, or a reply that fails to parse, goes to errorTip.
        // The username and password are final so that the callback can save them.
        final String username = jsonObject.optString("username");
        final String password = jsonObject.optString("password");
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        String registerData = paramsGenerate.getHttpParams("/register", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", registerData);
        String registerUrl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(registerUrl, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                boolean isOK=false;
                try {
                    mResponseStr = resultStr;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        isOK = true;
                        registerComplete(false, username, password,customEventCallback);
                    } else {
                        errorTip(resultStr, customEventCallback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage(), customEventCallback);
                }
                // Runs after either branch, with isOK true only for status 0. Transport failures
                // in onFailure are not reported here.
                registerUpload("quickRegister",username,isOK);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage(), customEventCallback);
            }
        });

    }

    /**
     * 登录成功后的处理
     *
     * @param loginResult 登录结果
     * @param password    保存的密码
     */
    private void loginComplete(LoginResult loginResult, String password, CustomEventCallback customEventCallback) {
        // Saves the account, hands the session to the SDK login callback, marks the account as
        // type "1" and notifies H5 and native callers. On the phone-login path isOnlySaveUsername
        // chooses an empty saved password and is then reset to false. On the other paths the given
        // password is always saved.
        if (MasterAPI.getInstance().loginState == MasterAPI.PHONE_LOGIN) {
            if (!isOnlySaveUsername) {
                CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), password + "", "cslogin");
            } else {
                CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), "", "cslogin");
            }
            isOnlySaveUsername = false;
        } else {
            CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), password, "cslogin");
        }

        // Session data is stored and the callback fired only when a login callback is registered.
        // The account, statistics and broadcast steps below run either way.
        SPCallback<LoginResult> loginCallback = MasterAPI.getInstance().getLoginCallback();
        if (loginCallback != null) {
            MasterAPI.getInstance().isRealAuth = true;//登录成功之后,当前用户为已认证状态

            String sessionId = loginResult.getSessionId();
            String token = loginResult.getToken();
            long timestamp = loginResult.getTimestamp();
            loginResult.setSessionId(sessionId);
            loginResult.setUsername(loginResult.getUsername());
            MasterAPI.getInstance().setUserName(loginResult.getUsername());
            XPreferenceUtil.savePreference(mActivity, "sessionId", sessionId);
            XPreferenceUtil.savePreference(mActivity, "token", token);
            XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
            // loginInfo holds the whole LoginResult as Gson JSON, next to the separate sessionId,
            // token and timestamp entries.
            XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(loginResult));

            loginCallback.onSuccess(1, loginResult);
        }
        //保存当前登录的账号为实名认证账号
        Account account = CommonUtil.getLoginAccount(loginResult.getUsername());
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }

        /**
         * 成功登录之后进行的登录统计
         */
        teaLoginUpload(loginResult.getUsername());

        /**
         * 发送广播通知H5登录结果
         */
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        // mResponseStr here is the raw login reply stored by phoneLogin or login when their
        // request succeeded.
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);

        // Native callers get 1002 with 手机号登录 for both phone and password logins.
        if ("Native".equals(mCallbackMethodName)) {
            customEventCallback.onResult(1002, "手机号登录");
        }
    }

    /**
     * 注册成功后的处理
     *
     * @param isQuick 是否是快速注册
     */
    private void registerComplete(boolean isQuick, String username, String password, CustomEventCallback customEventCallback) {
        // Saves the new account under csregister, then saves it again with type "1" under cslogin,
        // so that a later password login can complete without the real-name dialog.
        CommonUtil.saveLoginAccount(mActivity, username, password, "csregister");

        //保存当前登录的账号为实名认证账号
        Account mLastRegisterAccount = CommonUtil.getLoginAccount(username);
        if (mLastRegisterAccount != null) {
            mLastRegisterAccount.setType("1");
            CommonUtil.saveLoginAccount(mLastRegisterAccount, "cslogin");
        }

        /**
         * 发送广播通知H5注册结果
         */
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        // Only quick registrations use h5_result. register passes false, so its broadcast type is
        // h5_result_register, and it also carries the username extra.
        String type = isQuick ? "h5_result" : "h5_result_register";
        intent.putExtra("type", type);
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        intent.putExtra("username", username);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);

        if ("Native".equals(mCallbackMethodName)) {
            customEventCallback.onResult(1001, "快速注册");
        }
    }

    /**
     * 注册数据上传
     *
     * @param type     注册类型
     * @param username 用户名
     * @param isOk     成功(true)、失败(false)
     */
    public void registerUpload(String type, String username, boolean isOk) {
        // Packs username, outcome and type into JSON and passes it to MasterAPI.ADPush as the
        // ad_register event. Any exception is printed and swallowed, so reporting never interrupts
        // the registration flow.
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("isOk", isOk);
            params.put("type", type);
            MasterAPI.getInstance().ADPush("ad_register", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录数据上传头条tea
     *
     * @param username 用户名
     */
    private void teaLoginUpload(String username) {
        // Broadcasts a tea_agent event with the username only when MainSDK.getJrttType() is 1 and
        // the username is non-empty. Login failures call this with "", so nothing is sent for
        // them.
        if (MainSDK.getJrttType() == 1 && !TextUtils.isEmpty(username)) {
            Intent intent = new Intent();
            intent.setAction("ACTION_JS_CALLBACK_RESULT");
            intent.putExtra("type", "tea_agent");
            intent.putExtra("username", username);
            intent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent);
        }
    }

    /**
     * 打开实名认证界面
     */
    private void idCardVerify() {
        // runOnUiThread lets this be called from any thread, including the network callbacks
        // above. It shows a toast and then the AccSecurityDialog; no result is sent to H5 or to
        // native callers.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.clientToastShort(mActivity, "必须实名认证，才能正常登录游戏！");
                AccSecurityDialog accSecurityDialog = new AccSecurityDialog(mActivity, false);
                accSecurityDialog.show();
            }
        });
    }

    /**
     * 获取二维码
     */
    public void getQrCode(final CustomEventCallback customEventCallback) {
        // Requests a QR login code. checkAndProcessFirstInstall sees the fresh params before they
        // are serialized, as in the login requests.
        ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
        MasterAPI.getInstance().checkAndProcessFirstInstall(mParamsGenerate);
        String requestData = mParamsGenerate.getHttpParams("/user/qrcode_auth/produce_qrcode", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", requestData);
        String url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "" + data);
                try {

                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    // On status 0, saveAgainRegister runs and the reply's data object is passed as
                    // text with code 1004. Other statuses only show msg as a toast. A reply with
                    // no data object throws inside the try and is only printed, as are transport
                    // failures, so the callback gets nothing in those cases.
                    if (status == 0) {
                        MasterAPI.getInstance().saveAgainRegister();
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        customEventCallback.onResult(1004, jsonData.toString());
                    } else {
                        ToastUtils.toastShort(mActivity, msg);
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
     * 重置密码
     * @param jsonObject 参数
     * @param commonCallback 回调
     */
    public void resetPassword(JSONObject jsonObject, final SPCommonCallback commonCallback) {
        // Sets a new password through the same edit_pass route as modifyPassword, but without
        // old_password. Status 0 calls onSuccess with the server msg; other statuses or invalid
        // JSON call onError. The raw reply is then broadcast to H5 whenever the request itself
        // succeeded, while transport failures reach only onError.
        String password = jsonObject.optString("password");
        final ParamsGenerate mParamsGenerate = new ParamsGenerate(mActivity);
        mParamsGenerate.put("password", password);
        String password_data = mParamsGenerate.getHttpParams("/user/center/edit_pass", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", password_data);
        String modify_url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(modify_url, okHttpParams, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    if (status == 0) {
                        commonCallback.onSuccess(msg);
                    } else {
                        commonCallback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    commonCallback.onError(e.getMessage());
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                commonCallback.onError(e.getMessage());
            }
        });
    }

}
