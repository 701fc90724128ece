/*
 * Exposes SDK actions to JavaScript running in a WebView through @JavascriptInterface methods.
 * Many of them only broadcast an intent with the action ACTION_JS_CALLBACK_RESULT and a "type"
 * extra, such as close_page or idcard_verify, and leave the reaction to whichever receiver handles
 * that action. wv_data forwards account operations to LoginModel according to a numeric type. The
 * dsbridge-style overloads take a CompletionHandler and send their results back to the page
 * through it. Other methods use the clipboard, open QQ or the helper app, log out, change the
 * privacy consent flag, or return user and game details as JSON strings. The wrapped Activity
 * serves as context for toasts, broadcasts and LoginModel.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.dsbridge.CompletionHandler;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AlertDialog;

import org.json.JSONObject;

public class JSMethod {
    private Activity mContext;
    private ClipboardManager cmb;
    /**
     * Shared callback for the wv_data operations that need one; its onResult is empty, so those
     * results are ignored here.
     */
    CustomEventCallback mCustomEventCallback = new CustomEventCallback() {

        @Override
        public void onResult(int resultCode, String dataString) {
        }
    };
    /**
     * Created once per bridge with the same activity, so every wv_data call shares one LoginModel.
     */
    private LoginModel mLoginModel;

    public JSMethod(Activity ctx) {
        mContext = ctx;
        mLoginModel = new LoginModel(ctx);
    }

    /**
     * Shows the confirmation toast first, then replaces the primary clip with str.
     */
    @JavascriptInterface
    public void copy(String str) {
        ToastUtils.clientToastShort(mContext,
                "已经复制在剪切板中了哦！");
        cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str);
    }

    @JavascriptInterface
    public void startQQ(String qq) {
        try {
            // Builds a QQ chat URI for the given number; if no app handles it, startActivity
            // throws and the catch asks the user to check that QQ is installed.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.clientToastLong(mContext, "请检查是否安装QQ");
        }

    }

    @JavascriptInterface
    public boolean isSupportH5() {
        return MasterAPI.getInstance().isSupportH5();

    }

    /**
     * Only forwards inputType in a syncCookies broadcast; the receiver does the cookie work.
     */
    @JavascriptInterface
    public void syncCookies(int inputType) {
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "syncCookies");
        intent.putExtra("inputType", inputType);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void setReferer(String referer) {
        // The referer is saved to preferences before the broadcast, so a receiver can read it from
        // either place.
        XPreferenceUtil.savePreference(mContext, "referer", referer);
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "wx_referer");
        intent.putExtra("referer", referer);
        mContext.sendBroadcast(intent);
    }

    /**
     * Passes the ID-card verification result (status and msg) from the page to native code as an
     * idcard_verify broadcast.
     */
    @JavascriptInterface
    public void onVerifyResult(int status, String msg) {
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "idcard_verify");
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }

    /**
     * Same as copy, except the toast also shows the copied text.
     */
    @JavascriptInterface
    public void wv_clipboard(String str) {
        ToastUtils.clientToastShort(mContext,
                "已经复制在剪切板中了哦！" + str);
        cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str);
    }

    @JavascriptInterface
    public void wv_cancel_play(String str) {
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "cancel_play");
        intent.putExtra("msg", str);
        mContext.sendBroadcast(intent);

    }

    @JavascriptInterface
    public void wv_close() {
        LogUtil.d("close_page==close_page");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "close_page");
        mContext.sendBroadcast(intent);

    }

    @JavascriptInterface
    public void wv_back() {
        LogUtil.d(Constant.TAG, "change_orientation：" + "wv_back");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "back_page");
        mContext.sendBroadcast(intent);

    }

    /**
     * The handler completes before the broadcast, so the page gets its reply whether or not a
     * receiver acts on change_orientation.
     */
    @JavascriptInterface
    public void wv_change_orientation(Object msg, CompletionHandler<String> handler) {
        /**
         * 以下为回调js
         */
        handler.complete("回调给js");
        LogUtil.d(Constant.TAG, "change_orientation：" + "CompletionHandler handler");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "change_orientation");
        mContext.sendBroadcast(intent);

    }

    /**
     * dsbridge-style overload of wv_close; it sends the same close_page broadcast and ignores msg.
     */
    @JavascriptInterface
    public void wv_close(Object msg, CompletionHandler<String> handler) {
        LogUtil.d("change_orientation close_page==close_page  msg");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "close_page");
        mContext.sendBroadcast(intent);

    }

    /**
     * params is a JSON object whose integer "type" picks the LoginModel operation; the whole
     * object goes on as that operation's input.
     */
    @JavascriptInterface
    public void wv_data(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // optInt returns 0 when type is missing or not a number, which falls to the default
            // case and does nothing.
            int type = json.optInt("type");
            ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
            switch (type) {
                case 1:// 获取验证码
                    mLoginModel.getCode(json, paramsGenerate, mCustomEventCallback);
                    break;
                case 2:// 忘记密码
                    // Forgot-password requests are marked as step 2 before sending, and case 13
                    // marks step 1; the other cases pass the JSON unchanged.
                    json.put("step", "2");
                    mLoginModel.getPassword(json, paramsGenerate, null);
                    break;
                case 3:// 修改密码
                    mLoginModel.modifyPassword(json, null);
                    break;
                case 4:// 绑定手机号
                    mLoginModel.bindingPhone(json, null);
                    break;
                case 5:// 实名认证
                    mLoginModel.bdIDCard(json, null);
                    break;
                case 6:// 登录
                    mLoginModel.login(json, paramsGenerate, mCustomEventCallback);
                    break;
                case 7:
                    mLoginModel.getAccount(json);
                    break;
                case 8:// 注册
                    mLoginModel.register(json, paramsGenerate, mCustomEventCallback);
                    break;
                case 9:// 删除账号
                    mLoginModel.deleteAccount(json);
                    break;
                case 11:// 验证码登录
                    mLoginModel.phoneLogin(json, paramsGenerate, mCustomEventCallback);
                    break;
                case 12:// 注销
                    mLoginModel.logout(json);
                    break;
                case 13:
                    json.put("step", "1");
                    mLoginModel.getCode2(json, null);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Malformed JSON and any error raised while dispatching are swallowed, so the page
            // receives no error.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void refresh_token(Object org, final CompletionHandler handler) {
        LogUtil.d("  refreshToken");
        // Requests a new token with the current one; the handler is completed on every path, so
        // the page always gets a token string.
        new MainModel().refreshToken(MasterAPI.mBoxUser.getAccessToken(), new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resultStr);
                    // When the response lacks access_token, optString yields an empty string,
                    // which is stored on the user and returned to the page.
                    String accessToken = jsonObject.optString("access_token");
                    MasterAPI.mBoxUser.setAccessToken(accessToken);
                    handler.complete(accessToken);
                } catch (Exception e) {
                    // If the response cannot be parsed, the page gets the unchanged existing token
                    // instead of an error.
                    handler.complete(MasterAPI.mBoxUser.getAccessToken());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                handler.complete(MasterAPI.mBoxUser.getAccessToken());
            }
        });

    }

    /**
     * Older camel-case name kept as an alias of launch_box; refreshToken below does the same for
     * refresh_token.
     */
    @Deprecated
    @JavascriptInterface
    public void launchBox(Object org, final CompletionHandler handler) {
        launch_box(org, handler);
    }

    @Deprecated
    @JavascriptInterface
    public void refreshToken(Object org, CompletionHandler handler) {
        refresh_token(org, handler);
    }

    /**
     * 打开盒子
     *
     * @param org
     * @param handler
     */
    @JavascriptInterface
    public void launch_box(Object org, final CompletionHandler handler) {
        // If the helper app is not installed, the download URL opens in a browsable view;
        // otherwise the user confirms before it launches.
        final Activity activity = MasterAPI.getInstance().navigatorActivity;
        if (!XCommUtil.isInstallBox(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(Constant.BASE_BOX_DOWN_URL));
            MasterAPI.getInstance().getActivity().startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .content("是否打开盒子？")
                    .negativeText("否").positiveText("是")
                    .onPositive(new AlertDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(AlertDialog dialog,
                                            AlertDialog.DialogAction which) {
                            dialog.dismiss();
                            try {
                                // getLaunchIntentForPackage returns null when the package has no
                                // launch entry; startActivity then throws, and the catch shows a
                                // toast.
                                Intent intent = activity.getPackageManager()
                                        .getLaunchIntentForPackage("com.sp.helper");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mContext, "没有安装盒子",
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    }).show();
        }
    }

    /**
     * h5调用注销
     *
     * @param s
     */
    @JavascriptInterface
    public void accLogout(String s) {
        Toast.makeText(mContext, "账号已注销，即将返回登录页", Toast.LENGTH_LONG).show();
        Log.e(Constant.TAG, s);
        // The SDK logout runs, and the session id is cleared, only when a user name is present;
        // the listener below is notified in both cases.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            MasterAPI.getInstance().logout();
            Constant.sessionId = "";
        }
        if (MainController.getInstance().getAccLogoutListener() != null) {
            // Result code 1 tells the registered listener that the account was logged out from the
            // page.
            MainController.getInstance().getAccLogoutListener().onResult(1, "账号注销");
        }
    }

    @JavascriptInterface
    public void onJsClick(String jo) {
        try {
            JSONObject object = new JSONObject(jo);
            String type = object.optString("type");

            // Type "1" withdraws consent by clearing the flag that InitSdkUrl.addParams checks
            // before it sends device details, then passes the raw JSON to the personal callback
            // with code 0.
            if (type.equals("1")) {// 撤回个人隐私权限
                XPreferenceUtil.savePreference(
                        ActivityManager.getInstance().getApplication(),
                        Constant.IS_AGREE_LOGIN_SCHEME, false);
                if (MainController.getInstance().getPersonalCallback() != null) {
                    MainController.getInstance().getPersonalCallback().onResult(0, jo);
                }
            } else if (type.equals("2")) {
                Log.d(Constant.TAG, "下载个人信息副本");
                String img = MasterAPI.getInstance().getGameRoleData().getFaceImage();
                String userName = MasterAPI.getInstance().getUserName();
                String roleId = MasterAPI.getInstance().getGameRoleData().getRoleId();
                String nickName = MasterAPI.getInstance().getGameRoleData().getNickName();

                // Type "2" writes nickname, account, avatar and role ID, one per line, to a text
                // file; any other type does nothing.
                StringBuilder builder = new StringBuilder();
                builder.append("昵称：").append(nickName).append("\n");
                builder.append("账号：").append(userName).append("\n");
                builder.append("头像:").append(img).append("\n");
                builder.append("角色ID：").append(roleId);

                CommonUtil.saveTxtFile(
                        ActivityManager.getInstance().getApplication(), builder.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {"userName":…,"sessionId":…} as a string, or null if building it throws.
     */
    @JavascriptInterface
    public String getUserInfo() {
        try {
            JSONObject userObject = new JSONObject();
            userObject.put("userName", MasterAPI.getInstance().getUserName());
            userObject.put("sessionId", Constant.sessionId);
            return userObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String getGameConfig() {
        try {
            JSONObject gameObject = new JSONObject();
            gameObject.put("gameId", MasterAPI.getInstance().getGameParams().getGameId());
            gameObject.put("serverId", MasterAPI.getInstance().getGameParams().get_server());
            JSONObject configObject = new JSONObject();
            configObject.put("privacyProtocolUrl", MasterAPI.getInstance().getConfigInfo().getPrivacyProtocolUrl());
            configObject.put("userProtocolUrl", MasterAPI.getInstance().getConfigInfo().getUserProtocolUrl());
            configObject.put("childrenPrivacyProtocolUrl", MasterAPI.getInstance().getConfigInfo().getChildrenPrivacyProtocolUrl());
            gameObject.put("config", configObject);
            return gameObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
