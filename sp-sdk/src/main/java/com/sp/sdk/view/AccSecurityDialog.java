/*
 * Collects a name and ID card number, sends them to the server through LoginModel.bdIDCard and
 * reacts to the reply. On success it saves the ID card number as a preference, broadcasts an
 * account page update, marks the shared MasterAPI instance as real-name authenticated with the
 * returned age, and closes. On failure it clears that flag and may lock the submit button for a
 * number of seconds given by the server. Every dismiss, whatever triggered it, stops any running
 * lockout timer and reports the outcome from the shared flag to the optional
 * CertificationCallback.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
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
 * 实名认证界面
 */
public class AccSecurityDialog extends BaseHeadDialog {
    private final Context mContext;
    /**
     * When false, processLogic hides the base dialog's head view.
     */
    private final boolean isShowHead;
    private EditText mName;
    private EditText mIdCard;

    private Button mBtnVerification;
    private ImageView mIvBack;
    private TextView mTvTitle;
    /**
     * Last submitted values; bdIdcard is read again in the success reply so it can be stored.
     */
    private String bdName;
    private String bdIdcard;
    private Button mBtnForgetPassWord;

    /**
     * 身份认证回调
     */
    private CertificationCallback mCertificationCallback;

    /**
     * Must be set before the dialog is dismissed, because dismiss is the only place the callback
     * is called; with none set, the result is dropped.
     */
    public void setCertificationCallback(CertificationCallback certificationCallback) {
        this.mCertificationCallback = certificationCallback;
    }

    public AccSecurityDialog(Context context, boolean isShowHead) {
        super(context, true);
        this.mContext = context;
        this.isShowHead = isShowHead;
    }

    /**
     * 填充界面
     */
    @Override
    protected void loadLayout() {
        setContentView("sp_dialog_idcard");
    }

    @Override
    protected void findViewById() {
        // Ids are looked up by resource name at run time rather than through generated R
        // constants.
        mName = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_name"));
        mIdCard = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_id_card"));
        mBtnVerification = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_identity_verification"));

        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvTitle.setText("实名认证");


    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnVerification.setOnClickListener(this);
    }

    /**
     * 不显示头部时隐藏头部布局
     */
    @Override
    protected void processLogic() {
        // Posting to a Handler on the current thread's looper defers the check until the current
        // setup call has returned; the null check leaves the head alone when the base dialog has
        // no such view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowHead && mSpInclude != null)
                    mSpInclude.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name again on each click, the same way the views were found.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_identity_verification")) {
            // Disabled first so a second tap cannot send a duplicate request; every path that ends
            // the attempt without a lockout turns it back on.
            mBtnVerification.setEnabled(false);

            bdName = mName.getText().toString();
            bdIdcard = mIdCard.getText().toString();
            // Emptiness is tested on the raw text, so a name made only of spaces passes and is
            // sent.
            if (TextUtils.isEmpty(bdName)) {
                ToastUtils.clientToastShort(mContext, "请输入您的姓名");
                mBtnVerification.setEnabled(true);
                return;
            }
            if (TextUtils.isEmpty(bdIdcard)) {
                ToastUtils.clientToastShort(mContext, "您还没输入身份证号码");
                mBtnVerification.setEnabled(true);
                return;
            }
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LoginModel model = new LoginModel((Activity) mContext);
            //接口接入
            JSONObject reqIdCard = new JSONObject();
            try {
                reqIdCard.put("bd_name", bdName);
                reqIdCard.put("bd_idcard", bdIdcard);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.bdIDCard(reqIdCard, new DefNativeCallback<Response>() {
                @Override
                public void onError(String msg) {
                    mBtnVerification.setEnabled(true);
                    ToastUtils.toastLong(mContext, msg);
                }

                @Override
                public void onResult(String resultStr, Response data) {
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        //限制还剩余时间
                        int limit_time = 0;
                        if (object.has("limit_expire_seconds")) {
                            limit_time = object.optInt("limit_expire_seconds");
                        }
                        if (data.getStatus() == 0) {
                            //绑定成功
                            XPreferenceUtil.savePreference(mContext, "id_card", bdIdcard);
                            //发送一个账号管理界面的广播
                            Intent intentNative = new Intent();
                            intentNative.setAction("com.sp.userpage");
                            intentNative.putExtra("type", "idcard");
                            mContext.sendBroadcast(intentNative);
                            // The flag lives on the shared MasterAPI singleton, so the dismiss
                            // override below and other SDK code see it.
                            MasterAPI.getInstance().isRealAuth = true;
                            //年龄
                            int age = object.optInt("age");
                            MasterAPI.getInstance().setAge(age);
                            // Dismissing here fires the success callback through the dismiss
                            // override.
                            AccSecurityDialog.this.dismiss();
                        } else {
                            MasterAPI.getInstance().isRealAuth = false;
                            if (limit_time != 0) {
                                // For example, limit_expire_seconds of 30 gives a 30000 ms timer
                                // ticking each second; the button stays disabled while its label
                                // counts down, until onFinish enables it again.
                                countDownTimer = new CountDownTimer(1000L * limit_time, 1000L) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Integer division drops the milliseconds, so the label
                                        // shows whole seconds left.
                                        mBtnVerification.setText(millisUntilFinished / 1000L + "s");
                                    }

                                    @Override
                                    public void onFinish() {
                                        mBtnVerification.setEnabled(true);
                                        // Restores the button text from the string resource named
                                        // sp_txt_btn_assign.
                                        mBtnVerification.setText(getContext().getString(
                                                XResourceUtil.getStringId(getContext(),
                                                        "sp_txt_btn_assign")));
                                    }
                                }.start();
                            } else {
                                mBtnVerification.setEnabled(true);
                            }
                        }
                        // The server message is shown for both outcomes, after any dismiss.
                        ToastUtils.toastLong(mContext, data.getMsg());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Held so dismiss can cancel a running lockout; otherwise onTick and onFinish would keep
     * updating the button of a closed dialog.
     */
    private CountDownTimer countDownTimer;
    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The outcome comes from the shared flag, not from this dialog's own request, so closing
        // with the back button reports 1 if authentication had already succeeded earlier and 404
        // otherwise.
        if (MasterAPI.getInstance().isRealAuth) {
            //实名认证成功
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
