/*
 * Binds a phone number to the account in two steps: a verification code is requested for the
 * number, then the number and the code are sent together. Both requests go through one LoginModel
 * built from the MasterAPI activity, and the replies arrive in DefNativeCallback methods. The code
 * button stays disabled while a code request is pending and through a 60-second resend countdown
 * after a successful send. After a successful bind, the number is saved in masked form, announced
 * to the account page by broadcast, and the dialog closes.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Captcha;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseHeadDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机弹框
 */
public class BindMobileDialog extends BaseHeadDialog {
    private Context mContext;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPassWord;
    private EditText mEtPsAgain;
    private TextView mTvAnswer;
    private TextView mBtnCode;
    private Button mBtnBindingPhone;
    private ImageView mIvBack;
    private TextView mTvTitle;
    /**
     * Built from the MasterAPI activity rather than the dialog's context, and shared by both
     * requests.
     */
    private LoginModel model;

    public BindMobileDialog(Context context) {
        super(context, true);
        this.mContext = context;
        this.model = new LoginModel(MasterAPI.getInstance().getActivity());
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_binding_phone");
    }

    @Override
    protected void findViewById() {
        mEtPhone = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_phone"));
        mEtCode = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_code"));
        mBtnCode = (TextView) findViewById(XResourceUtil.getId(getContext(), "btn_code"));
        mBtnBindingPhone = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_binding_phone"));
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvTitle.setText("账号安全方式");
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnBindingPhone.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        // These are separate if checks rather than else-if, but a click matches at most one id, so
        // only one branch runs.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
            // Trimmed, so a number made only of spaces counts as empty.
            String phone = mEtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.clientToastShort(getContext(), "请输入手机号");
                return;
            }
            // Stays disabled until the request fails or the countdown ends, which blocks repeat
            // sends.
            if (mBtnCode.isEnabled()) {
                mBtnCode.setEnabled(false);
            }
            getCode(phone);

        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_binding_phone")) {
            final String phone = mEtPhone.getText().toString().trim();
            String code = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.clientToastShort(getContext(), "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.clientToastShort(getContext(), "请输入验证码");
                return;
            }
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null, hence the check before hiding the keyboard.
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEtCode.getWindowToken(), 0);
            }
            bindCellPhone(phone, code);
        }
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void getCode(String phone) {
        //接口接入
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.getCaptcha(1, jsonObject, new DefNativeCallback<Captcha>() {
            @Override
            public void onError(String msg) {
                mBtnCode.setEnabled(true);
                ToastUtils.toastLong(mContext, msg);
            }

            @Override
            public void onResult(String resultStr, Captcha data) {
                if (data.getStatus() == 0) {
                    ToastUtils.clientToastShort(mContext, "验证码发送成功，请注意查收");

                    // 60000 ms in 1000 ms steps: the label counts down in whole seconds, then
                    // onFinish enables the button and restores its btn_validatecode text.
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mBtnCode.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            mBtnCode.setEnabled(true);
                            mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
                        }
                    }.start();
                } else {
                    // On failure the button is enabled at once with its default text, so the user
                    // can retry without waiting.
                    mBtnCode.setEnabled(true);
                    mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
                    // A positive remain value is treated as a rate limit and shown with a fixed
                    // message instead of the server's.
                    if (data.getRemain() > 0) {
                        ToastUtils.clientToastLong(mContext, "发送短信验证码频繁，请稍后再试");
                    } else {
                        ToastUtils.toastLong(mContext, data.getMsg());
                    }
                }

            }
        });
    }

    /**
     * 绑定手机
     *
     * @param phone
     * @param captcha
     */
    private void bindCellPhone(final String phone, String captcha) {
        //接口接入
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.bindCellPhone(1, jsonObject, new DefNativeCallback<Response>() {
            @Override
            public void onError(String msg) {
                // An error only shows a toast; the dialog stays open for another try.
                ToastUtils.toastLong(mContext, msg);
            }

            @Override
            public void onResult(String resultStr, Response data) {
                if (data.getStatus() == 0) {
                    //绑定成功
                    String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
                    XPreferenceUtil.savePreference(mContext, "phone", maskedPhone);
                    //发送一个账号管理界面的广播
                    Intent intentNative = new Intent();
                    intentNative.setAction("com.sp.userpage");
                    intentNative.putExtra("phone", maskedPhone);
                    // The type bd_phone marks this broadcast as a phone update, next to the idcard
                    // type that the ID dialog sends on the same action.
                    intentNative.putExtra("type", "bd_phone");
                    mContext.sendBroadcast(intentNative);
                    BindMobileDialog.this.dismiss();
                }
                // The server message is shown on success and on failure; a failed bind leaves the
                // dialog open.
                ToastUtils.toastLong(mContext, data.getMsg());
            }
        });
    }
}
