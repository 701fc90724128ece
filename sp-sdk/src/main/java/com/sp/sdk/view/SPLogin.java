/*
 * Shows the SDK's login dialog and runs each sign-in path it offers: username and password, phone
 * number with an SMS code, a QR code confirmed over a WebSocket, one-tap quick registration, and
 * re-login of a stored QQ or WeChat account. The shared `password` field holds the credential that
 * login() sends. It is filled by the password box watcher, by stored accounts, by a sentinel for
 * third-party re-login, or by specialLogin. Network and model callbacks post Messages to mHandler,
 * which processLogic creates. So anything that posts to it depends on processLogic having run
 * first. The handler resets the views and opens follow-up dialogs (bind phone, real-name, minor
 * checks). Login ends when loginComplete reports to the SPCallback and dismisses the dialog.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.zxing.util.CodeUtils;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.http.Response;
import com.sp.sdk.http.WsStatusListener;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.okio.ByteString;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.TimeUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XMD5;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Views are resolved by resource name through XResourceUtil. Every clickable view routes to the
 * single onClick, which compares the clicked id against ids looked up by name.
 */
public class SPLogin extends BaseDialog {
    private EditText mEtUserName, mEtPassword;
    private ImageView mIVCleanText;
    private TextView mTxtForgetPwd, mTxtRegister, mBtnLogin, mTvChangeAccount, mTxtRefreshCode;
    public TextView mBtnQuickLogin;
    private ImageView mSpIvNotice, mImgLoginMore;
    private ImageView mBackMain, mImgBackTencentLogin;
    private TextView mCnLogoName, mEnLogoName, mSpTvConnectCtm;
    private RelativeLayout mRlayoutUserName, mRlAutoLogin, mRlayouQQLogin, mRlayouWXLogin, mRlPswInput;
    private TextView mTvOtherLogin, mTvAutoLoginUsername, mMobileLogin, mCodelogin, mUserNameLogin, mTvToUserLogin, mTvToLoginPhone;
    private LinearLayout mPhoneLoginModule, mCodeLoginModule, mUsernameLoginModule;
    private EditText mEtVerificationCode, mEtLoginPhone;
    private TextView mBtSendVerificationCode, mBtnLoginPhone;
    private CheckBox mCbAutoLogin, mSpCbPrivacy;
    /**
     * Loaded from the "account_auto_login" preference in processLogic, with true as the default.
     * onShow also forces it to true when a newer third-party login exists. It decides whether
     * onShow starts the three-second auto-login countdown.
     */
    private boolean mIsAutoLogin = false;
    private LinearLayout mLlManualLogin, mLlTencentLoginModule, mLlTitle;
    private RelativeLayout mLlAuto;
    /**
     * Set in processLogic from the SDK_QUICK_LOGIN setting. initAccount reads it to choose between
     * getLastEffectiveAccount and getLastLoginAccount, so it has to be set before initAccount
     * runs.
     */
    private boolean isCanChangeLogin = false;
    /**
     * Holds only the auto-login delay started in onShow. Both the change-account click and
     * onBackPressed cancel it so the delayed login never fires.
     */
    private CountDownTimer mCountDownTimer;

    private int mVerifyStatus = 0;
    public final int ID_ADULT_VERIFY = 1010;
    /**
     * These are the `what` codes that mHandler switches on. quick_login_error and password_error
     * equal the server statuses -1 and -5, so loginResult posts the raw status as `what`. error
     * (404) is used for network failures and for any status not handled elsewhere.
     */
    private final int error = 404;
    private final int quick_login_error = -1;
    private final int password_error = -5;
    private final int ID_VERIFY = 101;
    private final int BIND_CELLPHONE = 102;
    private final int ID_LOGIN_VERIFY = 103;
    private final int ID_ANTI_VERIFY = 104;
    private final int CREATE_CODE = 105;
    public static final String QRLOGIN_CODE = "qrlogin_code";
    /**
     * Keys read from the QR code response in callback type 1004 to build the WebSocket address.
     */
    public static final String WSS_HOST = "wss_host";
    public static final String WSS_PORT = "wss_port";
    private CheckBox mCBEyes;
    /**
     * The password that login(), specialLogin() and loginComplete() use, rather than the text box.
     * It can be the last box text, a stored account password (possibly null), the literal
     * "OtherLogin" set in onShow, or the AESEncryptor output set in specialLogin.
     */
    private String password;
    private View mViewline, mView;
    private ImageView ivCode;

    /**
     * Filled by the announcement callback in processLogic. notice ends up holding the flattened
     * text passed to setNotice.
     */
    private Notice.DataBean mNoticeData;
    private String notice;

    /**
     * user account information
     */
    private Account mAccount;
    /**
     * Null until processLogic runs. It is built without a Looper argument, so it handles messages
     * on the thread that ran processLogic. That lets network callbacks change views by posting to
     * it.
     */
    public Handler mHandler;

    private CSSTextView mSpTvPrivacy;
    /**
     * Guards codeLogin so only the first switch to the QR tab requests a code. A 240-second timer
     * sets it back to true so a later switch requests a fresh code.
     */
    private boolean isFirst = true;

    /**
     * Request code passed to startActivityForResult when the helper app is launched for QQ or
     * WeChat. The result is delivered to the host Activity with this code, not to the dialog.
     */
    public static final int REQUEST_CODE_WX_QQ = 618;//微信 QQ 登陆 REQUEST_CODE

    /**
     * Cached once in the constructor and null-checked before each use. It receives onSuccess(1,
     * data) on login, onFailure(8) from changeLogin and onFailure(202) from onBackPressed.
     */
    private SPCallback<LoginResult> mCallback;
    private LoginModel mLoginModel;
    private Activity mContext;

    /**
     * Views don't exist yet at this point. Only the model, the cached login callback and the host
     * Activity are stored.
     */
    public SPLogin(Activity activity) {
        super(activity, 1f);

        mLoginModel = new LoginModel(activity);
        mCallback = MasterAPI.getInstance().getLoginCallback();

        mContext = activity;
    }

    @Override
    protected void loadLayout() {
        // The layout id is looked up by its resource name at runtime.
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_dialog_login"));
    }

    @Override
    protected void findViewById() {
        // Each lookup goes by resource name. A name missing from the layout gives null here, and
        // that null fails later when the view is used.
        mEtUserName = (EditText) findViewById(XResourceUtil.getId(mContext, "et_login_username"));
        mEtPassword = (EditText) findViewById(XResourceUtil.getId(mContext, "et_login_password"));
        mBtnLogin = (TextView) findViewById(XResourceUtil.getId(mContext, "btn_login_login"));
        mBtnQuickLogin = (TextView) findViewById(XResourceUtil.getId(mContext, "quick_register"));
        mSpTvConnectCtm = (TextView) findViewById(XResourceUtil.getId(mContext, "sp_tv_connect_ctm"));
        mTxtForgetPwd = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_login_forget_password"));
        mTxtRegister = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_register"));
        mSpIvNotice = (ImageView) findViewById(XResourceUtil.getId(mContext, "sp_iv_notice"));
        mImgLoginMore = (ImageView) findViewById(XResourceUtil.getId(mContext, "img_login_more"));
        mBackMain = (ImageView) findViewById(XResourceUtil.getId(mContext, "back_main"));
        mMobileLogin = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_login_phone"));
        mCodelogin = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_login_code"));
        mUserNameLogin = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_user_login"));
        mCnLogoName = (TextView) findViewById(XResourceUtil.getId(mContext, "cn_logo_name"));
        mEnLogoName = (TextView) findViewById(XResourceUtil.getId(mContext, "en_logo_name"));
        mRlayoutUserName = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "login_rlayout_username"));
        mRlAutoLogin = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_auto_login"));
        mIVCleanText = (ImageView) findViewById(XResourceUtil.getId(mContext, "clean_text"));
        mPhoneLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "phone_login_module"));
        mCodeLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "ll_code_login_module"));
        mUsernameLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "username_login_module"));
        mLlManualLogin = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "ll_manual_login"));
        mBtSendVerificationCode = (TextView) findViewById(XResourceUtil.getId(mContext, "bt_send_verification_code"));
        mBtnLoginPhone = (TextView) findViewById(XResourceUtil.getId(mContext, "btn_login_phone"));
        mEtVerificationCode = (EditText) findViewById(XResourceUtil.getId(mContext, "et_verification_code"));
        mEtLoginPhone = (EditText) findViewById(XResourceUtil.getId(mContext, "et_login_phone"));
        mTvOtherLogin = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_ohter_login"));
        mCbAutoLogin = (CheckBox) findViewById(XResourceUtil.getId(mContext, "cb_auto_login"));
        mTvChangeAccount = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_change_account"));
        mTvAutoLoginUsername = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_auto_login_username"));
        mRlayouQQLogin = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_qq_login"));
        mRlayouWXLogin = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_wx_login"));
        mRlPswInput = findViewById(XResourceUtil.getId(mContext, "login_rlayout_password"));
        mTvToUserLogin = findViewById(XResourceUtil.getId(mContext, "txt_touser_login"));
        mTvToLoginPhone = findViewById(XResourceUtil.getId(mContext, "txt_tologin_phone"));
        mSpCbPrivacy = findViewById(XResourceUtil.getId(mContext, "sp_cb_privacy"));
        mSpTvPrivacy = findViewById(XResourceUtil.getId(mContext, "sp_tv_privacy"));
        // A fully transparent highlight stops tapped spans from leaving a coloured background.
        mSpTvPrivacy.setHighlightColor(Color.parseColor("#00000000"));
        // setTextArrColor colours the given phrase and makes it a clickable span. The handler
        // opens the configured URL, or the built-in agreement page when the config value is empty.
        mSpTvPrivacy.setTextArrColor("用户协议", Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String text) {
                //跳转用户协议
                String userProtocolUrl = MasterAPI.getInstance().getConfigInfo().getUserProtocolUrl();
                // The user agreement and the privacy link both fall back to the same BASE_URL +
                // CUSTOMER_AGREEMENT page.
                if (TextUtils.isEmpty(userProtocolUrl)) {
                    userProtocolUrl = Constant.BASE_URL + Constant.CUSTOMER_AGREEMENT;
                }
                XCommUtil.startWebViewActivity(mContext, "", userProtocolUrl, "spsdk", false, null, false);
            }
        });

        mSpTvPrivacy.setTextArrColor("隐私协议", Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String text) {
                //跳转隐私协议
                String privacyProtocolUrl = MasterAPI.getInstance().getConfigInfo().getPrivacyProtocolUrl();
                if (TextUtils.isEmpty(privacyProtocolUrl)) {
                    privacyProtocolUrl = Constant.BASE_URL + Constant.CUSTOMER_AGREEMENT;
                }
                XCommUtil.startWebViewActivity(mContext, "", privacyProtocolUrl, "spsdk", false, null, false);
            }
        });

        mLlTencentLoginModule = findViewById(XResourceUtil.getId(mContext, "ll_tencent_login_module"));
        mLlTitle = findViewById(XResourceUtil.getId(mContext, "title_relativeLayout"));
        mLlAuto = findViewById(XResourceUtil.getId(mContext, "ll_auto"));
        mImgBackTencentLogin = findViewById(XResourceUtil.getId(mContext, "img_back_tencent_login"));
        ivCode = findViewById(XResourceUtil.getId(mContext, "ivCode"));
        mView = findViewById(XResourceUtil.getId(mContext, "login_view"));
        mViewline = findViewById(XResourceUtil.getId(mContext, "v_line"));
        mTxtRefreshCode = findViewById(XResourceUtil.getId(mContext, "txt_refresh_code"));
        // Marks phone mode as not selected. mobileLogin sets this tag to true and usernamelogin
        // sets it back to false.
        mMobileLogin.setTag(false);

        // Must run after mRlPswInput is found, because the eye toggle is added as a child of that
        // row.
        addPswEyes();
        // The notice icon stays hidden until the announcement request returns a notice, which
        // makes setNotice show it.
        mSpIvNotice.setVisibility(View.GONE);

        // Each input field is drawn on its own hardware layer.
        mEtUserName.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mEtPassword.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mEtVerificationCode.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mEtLoginPhone.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

    /**
     * Builds the show-password checkbox in code and pins it to the right end of the password row,
     * vertically centred. It uses a 20dp right margin and 5dp padding, converted to pixels by
     * XCommUtil.dip2px.
     */
    private void addPswEyes() {
        mCBEyes = new CheckBox(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = XCommUtil.dip2px(mContext, 20);
        int val = XCommUtil.dip2px(mContext, 5);
        mCBEyes.setLayoutParams(lp);
        mCBEyes.setPadding(val, val, val, val);
        mCBEyes.setButtonDrawable(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "text_checkbox_password")));
        mRlPswInput.addView(mCBEyes);
        // Starts unchecked so the password is masked. multiAccountShow also unchecks it after
        // filling a stored password.
        mCBEyes.setChecked(false);
        mCBEyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // HideReturnsTransformationMethod shows the text in clear.
                // PasswordTransformationMethod masks it again.
                if (isChecked) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Makes the notice icon visible and feeds the text to the scrolling RollTextView, using the
     * scroll width, start position and speed values given here.
     */
    private void setNotice(String noticeStr) {
        mSpIvNotice.setVisibility(View.VISIBLE);
        RollTextView marqueeTv = (RollTextView) this.findViewById(XResourceUtil.getId(mContext, "sp_tv_horse"));
        marqueeTv.setScrollWidth(500);
        marqueeTv.setCurrentPosition(500);
        marqueeTv.setSpeed(2);
        marqueeTv.setText(noticeStr);
    }

    @Override
    protected void setListener() {
        // Every clickable view, including the password box itself, is dispatched through onClick.
        mBtnLogin.setOnClickListener(this);
        mBtnQuickLogin.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mImgLoginMore.setOnClickListener(this);
        mBackMain.setOnClickListener(this);
        mSpTvConnectCtm.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mMobileLogin.setOnClickListener(this);
        mCodelogin.setOnClickListener(this);
        mUserNameLogin.setOnClickListener(this);
        mEtPassword.setOnClickListener(this);
        mIVCleanText.setOnClickListener(this);
        mBtSendVerificationCode.setOnClickListener(this);
        mBtnLoginPhone.setOnClickListener(this);
        mTvOtherLogin.setOnClickListener(this);
        mTvChangeAccount.setOnClickListener(this);
        mTvToUserLogin.setOnClickListener(this);
        mTvToLoginPhone.setOnClickListener(this);
        mImgBackTencentLogin.setOnClickListener(this);
        mRlayouQQLogin.setOnClickListener(this);
        mRlayouWXLogin.setOnClickListener(this);
        mTxtRefreshCode.setOnClickListener(this);


        /** 自动登录 */
        mCbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                XPreferenceUtil.savePreference(mContext, "account_auto_login", isChecked);
            }
        });


        /** Username input box changes */
        mEtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // `after` is the length of the text being inserted, not the new total length.
                // onTextChanged sets the clear icon again from the full length.
                if (after > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the username empties the password box. That fires the password
                // watcher, which sets the password field to "", so a stored password is never sent
                // for a different name. Callers that fill both fields must therefore set the
                // username first and the password second, as initAccount and multiAccountShow do.
                String password = mEtPassword.getText().toString();
                if (s.length() > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(password)) {
                    mEtPassword.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        /** Password Box Changes */
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the password field in step with the box after every edit, including
                // setText calls made in code.
                password = s.toString();
            }
        });


        // Decides on each show between the auto-login panel with its countdown and the manual
        // panel.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                String username = mEtUserName.getText().toString().trim();

                // Looks up the stored record for the prefilled name. Its timestamp defaults to 0
                // when no record exists.
                Account lastChangeAccount = CommonUtil.getLoginAccount(username);

                long timesTamp = 0;
                if (lastChangeAccount != null) {
                    timesTamp = lastChangeAccount.getTimesTamp();
                }

                String last_login_username = (String) XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_USERNAME", "");
                long last_login_timestamp = (long) XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_TIMESTAMP", (long) 0);
                // Prefers the last third-party login when its saved timestamp is newer than the
                // stored account's. For example, a stored timestamp of 1000 against
                // LAST_LOGIN_TIMESTAMP 2000 switches to the third-party name and turns auto-login
                // on.
                if (!TextUtils.isEmpty(last_login_username) && last_login_timestamp > timesTamp) {
                    username = last_login_username;
                    mIsAutoLogin = true;
                    // This sentinel makes the non-empty password check below pass. onFinish also
                    // looks for it to send a username-only native login instead of login().
                    password = "OtherLogin";
                }

                /** Auto-login */
                if (mIsAutoLogin && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    // Names of 16 or more characters are shortened for display to the first 7
                    // characters, four asterisks and the last 4. A 20-character name shows as 15
                    // characters. Only the label uses this value.
                    if (username.length() >= 16) {
                        username = username.substring(0, 7) + "****" + username.substring(username.length() - 4);
                    }

                    // The name is wrapped in a coloured font tag and followed by the loading text,
                    // then rendered through Html.fromHtml.
                    String autoLoginUserName = "<font color='#DB5961'>" + username + "</font>  "
                            + mContext.getString(XResourceUtil.getStringId(mContext, "sp_login_loding"));
                    mTvAutoLoginUsername.setText(Html.fromHtml(autoLoginUserName));

                    // With the interval equal to the 3000 ms total, onTick does no useful work.
                    // The login fires once after three seconds unless change-account or back
                    // cancels the timer first.
                    mCountDownTimer = new CountDownTimer(3000, 3000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            // Reads the password field when the timer ends, so the sentinel from
                            // onShow selects the third-party path.
                            if (password.equals("OtherLogin")) {
                                //QQ 微信 账号直接登录
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("method_name", "Native");
                                    json.put("username", last_login_username);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e(Constant.TAG, "qqwx_quick_login");
                                // Sends only the saved third-party username, with no password. The
                                // result comes back through mCustomEventCallback.
                                mLoginModel.login(json, new ParamsGenerate(mContext), mCustomEventCallback);
                            } else {
                                // login() reads the username box, which holds the full name, not
                                // the masked label.
                                login();
                            }
                        }
                    };

                    mCountDownTimer.start();

                    // During the countdown the auto-login panel replaces the manual form.
                    mRlAutoLogin.setVisibility(View.VISIBLE);
                    mLlManualLogin.setVisibility(View.GONE);
                } else {
                    mRlAutoLogin.setVisibility(View.GONE);
                    mLlManualLogin.setVisibility(View.VISIBLE);
                }
            }
        });

        /** Input Event Monitor */
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Treats IME send, IME done, or an Enter key-down as a tap on the login button. The
            // null check is needed because IME actions arrive without a KeyEvent.
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                /** Simulate clicking on the Login button */
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction())) {
                    String username = mEtUserName.getText().toString().trim();
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        login();
                    } else {
                        // Prompts for whichever field is empty. The account prompt takes priority
                        // when both are empty.
                        ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, TextUtils.isEmpty(username) ? "sp_txt_edt_account" : "sp_txt_edt_password"));
                    }
                }
                // Returns true for every editor action, so the keyboard's default handling never
                // runs for this field.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids are resolved by name for every comparison, and the first matching branch handles
        // the click.
        if (v.getId() == XResourceUtil.getId(mContext, "btn_login_login")) {
            /** Login with Username */
            login();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_register")) {
            /** enter a registration page */
            accessRegister();
        } else if (v.getId() == XResourceUtil.getId(mContext, "sp_tv_connect_ctm")) {
            //Customer Service
            CustomerDialog customerDialog = new CustomerDialog(mContext, false);
            customerDialog.show();
        } else if (v.getId() == XResourceUtil.getId(mContext, "img_login_more")) {
            /** Multi-account display */
            multiAccountShow();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_forget_password")) {
            /** Why can't you log in? */
            CanNotLoginPopupWindow pop = new CanNotLoginPopupWindow(mContext, ViewGroup.LayoutParams.WRAP_CONTENT,
                    mCustomEventCallback);
            pop.showUpOnCenter(mTxtForgetPwd);
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_phone")) {
            //Switch to Phone Login
            mobileLogin();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_code")) {
            //Switch to Code Login
            codeLogin();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_refresh_code")) {
            //Refresh Code
            createQRCode();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_user_login")) {
            //Switch to Username Login
            usernamelogin();
        } else if (v.getId() == XResourceUtil.getId(mContext, "quick_register")) {
            /** fast register */
            if (CommonUtil.getLastLoginAccount() == null) {
                quickRegister();
            } else {
                ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_you_have_account"));
                initAccount();
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "clean_text")) {
            //Clear the account number
            mEtUserName.setText("");
        } else if (v.getId() == XResourceUtil.getId(mContext, "back_main")) {
            //Back
            onBackPressed();
        } else if (v.getId() == XResourceUtil.getId(mContext, "btn_login_phone")) {
            //Login to Mobile Phone
            doPhoneLogin();
        } else if (v.getId() == XResourceUtil.getId(mContext, "bt_send_verification_code")) {
            //Login to Mobile Phone - Get Authentication Code
            String phone = mEtLoginPhone.getText().toString().trim();
            // An empty phone number stops before any request is made, and no countdown starts.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "edt_phone"));
                return;
            }
            //调用后台发送短信
            JSONObject json = new JSONObject();
            try {
                json.put("method_name", "Native");
                json.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getCode reports through mCustomEventCallback. Type 1003 there posts the message that
            // starts the 60-second resend countdown.
            mLoginModel.getCode(json, new ParamsGenerate(mContext), mCustomEventCallback);
            // Moves focus to the code box so the user can type the SMS code next.
            mEtVerificationCode.requestFocus();//获取焦点
        } else if (v.getId() == XResourceUtil.getId(mContext, "tv_ohter_login")) {
            //快速换账号登陆
            changeLogin();
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(mContext, "tv_change_account")) {
            //Change Account
            //Change Account - Check QQ WeChat login
            int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauthLoginSwitch();
            Log.i(Constant.TAG, "oauth_login_switch : " + oauth_login_switch);

            String wx_last_login_username = (String) XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
            String qq_last_login_username = (String) XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");

            if (oauth_login_switch == 0
                    && TextUtils.isEmpty(wx_last_login_username)
                    &&TextUtils.isEmpty(qq_last_login_username)
                    ) {
                //隐藏qq_wx模块
                mLlTencentLoginModule.setVisibility(View.GONE);
                mLlTitle.setVisibility(View.VISIBLE);

                showQLogin();
                mLlAuto.setVisibility(View.VISIBLE);
                usernamelogin();//模拟点击

                mImgBackTencentLogin.setVisibility(View.GONE);//隐藏home按键 要求没有QQ微信就不能返回了
                mView.setVisibility(View.GONE);
            }
            // In every case this reveals the manual form and stops a pending auto-login.
            mRlAutoLogin.setVisibility(View.GONE);
            mLlManualLogin.setVisibility(View.VISIBLE);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_touser_login")) {
            //Switch to Username Login
            //隐藏qq_wx模块
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            // Hides the QR tab when qrcode_login is 0. Unlike showQLogin, this branch does not
            // re-show the tab for other values.
            if (MasterAPI.getInstance().qrcode_login== 0) {
                mViewline.setVisibility(View.GONE);
                mCodelogin.setVisibility(View.GONE);
            }
            mLlAuto.setVisibility(View.VISIBLE);
            usernamelogin();//模拟点击
        } else if (v.getId() == XResourceUtil.getId(mContext, "img_back_tencent_login")) {
            //Switch to QQ/WeChat
            //显示qq_wx模块
            mLlTencentLoginModule.setVisibility(View.VISIBLE);
            mLlTitle.setVisibility(View.GONE);
            mUsernameLoginModule.setVisibility(View.GONE);
            mPhoneLoginModule.setVisibility(View.GONE);
            mLlAuto.setVisibility(View.GONE);
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_tologin_phone")) {
            //Switch to Phone Login
            //隐藏qq_wx模块
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            showQLogin();
            mLlAuto.setVisibility(View.VISIBLE);
            mobileLogin();//模拟点击

        } else if (v.getId() == XResourceUtil.getId(mContext, "rl_qq_login")) {
            //QQ login
            int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauthLoginSwitch();
            String qq_last_login_username = (String) XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");
            if (oauth_login_switch == 1) {
                // Clearing LAST_LOGIN_USERNAME stops the next onShow from auto-logging into the
                // previously preferred account.
                XPreferenceUtil.savePreference(mContext, "LAST_LOGIN_USERNAME", "");//If you switch from WeChat to QQ, the traditional account will be cleared.
                // If the helper app is installed, it is launched with a JSON config. Otherwise its
                // bundled APK is copied out and the installer is started, and the user has to tap
                // again after installing.
                if (CommonUtil.isInstallApk(mContext,"com.sp.helper")) {
                    //Start com.sp.helper
                    JSONObject json = new JSONObject();
                    try {
                        json.put("base_url", Constant.BASE_URL);
                        json.put("sdk_version", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
                        json.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        json.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
                        json.put("app_pack", mContext.getPackageName());
                        // The config passes the base URL, SDK version, game id, referer channel,
                        // host package name and the encryption key from ParamsGenerate.
                        json.put("encrypt_key", ParamsGenerate.getEncryptKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName componentName = new ComponentName("com.sp.helper", "com.sp.helper.activity.LoginActivity");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(componentName);
                    // Extra "type" is 1 for QQ and 2 for WeChat. "msg" carries the JSON config as
                    // a string.
                    intent.putExtra("type",1);//qq
                    intent.putExtra("msg",json.toString());
                    // Starts the helper from the host Activity, so the result arrives there under
                    // REQUEST_CODE_WX_QQ.
                    mContext.startActivityForResult(intent, REQUEST_CODE_WX_QQ);
                }else {
                    //copy安装
                    Uri fileUri = CommonUtil.copyAssetsFile(mContext, "sphelper.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
                    CommonUtil.installApk(mContext, fileUri);
                }

            } else {
                //Already there is a record to directly verify the QQ login username
                if (!TextUtils.isEmpty(qq_last_login_username)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("method_name", "Native");
                        json.put("username", qq_last_login_username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(Constant.TAG, "qq_quick_login");
                    mLoginModel.login(json, new ParamsGenerate(mContext), mCustomEventCallback);
                } else {
                    ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_unable_login"));
                }
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "rl_wx_login")) {
            //WeChat login
            int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauthLoginSwitch();
            String wx_last_login_username = (String) XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
            if (oauth_login_switch == 1) {
                XPreferenceUtil.savePreference(mContext, "LAST_LOGIN_USERNAME", "");//If you switch from QQ to WeChat, the traditional account will be cleared
                //开启com.sp.helper
                if (CommonUtil.isInstallApk(mContext,"com.sp.helper")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("base_url", Constant.BASE_URL);
                        json.put("sdk_version", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
                        json.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        json.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
                        json.put("app_pack", mContext.getPackageName());
                        json.put("encrypt_key", ParamsGenerate.getEncryptKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName componentName = new ComponentName("com.sp.helper", "com.sp.helper.activity.LoginActivity");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(componentName);
                    intent.putExtra("type",2);//wx
                    intent.putExtra("msg",json.toString());
                    mContext.startActivityForResult(intent, REQUEST_CODE_WX_QQ);
                }else {
                    //copy安装
                    Uri fileUri = CommonUtil.copyAssetsFile(mContext, "sphelper.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
                    CommonUtil.installApk(mContext, fileUri);
                }

            } else {
                //Already there is a record to directly verify the WeChat login username
                if (!TextUtils.isEmpty(wx_last_login_username)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("method_name", "Native");
                        json.put("username", wx_last_login_username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(Constant.TAG, "wx_quick_login");
                    mLoginModel.login(json, new ParamsGenerate(mContext), mCustomEventCallback);
                } else {
                    ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_unable_login"));
                }
            }
        }
    }

    /**
     * Login to Mobile Phone
     */
    private void doPhoneLogin() {
        // Checks the phone number, then the code, then the privacy checkbox, in that order. Each
        // check stops at the first failure with its own prompt.
        String phone = mEtLoginPhone.getText().toString().trim();
        String code = mEtVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "edt_phone"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "edt_validate"));
            return;
        }
        // Phone login is the only path in this dialog gated on the privacy agreement checkbox.
        if (mSpCbPrivacy.isChecked()) {
            JSONObject json = new JSONObject();
            try {
                json.put("method_name", "Native");
                json.put("username", phone);
                json.put("captcha", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passes this dialog and mCustomEventCallback to the model, which handles the request
            // and its result.
            mLoginModel.phoneLogin(json, new ParamsGenerate(mContext), this, mCustomEventCallback);
        } else {
            ToastUtils.toastLong(mContext, "请先同意用户协议和隐私协议。");
        }

    }

    /**
     * 快速切换账号登录
     */
    private void changeLogin(){
        // 获取游戏id
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        // 拼接文件路径
        String gameIdfileName = FileManagerUtils.BASE_FILE_PATH + "/sp_" + gameId + "_login_sys.json";
        try {
            JSONObject json;
            // An existing file is read and deleted, then its JSON is rewritten with status 0.
            // Without a file, a new object with status 0 and game_id is written. If the stored
            // text isn't valid JSON, the file is already gone by the time parsing fails, and
            // nothing new is written.
            if (FileManagerUtils.exists(gameIdfileName)) {
                // 读取文件内容
                String loginSysStr = FileManagerUtils.readFile(gameIdfileName);
                // 删除文件
                FileManagerUtils.deleteFile(gameIdfileName);
                // 解析 JSON 字符串
                json = new JSONObject(loginSysStr);
                // 修改 status
                json.put("status", 0);
            } else {
                json = new JSONObject();
                json.put("status", 0);
                json.put("game_id", gameId);
            }
            // 获取修改后的 JSON 字符串
            String loginSysStr = json.toString();
            // 将 JSON 字符串写入文件
            FileManagerUtils.writeFile(gameIdfileName, loginSysStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reports code 8 whatever happened with the file, as long as a callback is registered.
        if (mCallback != null) {
            mCallback.onFailure(8);
        }
    }

    /**
     * Switch to Mobile
     */
    private void mobileLogin() {
        // Shows only the phone module. The tab backgrounds mark which mode is selected.
        mUsernameLoginModule.setVisibility(View.GONE);
        mPhoneLoginModule.setVisibility(View.VISIBLE);
        mCodeLoginModule.setVisibility(View.GONE);
        mLlAuto.setVisibility(View.VISIBLE);

        mMobileLogin.setTag(true);//模拟点击
        mMobileLogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_tvt")));
        mUserNameLogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_white")));
        mCodelogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_white")));
        mLlAuto.setVisibility(View.VISIBLE);
    }

    /**
     * Switch to Code
     * 切换扫码
     */
    private void codeLogin() {
        // The QR mode hides the auto-login row because scanning needs no stored account.
        mUsernameLoginModule.setVisibility(View.GONE);
        mPhoneLoginModule.setVisibility(View.GONE);
        mCodeLoginModule.setVisibility(View.VISIBLE);
        mLlAuto.setVisibility(View.GONE);

        mCodelogin.setTag(true);//模拟点击
        mCodelogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_tvt")));
        mMobileLogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_white")));
        mUserNameLogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_white")));

        // Only the first switch within a 240-second window requests a code. The 240,000 ms timer
        // matches the refresh timer started in callback 1004. The refresh link calls createQRCode
        // directly and ignores this guard.
        if (isFirst) {
            isFirst = false;
            createQRCode();
            new CountDownTimer(240000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    //二维码失效 点击轮询
                    isFirst = true;
                }
            }.start();
        }
    }


    /**
     * Switch to Username Login
     */
    private void usernamelogin() {
        // Shows the username module and marks its tab as selected. The other two tabs get the
        // unselected background.
        mUsernameLoginModule.setVisibility(View.VISIBLE);
        mPhoneLoginModule.setVisibility(View.GONE);
        mCodeLoginModule.setVisibility(View.GONE);
        mLlAuto.setVisibility(View.VISIBLE);

        mMobileLogin.setTag(false);//模拟点击
        mUserNameLogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_tvt")));
        mMobileLogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_white")));
        mCodelogin.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "shape_solid_10_white")));

    }

    /**
     * multi account display
     */
    private void multiAccountShow() {
        // The arrow icon changes while the popup is open and is restored on dismiss. The popup
        // width is set to the width of the username row.
        mImgLoginMore.setImageResource(XResourceUtil.getMipmapId(mContext, "sp_more_less"));
        MultiAccountPopupWindow pop = new MultiAccountPopupWindow(mContext, mRlayoutUserName.getWidth());
        pop.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(Account account) {
                mAccount = account;
                // 如果有选择缓存的账号，判断是否通过验证
                if (null != account) {
                    // 未通过
                    if (account.getStatus() == 0) {
                        mEtUserName.setText("");
                        mEtPassword.setText("");
                    } else {
                        mEtUserName.setText(account.getUserName());
                        if (!TextUtils.isEmpty(account.getUserName())) {
                            mEtUserName.setSelection(account.getUserName().length());
                        }
                        if (TextUtils.isEmpty(account.getPassword())) {
                            mEtPassword.setText("");
                        } else {
                            mEtPassword.setText(account.getPassword());
                        }
                        // Sets the field directly after the box update. A null stored password
                        // leaves the field null, which login() treats as empty.
                        password = account.getPassword();
                        // Masks the password again after it is filled in.
                        mCBEyes.setChecked(false);
                    }
                }
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImgLoginMore.setImageResource(XResourceUtil.getMipmapId(mContext, "sp_up_unfold"));
            }
        });
        pop.showAsDropDown(mRlayoutUserName);
    }

    /**
     * enter a registration page
     * 进入注册页面
     */
    private void accessRegister() {
        // hide() keeps this dialog alive for later. The register dialog shares
        // mCustomEventCallback, so its results (1000, 1001, 1002) act on this dialog.
        hide();
        SPRegister register = new SPRegister(mContext, mCustomEventCallback);
        register.show();
    }

    /**
     * fast register
     * 快速注册
     */
    private void quickRegister() {
        // Delegates with a fresh ParamsGenerate for this context.
        JSONObject json = new JSONObject();
        try {
            json.put("method_name", "Native");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        quickRegister(json, new ParamsGenerate(mContext));
    }

    /**
     * Picks quick-registration credentials from the device id, then posts them to /register.
     */
    public void quickRegister(JSONObject json, ParamsGenerate paramsGenerate) {
        String username, password;
        String imei = XDeviceManager.getInstance().getImei(mContext);
        // With an empty device id, or the one fixed value compared here, the username is random.
        // nextInt(1000000000) gives 0 to 999,999,999. The password is 100000 plus nextInt(900000),
        // which always gives a six-digit number.
        if (TextUtils.isEmpty(imei) || imei.equals("00000000-0000-0000-0000-000000000000")) {
            SecureRandom random = new SecureRandom();
            int username_int = random.nextInt(1000000000);
            username = "" + username_int;
            int password_int = 100000 + random.nextInt(900000);
            password = "" + password_int;
        } else {
            //判断imei 是否过长  过长MD5
            if (imei.length() < 50) {
                username = imei;
            } else {
                username = XMD5.getMD5(imei + Constant.TAG);
            }
            // Picks a six-digit password as above; a draw of 42 gives "100042".
            password = "" + (100000 + new SecureRandom().nextInt(900000));
        }

        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);

        // getHttpParams builds the encoded request body for "/register". It is posted as form
        // field "data" to the URL built by getPrefixURL.
        String data = paramsGenerate.getHttpParams("/register", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        // Copies into new locals so the anonymous callback can capture them.
        String registerUsername = username;
        String registerPassword = password;

        OkHttp.getInstance(mContext).post(url, okHttpParams, true, new OKHttpCallback(mContext.getString(XResourceUtil.getStringId(mContext, "register"))) {
            @Override
            public void onSuccess(String result, Object t) {
                boolean account_is_registered = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    // Status 0 saves the account and marks a registration. Status 1 or -101 saves
                    // it and immediately logs in through specialLogin with an empty password. Any
                    // other status shows the server message together with the generated
                    // credentials.
                    if (status == 0) {
                        //注册成功
                        account_is_registered = true;//账号注册成功
                        registerComplete(true, registerUsername, registerPassword);
                        MasterAPI.getInstance().saveAgainRegister();
                    } else if (status == 1 || status == -101) {
                        registerComplete(true, registerUsername, registerPassword);
                        specialLogin(registerUsername, "");
                    } else {
                        ToastUtils.toastLong(mContext, jsonObject.optString("msg") + "\n username==" + registerUsername + "\n password==" + registerPassword + "\n imei==" + imei);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reports every outcome. account_is_registered stays false for statuses other than
                // 0 and when the response fails to parse.
                mLoginModel.registerUpload("quickRegister", registerUsername, account_is_registered);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Saves the credentials under the "csregister" tag, reloads that record, sets its type to "1"
     * and saves it again under "cslogin". The toast text depends on whether the API level is Q
     * (29) or higher. It ends with initAccount so the form holds the new account.
     */
    private void registerComplete(boolean isQuick, String username, String password) {
        CommonUtil.saveLoginAccount(mContext, username, password, "csregister");
        Account mLastRegisterAccount = CommonUtil.getLoginAccount(username);
        if (mLastRegisterAccount != null) {
            mLastRegisterAccount.setType("1");
            //Save Account Number
            CommonUtil.saveLoginAccount(mLastRegisterAccount, "cslogin");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ToastUtils.clientToastLong(mContext, "注册成功,由于账号无法永久保存,请尽快绑定手机号,以免账号丢失");
        } else {
            ToastUtils.clientToastLong(mContext, "注册成功,请点击'" + mContext.getString(XResourceUtil.getStringId(mContext, "sign")) + "' 按钮进入游戏");
        }

        initAccount();

    }


    /**
     * With an empty psw, the password field is replaced by AESEncryptor output computed from the
     * device id. The request always sends the password field, and loginResult reuses it.
     */
    public void specialLogin(String username, String psw) {
        /** 快速登录 */
        if (TextUtils.isEmpty(psw)) {
            password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mContext));
        }

        ParamsGenerate xParamsGenerate = new ParamsGenerate(mContext);
        xParamsGenerate.put("username", username);
        xParamsGenerate.put("password", password);
        // checkAndProcessFirstInstall runs after the credentials are added here, but before they
        // are added in login().
        MasterAPI.getInstance().checkAndProcessFirstInstall(xParamsGenerate);

        String loginParams = xParamsGenerate.getHttpParams("/login", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", loginParams);
        String url = xParamsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mContext).post(url, okHttpParams, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String result, LoginUserInfo t) {
                // Shares loginResult with login(). A network failure here is only printed, and
                // nothing is posted to mHandler.
                loginResult(result, username, password, t);
            }
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the username box and the password field to /login. Empty values stop with a prompt
     * before any request.
     */
    private void login() {
        String username = mEtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_txt_edt_account"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_txt_edt_password"));
            return;
        }

        ParamsGenerate xParamsGenerate = new ParamsGenerate(mContext);
        MasterAPI.getInstance().checkAndProcessFirstInstall(xParamsGenerate);

        xParamsGenerate.put("username", username);
        xParamsGenerate.put("password", password);

        String loginParams = xParamsGenerate.getHttpParams("/login", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", loginParams);
        String url = xParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mContext).post(url, okHttpParams, true, new OKHttpCallback<LoginUserInfo>(mContext.getString(XResourceUtil.getStringId(mContext, "sp_login_loding"))) {
            @Override
            public void onSuccess(String result, LoginUserInfo t) {
                // The password passed on here is the field's value when the response arrives.
                loginResult(result, username, password, t);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // Failures are posted as error messages with the exception text, so the handler
                // can reset the form and show the text. eventUpload("") does nothing because the
                // id is empty.
                Message message = new Message();
                message.what = error;
                message.obj = e.getMessage();
                mHandler.sendMessage(message);
                eventUpload("");
            }
        });

    }

    /**
     * Turns a /login response into either loginComplete or a handler message. eventUpRegister runs
     * first for every response.
     */
    private void loginResult(String result, String username, String password, LoginUserInfo t) {
        Message message = new Message();
        MasterAPI.getInstance().eventUpRegister(result, username);

        if (t.getStatus() == 0) {
            MasterAPI.getInstance().saveAgainRegister();
            Log.i(Constant.TAG, t.getMsg());
            String phone = t.getUser().getPhone();
            String idcard = t.getUser().getIdCard();

            // Phone and id card are saved to preferences even when a follow-up check stops the
            // login below.
            XPreferenceUtil.savePreference(mContext, "phone", phone);
            XPreferenceUtil.savePreference(mContext, "id_card", idcard);
            XPreferenceUtil.savePreference(mContext, "iscodelogin", false);//是否扫码登录

            String wsurl = t.getUser().getWssHost();
            String ws_port = t.getUser().getWssPort();
            if (!TextUtils.isEmpty(wsurl)) {
                if (wsurl.startsWith("wss://")) {
                    Constant.WEBSOCKET_URL = wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                } else {
                    Constant.WEBSOCKET_URL = "wss://" + wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                }
            }

            LoginResult data = new LoginResult();
            data.setStatus(t.getStatus());
            data.setUsername(t.getUser().getUsername());
            data.setSessionId(t.getSessionId());
            data.setToken(t.getUser().getToken());
            data.setMsg(t.getMsg());
            data.setTimestamp(t.getTimestamp());
            // Real-name status is taken to be true exactly when the response carries an id card.
            data.setRealAuth(!TextUtils.isEmpty(idcard));
            data.setCodeLogin(false);

            MasterAPI.getInstance().isRealAuth = !TextUtils.isEmpty(idcard);

            ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();

            //绑定手机验证 0未开启 1开启
            if ("1".equals(configInfo.getBindCellphone()) && TextUtils.isEmpty(phone)) {
                message.what = BIND_CELLPHONE;
                message.obj = data;
                mHandler.sendMessage(message);
                return;
            }

            //是否实名验证
            if (1 == MasterAPI.getInstance().mIsIdcardVerify && TextUtils.isEmpty(idcard)) {
                message.what = ID_VERIFY;
                message.obj = data;
                mHandler.sendMessage(message);
                return;
            }

            if (1 == MasterAPI.getInstance().mIsIdcardVerify && !TextUtils.isEmpty(idcard)) {
                message.what = ID_ADULT_VERIFY;
                message.obj = data;
                mHandler.sendMessage(message);
                return;
            }

            int adult_verify_skip = configInfo.getAdultVerifySkip();
            // Requires the login time limit to be on, adult_verify_skip other than -1, and no id
            // card. In that case the user is asked to verify before entering.
            if (1 == configInfo.getLoginTimeLimit() && adult_verify_skip != -1
                    && TextUtils.isEmpty(idcard)) {
                message.what = ID_LOGIN_VERIFY;
                message.obj = data;
                mHandler.sendMessage(message);
                return;
            }

            loginComplete(data, false);
        } else if (t.getStatus() == quick_login_error || t.getStatus() == password_error) {
            Account userAccount = CommonUtil.getLoginAccount(username);
            if (userAccount != null) {
                userAccount.setPassword("");
                CommonUtil.saveLoginAccount(userAccount);
            } else {
                userAccount = new Account();
                userAccount.setUserName(username);
                userAccount.setPassword("");
                userAccount.setStatus(1);
                CommonUtil.saveLoginAccount(getContext(), username, "", "");
            }

            message.what = t.getStatus();
            message.obj = t.getMsg();
            mHandler.sendMessage(message);
        } else if (t.getStatus() == -2) {
            message.what = error;
            message.obj = "status==-2  " + t.getMsg();
            mHandler.sendMessage(message);
        } else {
            message.what = error;
            message.obj = t.getMsg();
            mHandler.sendMessage(message);
        }
    }

    /**
     * 登录成功一些操作
     *
     * @param data
     * @param isCodeLogin 是否扫码登录
     */
    public void loginComplete(LoginResult data, boolean isCodeLogin) {
        // The local Context shadows the Activity field. The callback block runs only when a login
        // callback exists.
        Context mContext = SPLogin.this.mContext;
        if (mCallback != null) {
            String sessionId = data.getSessionId();
            String token = data.getToken();
            long timestamp = data.getTimestamp();
            data.setSessionId(sessionId);
            data.setUsername(data.getUsername());
            data.setCodeLogin(data.isRealAuth());
            //保存username
            MasterAPI.getInstance().setUserName(data.getUsername());
            // Saves the session id, token, timestamp (as text) and the whole result as Gson JSON
            // under "loginInfo" before notifying the game.
            XPreferenceUtil.savePreference(mContext, "sessionId", sessionId);
            XPreferenceUtil.savePreference(mContext, "token", token);
            XPreferenceUtil.savePreference(mContext, "timestamp", timestamp + "");
            String userInfo = new Gson().toJson(data);
            XPreferenceUtil.savePreference(mContext, "loginInfo", userInfo);
            mCallback.onSuccess(1, data);
        }
        // QR logins skip saving a local account because no password was entered.
        if (!isCodeLogin) {
            CommonUtil.saveLoginAccount(mContext, data.getUsername(), password, "cslogin");
        }
        // Dismisses after the callback.
        dismiss();
        eventUpload(data.getUsername());
    }

    /**
     * Passes the user id to AdSystem only when its channel equals AdSystem.jrtt and the id is not
     * empty.
     */
    private void eventUpload(String result) {
        if (AdSystem.channel.equals(AdSystem.jrtt) && !TextUtils.isEmpty(result)) {
            AdSystem.getInstance().setUserUniqueID(result);
        }
    }

    @Override
    protected void processLogic() {

        // Without OAuth and without any stored QQ or WeChat name, the dialog opens straight on the
        // username form, with no way back to the third-party panel.
        int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauthLoginSwitch();

        String wx_last_login_username = (String) XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
        String qq_last_login_username = (String) XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");
        Log.e(Constant.TAG, "oauth_login_switch : " + oauth_login_switch + "##" + wx_last_login_username + "##" + qq_last_login_username);
        //QQ WeChat
        if (oauth_login_switch == 0
                && TextUtils.isEmpty(wx_last_login_username)
                &&TextUtils.isEmpty(qq_last_login_username)
        ) {
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);

            showQLogin();
            mLlAuto.setVisibility(View.VISIBLE);
            usernamelogin();//模拟点击

            mImgBackTencentLogin.setVisibility(View.GONE);//隐藏home按键 要求没有QQ微信就不能返回了
            mView.setVisibility(View.GONE);
        }
        //Show the status of the other login options
        String sdkQuickLogin = (String) MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN");
        // "NONE" hides the other-login button. Changing accounts is then allowed only when the
        // obtained status is 1 and the game config sets SDK_CHANNEL to "1". Any other value labels
        // the button with that value and always allows it.
        if ("NONE".equals(sdkQuickLogin)) {
            mTvOtherLogin.setVisibility(View.GONE);
            if ((MasterAPI.getInstance().getObtainedStatus() == 1) && "1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))) {
                isCanChangeLogin = true;
            } else {
                isCanChangeLogin = false;
            }
        } else {
            mTvOtherLogin.setVisibility(View.VISIBLE);
            mTvOtherLogin.setText(sdkQuickLogin + "登陆");
            isCanChangeLogin = true;
        }
        /** login last login account */
        initAccount();
        /** Auto Login */
        mIsAutoLogin = XPreferenceUtil.getPreference(mContext, "account_auto_login", true);
        mCbAutoLogin.setChecked(mIsAutoLogin);

        /** Handler 切换到主线程 */
        mHandler = new Handler() {
            // Keeps the latest LoginResult so the ID_ADULT_VERIFY callback can complete with it
            // later. A later message overwrites it.
            LoginResult obj;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A message with `what` 1 carries a Bundle with a username and password. The
                    // password box is updated only when that username is the one currently shown.
                    case 1:
                        Bundle bundle = (Bundle) msg.obj;
                        String modifyUserName = bundle.getString("userName");
                        String modifyPassword = bundle.getString("password");
                        String curUserName = mEtUserName.getText().toString().trim();
                        if (curUserName.equals(modifyUserName)) {
                            mEtPassword.setText(modifyPassword);
                        }
                        break;
                    // Resets to the manual username form and opens AccSecurityDialog. The login is
                    // not completed from this branch.
                    case ID_VERIFY:
                        CommonUtil.showMessage(mContext, "必须实名认证，才能正常登录游戏");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        //隐藏qq_wx模块
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();//模拟点击

                        obj = (LoginResult) msg.obj;
                        AccSecurityDialog accSecurityDialog = new AccSecurityDialog(mContext, false);
                        accSecurityDialog.show();
                        break;
                    // Same reset, then BindMobileDialog. This branch does not complete the login.
                    case BIND_CELLPHONE://绑定手机验证
                        CommonUtil.showMessage(mContext, "为了您的账号安全,需要绑定手机才能进入游戏!");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        //隐藏qq_wx模块
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();//模拟点击

                        //绑定手机弹窗
                        obj = (LoginResult) msg.obj;
                        BindMobileDialog bindMobileDialog = new BindMobileDialog(mContext);
                        bindMobileDialog.show();
                        break;
                    // The login-time rule uses isLimited false, so a successful certification
                    // completes login at any age.
                    case ID_LOGIN_VERIFY:
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        //隐藏qq_wx模块
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();//模拟点击

                        obj = (LoginResult) msg.obj;
                        verifyRealAuth(mContext, obj, false, "根据国家相关规定,每日22:00至次日8:00未实名的用户不可登录游戏");
                        break;

                    // The play-time rule uses isLimited true, so certification completes login
                    // only when the reported age is 18 or over.
                    case ID_ANTI_VERIFY:
                        // 今日游戏时长已耗尽，明天将会恢复，请好好休息。剩余时间：0分钟，未认证用户请先实名认证
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        //隐藏qq_wx模块
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();//模拟点击

                        obj = (LoginResult) msg.obj;
                        verifyRealAuth(mContext, obj, true, "今日游戏时长已耗尽，明天将会恢复，请好好休息。剩余时间：0分钟，未认证用户请先实名认证");
                        break;

                    // Completes the login whenever the check calls back, whatever boolean it
                    // passes. When isCanEnterGame shows the tips instead, there is no callback and
                    // the dialog stays open.
                    case ID_ADULT_VERIFY:
                        obj = (LoginResult) msg.obj;
                        isCanEnterGame(new IAdultAnti() {
                            @Override
                            public void isCanEnterGame(boolean isCanEnterGame) {
                                loginComplete(obj, false);
                            }
                        });

                        break;
                    // Stays on the phone form if it is visible, otherwise switches to the username
                    // form, then shows the error text.
                    case error:
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        //隐藏qq_wx模块
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        if (mPhoneLoginModule.getVisibility() != View.VISIBLE) {
                            usernamelogin();//模拟点击
                        }
                        CommonUtil.showMessage(mContext, (String) msg.obj);
                        break;
                    // Clears the password and resets to the username form. The server text is
                    // shown only when it mentions a wrong username or a wrong password. Any other
                    // text is replaced by a prompt to re-enter the expired password.
                    case quick_login_error:
                        mEtPassword.setText("");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        //隐藏qq_wx模块
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();//模拟点击

                        String toastContent = (String) msg.obj;
                        if (toastContent.contains("用户名有误") || toastContent.contains("密码错误")) {
                            CommonUtil.showMessage(mContext, toastContent);
                        } else {
                            CommonUtil.showMessage(mContext, "账号信息已过期,请重新输入密码进行登陆");
                        }
                        break;
                    // Clears the password box, resets to the username form and shows the server's
                    // message as it is.
                    case password_error:
                        mEtPassword.setText("");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        //隐藏qq_wx模块
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();//模拟点击

                        CommonUtil.showMessage(mContext, (String) msg.obj);
                        break;
                    // Renders the QR code uid into a 400-pixel QR bitmap. It hides the refresh
                    // link and sets the image on the UI thread.
                    case CREATE_CODE:
                        //生成二维码并显示
                        String qrcode_uid = (String) msg.obj;

                        Bitmap bitmap = CodeUtils.createQRCode(qrcode_uid, 400);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTxtRefreshCode.setVisibility(View.GONE);
                                ivCode.setImageBitmap(bitmap);
                            }
                        });
                        break;
                    default:
                        break;
                }

                //获取验证码倒计时
                if ("verification_code".equals(msg.obj)) {
                    if (mBtSendVerificationCode.isEnabled()) {
                        mBtSendVerificationCode.setEnabled(false);
                    }

                    // Disables resending for 60 seconds. The button shows whole seconds left, for
                    // example "45s" at 45,300 ms, and the resend label returns at the end.
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long l) {
                            mBtSendVerificationCode.setText((int) (l / 1000) + "s");
                        }

                        @Override
                        public void onFinish() {
                            mBtSendVerificationCode.setEnabled(true);
                            mBtSendVerificationCode.setText(mContext.getString(XResourceUtil
                                    .getStringId(mContext, "btn_validatecode")));
                        }
                    }.start();
                }
            }
        };


        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        // Requests the game's announcement with type 3. Only data with status 1 and non-empty text
        // is shown. A failure is ignored, so the notice stays hidden.
        new MainModel().gameAnnouncement(mContext, gameId, 3, new OKHttpCallback<Notice>() {
            @Override
            public void onSuccess(String result, Notice t) {
                Notice mNotice = t;
                if (mNotice != null && mNotice.getData() != null && mNotice.getData().getStatus() == 1) {
                    notice = mNotice.getData().getNotice();
                    mNoticeData = mNotice.getData();
                    if (!TextUtils.isEmpty(notice)) {
                        // Splits on the literal "\r\n" sequence and joins the pieces with twelve
                        // spaces, a trailing gap included. For example "A\r\nB" becomes "A",
                        // twelve spaces, "B", twelve spaces, all on one scrolling line.
                        String[] oldNotice = notice.split("\\r\\n");
                        StringBuilder stringBuilder = new StringBuilder();
                        int length = oldNotice.length;
                        if (length > 0) {
                            for (String s : oldNotice) {
                                stringBuilder.append(s);
                                stringBuilder.append("            ");
                            }
                        }
                        notice = stringBuilder.toString();
                        setNotice(notice);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 未成年人登录时间提示
     */
    private void showTips() {
        // Resets to the manual username form and shows the minor login-hours notice. The login is
        // not completed, so the user stays on this dialog.
        mRlAutoLogin.setVisibility(View.GONE);
        mLlManualLogin.setVisibility(View.VISIBLE);
        //隐藏qq_wx模块
        mLlTencentLoginModule.setVisibility(View.GONE);
        mLlTitle.setVisibility(View.VISIBLE);
        showQLogin();
        mLlAuto.setVisibility(View.VISIBLE);
        usernamelogin();//模拟点击
        new AlertDialog.Builder(mContext)
                .title("提示")// 标题
                .content("未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", Gravity.CENTER)// 内容
                .positiveText("确定")// 确定按钮
                .onPositive(new AlertDialog.SingleButtonCallback() {// 点击回调
                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * 是否显示二维码登陆
     */
    private void showQLogin() {
        // A qrcode_login value of 0 hides the QR tab and its divider. Any other value shows them.
        if (MasterAPI.getInstance().qrcode_login == 0) {
            mViewline.setVisibility(View.GONE);
            mCodelogin.setVisibility(View.GONE);
        } else {
            mViewline.setVisibility(View.VISIBLE);
            mCodelogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggle the initialization account, the general account or the last locally logged account
     */
    private void initAccount() {
        // Loads the account chosen by isCanChangeLogin into the form. handleUserName runs before
        // handlePassword because setting the name clears the password box.
        try {
            if (isCanChangeLogin) {
                mAccount = CommonUtil.getLastEffectiveAccount();
            } else {
                mAccount = CommonUtil.getLastLoginAccount();
            }
            LogUtil.d(Constant.TAG, "initAccount: ");
            if (mAccount != null) {
                handleUserName();
                handlePassword();
            }
            // Syncs the field with the chosen account's stored password. Any exception in this
            // block is only logged.
            password = mAccount.getPassword();
        } catch (Exception e) {
            LogUtil.e(Constant.TAG, "Failed to initialize account: " + e.getMessage());
        }
    }

    /**
     * Fills the name and places the cursor at its end.
     */
    private void handleUserName() {
        String userName = mAccount.getUserName();
        if (mEtUserName != null) {
            mEtUserName.setText(userName);
            mEtUserName.setSelection(userName.length());
        } else {
            LogUtil.e(Constant.TAG, "mEtUserName is null");
        }
    }

    /**
     * The password watcher updates the password field from whatever text is set here.
     */
    private void handlePassword() {
        String password = mAccount.getPassword();
        if (mEtPassword != null) {
            if (TextUtils.isEmpty(password)) {
                mEtPassword.setText("");
            } else {
                mEtPassword.setText(password);
            }
        } else {
            LogUtil.e(Constant.TAG, "mEtPassword is null");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 未成年人验证
     *
     * @param context
     * @param data
     * @param isLimited
     * @param tip
     */
    private void verifyRealAuth(Context context, final LoginResult data, boolean isLimited, String tip) {
        // Offers "certify now" and, depending on config, "certify later". Later completes the
        // login at once. Certify now completes it only after certification succeeds and the age
        // rule allows it.
        MainDialog mainDialog = new MainDialog(context);
        mainDialog.setCancelIsGone(true);
        mainDialog.setTitleText("温馨提示");
        mainDialog.setTipText(tip);
        mainDialog.setConfirmText("实名认证");
        mainDialog.setOtherText("稍后认证");
        mainDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.dismiss();
                MasterAPI.getInstance().showCertification(new CertificationCallback() {
                    @Override
                    public void onResult(int action, String result) {
                        // Only action 1 is acted on. Under the limited rule, an age below 18
                        // leaves the login incomplete.
                        if (action == 1) {//登陆验证
                            int age = MasterAPI.getInstance().getAge();//注册年龄
                            if (!isLimited || age >= 18) {
                                //删除数据库
                                String username = mEtUserName.getText().toString().trim();
                                AntiAddiction antiAddiction = CommonUtil.getAntiAddiction(username);
                                if (antiAddiction != null) {
                                    CommonUtil.getDaoSession().getAntiAddictionDao().deleteInTx(antiAddiction);
                                }
                                loginComplete(data, false);
                            }
                        }
                    }
                });
            }
        });
        mainDialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginComplete(data, false);
                mainDialog.dismiss();
            }
        });
        /*
         * 0 可稍后认证 1 必须完成认证才能继续
         */
        int adult_verify_skip = MasterAPI.getInstance().getConfigInfo().getAdultVerifySkip();
        // With 0, the later button is shown. With 1, it is hidden, outside touches don't close the
        // dialog, and every key except search is consumed, so back can't dismiss it. Any other
        // value never shows the dialog.
        if (adult_verify_skip == 0) {
            mainDialog.setOtherIsGone(false);
            mainDialog.show();
        } else if (adult_verify_skip == 1) {
            mainDialog.setOtherIsGone(true);
            mainDialog.setCanceledOnTouchOutside(false);
            mainDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return false;
                    }
                    return true;
                }
            });
            mainDialog.show();
        }
    }

    /**
     * Waits for the scan confirmation over a WebSocket. A status-0 message logs the user in
     * without the bind-phone or real-name checks.
     */
    public void socketConnect(String wsk_url, String qrcode_uid) {
        WsStatusListener wsBaseStatusListener = new WsStatusListener() {

            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                Log.i(Constant.TAG, "开始连接: ");

            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        // getString throws when user_info or event is missing. The catch below
                        // prints the error and the login does not happen.
                        String user_info = jsonObject.getString("user_info");
                        String event = jsonObject.getString("event");
                        Gson gson = new Gson();
                        LoginUserInfo bean = gson.fromJson(user_info, LoginUserInfo.class);
                        String phone = bean.getUser().getPhone();
                        String idcard = bean.getUser().getIdCard();
                        XPreferenceUtil.savePreference(mContext, "phone", phone);
                        XPreferenceUtil.savePreference(mContext, "id_card", idcard);
                        // Marks the session as a QR login for later code that reads the
                        // "iscodelogin" preference.
                        XPreferenceUtil.savePreference(mContext, "iscodelogin", true);//是否扫码登录

                        String wsurl = bean.getUser().getWssHost();
                        String ws_port = bean.getUser().getWssPort();
                        if (!TextUtils.isEmpty(wsurl)) {
                            if (wsurl.startsWith("wss://")) {
                                Constant.WEBSOCKET_URL = wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                            } else {
                                Constant.WEBSOCKET_URL = "wss://" + wsurl + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                            }
                        }
                        LoginResult data = new LoginResult();
                        data.setStatus(bean.getStatus());
                        data.setUsername(bean.getUser().getUsername());
                        data.setSessionId(bean.getSessionId());
                        data.setToken(bean.getUser().getToken());
                        data.setMsg(bean.getMsg());
                        data.setTimestamp(bean.getTimestamp());
                        data.setRealAuth(!TextUtils.isEmpty(idcard));
                        // Passing true to loginComplete skips saving a local account.
                        data.setCodeLogin(true);
                        loginComplete(data, true);
                        // The socket is closed only for the "login_notify" event. Messages with
                        // any other status are ignored and the socket stays open.
                        if (event.equals("login_notify")) {
                            Log.i(Constant.TAG, "关闭连接:wbsClose 4 ");
                            OkHttp.getInstance(mContext).wbsClose();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                Log.i(Constant.TAG, "连接报错: " + t.getMessage());

            }
        };
        // wsk_url already ends with "?", so the uid becomes its only query parameter.
        String url = wsk_url + "qrcode_uid=" + qrcode_uid;
        OkHttp.getInstance(mContext).wbsConnect(mContext, url, wsBaseStatusListener);
    }

    //获取二维码
    private void createQRCode() {
        // The result arrives as type 1004 in mCustomEventCallback, which shows the code and opens
        // the socket.
        mLoginModel.getQrCode(mCustomEventCallback);

    }

    /**
     * Receives results from the login model and the register dialog, keyed by type. It is created
     * with the instance, but its cases use mHandler and the views, so those must exist before it
     * fires.
     */
    CustomEventCallback mCustomEventCallback = new CustomEventCallback() {
        @Override
        public void onResult(int type, String result) {
            LogUtil.d(Constant.TAG, "");
            switch (type) {
                // Shows the message text by posting the toast to the UI thread.
                case -1:
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.clientToastShort(mContext, result);
                        }
                    });
                    break;
                case 1000:
                    // Type 1000 only reloads the stored account into the form.
                    initAccount();
                    break;
                // Type 1001 shows the registration toast, which depends on whether the API level
                // is Q or higher, reloads the account and closes the dialog.
                case 1001:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ToastUtils.clientToastLong(mContext, "注册成功,由于账号无法永久保存,请尽快绑定手机号,以免账号丢失");
                    } else {
                        ToastUtils.clientToastLong(mContext, "注册成功,请点击'" + mContext.getString(XResourceUtil.getStringId(mContext, "sign")) + "' 按钮进入游戏");
                    }
                    initAccount();
                    dismiss();
                    break;
                case 1002:
                    dismiss();
                    break;
                case 1003: {
                    //验证码已发送 开始倒计时
                    Message message = new Message();
                    message.obj = "verification_code";
                    mHandler.sendMessage(message);
                    break;
                }
                case 1004:
                    //获取二维码成功
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String qrcode_uid = jsonObject.optString("qrcode_uid");
                        String wss_host = jsonObject.optString(SPLogin.WSS_HOST);
                        String wss_port = jsonObject.optString(SPLogin.WSS_PORT);

                        String wsk_url = "wss://" + wss_host + ":" + wss_port + "/user/qrcode_auth/socket_connect?";

                        //异步生成二维码
                        Message message = new Message();
                        message.what = CREATE_CODE;
                        message.obj = qrcode_uid;
                        mHandler.sendMessage(message);

                        //点击刷新
                        new CountDownTimer(4 * 60 * 1000, 1 * 1000) {
                            @Override
                            public void onTick(long time) {
                            }

                            @Override
                            public void onFinish() {
                                mTxtRefreshCode.setVisibility(View.VISIBLE);
                            }
                        }.start();

                        //开启WS长连接轮询登陆
                        socketConnect(wsk_url, qrcode_uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onBackPressed() {
        // Stops a pending auto-login and reports code 202 before the default back handling closes
        // the dialog.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mCallback != null) {
            mCallback.onFailure(202);
        }
        super.onBackPressed();
    }

    /**
     * 游戏防沉迷
     */
    public void isCanEnterGame(IAdultAnti iAdultAnti) {
        // Calls back true at once when adult_verify_skip is -1 or the anti-addiction report is
        // mocked. Otherwise the result depends on the certification code. For codes other than 9,
        // 10 and 11 there is no callback.
        final ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
        if (configInfo.getAdultVerifySkip() == -1 || configInfo.getAntiAddictionReportMock()) { // 跳过所有验证
            iAdultAnti.isCanEnterGame(true);
        } else {
            MasterAPI.getInstance().getCertificationInfo(new CertificationInfoCallback() {
                @Override
                public void onResult(int code, int age, String msg) {
                    switch (code) {
                        case 9:
                            iAdultAnti.isCanEnterGame(true);
                            break;
                        case 10:
                            // Default window: start "21:00", end "20:00". What counts as inside
                            // the window is decided by TimeUtils.isCurrentInTimeScope.
                            String startTime = "21:00";
                            String endTime = "20:00";
                            // With anti-addiction set to 1, non-empty config times replace the
                            // defaults. For example, start "20:00" and end "21:00" from config are
                            // used in place of the defaults. Outside the window the user may
                            // enter; inside it the tips are shown.
                            if (configInfo.getAntiAddiction() == 1) {
                                if (!TextUtils.isEmpty(configInfo.getLoginVerifyStart())) {
                                    startTime = configInfo.getLoginVerifyStart();
                                }
                                if (!TextUtils.isEmpty(configInfo.getLoginVerifyEnd())) {
                                    endTime = configInfo.getLoginVerifyEnd();
                                }
                                boolean currentTimeInRange = TimeUtils.isCurrentInTimeScope(startTime, endTime);
                                if (!currentTimeInRange) {
                                    iAdultAnti.isCanEnterGame(true);
                                } else {
                                    showTips();
                                }
                            } else {
                                int isHoliday = MasterAPI.getInstance().getIsHoliday();
                                // With the anti-addiction setting off, a holiday flag of 0 always
                                // shows the tips. Any other value applies the default window.
                                if (isHoliday == 0) {
                                    showTips();
                                } else {
                                    boolean currentTimeInRange = TimeUtils.isCurrentInTimeScope(startTime, endTime);
                                    if (!currentTimeInRange) {
                                        iAdultAnti.isCanEnterGame(true);
                                    } else {
                                        showTips();
                                    }
                                }
                            }
                            break;
                        case 11:
                            iAdultAnti.isCanEnterGame(true);
                            break;
                    }
                }
            });
        }
    }
}
