/*
 * Lets the player set a password after phone registration, or skip that step. Confirm sends the
 * typed text through LoginModel.resetPassword; on success it updates the saved account, marks the
 * username as having a password, and calls finishLogin with false and the password. Skip calls
 * finishLogin with true and an empty password. Every dismiss, including the ones on those two
 * paths, reports real-name status through the optional CertificationCallback, based on
 * MasterAPI.isRealAuth.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.plugin.utils.CommonUtils;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册设定密码
 */
public class SetPswDialog extends BaseDialog {

    private Context mContext;
    private EditText etSetPassword;
    private Button btnSpswComfire;
    /**
     * Captured when confirm is pressed and read again by the async success callback, so it holds
     * the text from the last confirm press.
     */
    private String password;
    private Button btnIgnore;
    private final LoginUserInfo loginUserInfo;
    private LoginModel model;
    private Button mBtnForgetPassWord;
    private ImageView mIvBack;
    private TextView mTvTitle;
    /**
     * Optional. When set, it is called on every dismiss, so it has to be attached before skip or
     * confirm is pressed.
     */
    private CertificationCallback mCertificationCallback;
    private String bd_idcard;
    private EditText mIdCard;
    private CustomEventCallback mCustomEventCallback;

    /**
     * The context must be an Activity because the LoginModel constructor call casts it. Building
     * the dialog also sets the global login state to phone login.
     */
    public SetPswDialog(Context context, LoginUserInfo loginUserInfo, CustomEventCallback customEventCallback) {
        super(context, 1.0f);
        mContext = context;
        this.loginUserInfo = loginUserInfo;
        this.model = new LoginModel((Activity) mContext);
        MasterAPI.getInstance().loginState = MasterAPI.PHONE_LOGIN;
        mCustomEventCallback = customEventCallback;
    }

    public void setCertificationCallback(CertificationCallback certificationCallback) {
        mCertificationCallback = certificationCallback;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_dialog_phone_login_setpsw");
    }

    @Override
    protected void findViewById() {
        etSetPassword = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_set_password"));
        btnSpswComfire = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_spsw_comfire"));
        btnIgnore = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_ignore"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        // The back icon is hidden, so the buttons wired in setListener are the on-screen ways out.
        mIvBack.setVisibility(View.INVISIBLE);
        mTvTitle.setText("密码设置");
    }

    @Override
    protected void setListener() {
        btnSpswComfire.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_ignore")) {
            // Dismiss runs first, so the certification result is delivered before finishLogin is
            // called.
            dismiss();
            model.finishLogin(loginUserInfo, true, "", mCustomEventCallback);
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_spsw_comfire")) {
            password = etSetPassword.getText().toString();
            // Only an empty field is rejected here, so whitespace-only text is still sent.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.clientToastShort(mContext, "请输入密码");
                return;
            }
            // Catches only exceptions raised while the request is being built and started; request
            // failures arrive later through onError.
            try {
                setPassword();
            } catch (Exception e) {
                ToastUtils.clientToastShort(mContext, "未知异常10000");
                e.printStackTrace();
            }
        }
    }

    private void setPassword() {
        JSONObject reqPassword = new JSONObject();
        try {
            reqPassword.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is just {"password": <text>}.
        model.resetPassword(reqPassword, new SPCommonCallback() {
            @Override
            public void onSuccess(String msg) {
                // Dismissing first fires the certification callback before the stored account and
                // preference are updated.
                SetPswDialog.this.dismiss();
                // A saved account is only updated when one already exists for this username; none
                // is created.
                Account account = CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
                if (account != null) {
                    account.setPassword(password == null ? "" : password);
                    account.setUserName(loginUserInfo.getUser().getUsername());
                    CommonUtil.saveLoginAccount(account);
                }
                ToastUtils.toastShort(mContext, msg);
                // 更新sp中该用户是否设置了密码的状态
                CommonUtils.savePreference(mContext, loginUserInfo.getUser().getUsername(), true);

                // Unlike skip, this passes false together with the real password.
                model.finishLogin(loginUserInfo, false, password != null ? password : "", mCustomEventCallback);
            }

            @Override
            public void onError(String msg) {
                // The dialog stays open on failure, so the user can edit the field and confirm
                // again.
                ToastUtils.toastLong(mContext, msg);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reports 1 when real-name auth is done and 404 otherwise, and does nothing when no
        // callback is set.
        if (MasterAPI.getInstance().isRealAuth) {
            if (mCertificationCallback != null) {
                mCertificationCallback.onResult(1, "实名认证成功");
            }
        } else {
            if (mCertificationCallback != null) {
                mCertificationCallback.onResult(404, "您未完成实名认证");
            }
        }
    }
}
