/*
 * Resets a password in three server steps, each sent through LoginModel as JSON with a "step"
 * field. Step 0 checks the username together with the answer typed for an image captcha. If it
 * passes, step 1 asks the server to send a verification code and starts a 60-second countdown on
 * the code button. Step 2 sends the username, code and new password. The captcha image is fetched
 * over HTTP and handed to the views through mHandler, so processLogic must create the handler
 * before the first getImage call.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.Call;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.Response;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialog {

    private TextView mTvTitle;
    private TextView mTvContactService;
    private TextView mBtnCode;
    private ImageView mIvBack;
    private EditText mEtUserName;
    private EditText mEtAnswer;
    private EditText mEtCode;
    private EditText mEtPassWord;
    private EditText mEtPsAgain;
    private Button mBtnForgetPassWord;
    private Context mContext;
    /**
     * The captcha answer from the last press of the code button; only step 0 sends it.
     */
    private String captcha;
    /**
     * Written by both the code button and the reset button and read by getCode and by the success
     * branch of step 2, so it holds whatever the field contained at the last press.
     */
    private String username;
    private LoginModel model;
    private Handler mHandler;
    private ImageView mImAnswer;
    private TextView mTvAnswer;
    /**
     * SUCCESS and FAIL are the only message codes mHandler reacts to; any other code falls through
     * the switch and does nothing.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    private CustomEventCallback mCustomEventCallback;

    public ForgetPasswordDialog(Context context, CustomEventCallback callback) {
        super(context, true);
        mContext = context;
        // The cast means the dialog must be created with an Activity; any other Context throws
        // ClassCastException here.
        model = new LoginModel((Activity) context);
        mCustomEventCallback = callback;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_forget_password");
    }

    @Override
    protected void findViewById() {
        this.mEtUserName = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_account"));
        this.mEtAnswer = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_answer"));
        this.mEtCode = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_code"));
        this.mEtPassWord = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password"));
        this.mEtPsAgain = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
        this.mImAnswer = (ImageView) findViewById(XResourceUtil.getId(getContext(), "img_answer"));
        this.mTvAnswer = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_answer"));
        this.mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        this.mTvContactService = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
        this.mBtnCode = (TextView) findViewById(XResourceUtil.getId(getContext(), "btn_code"));
        this.mBtnForgetPassWord = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_forget_password"));
        this.mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_forget_password")));
    }

    @Override
    protected void setListener() {
        mImAnswer.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnForgetPassWord.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvAnswer.setOnClickListener(this);
        mImAnswer.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // A Handler built with no arguments binds to the Looper of the thread that creates it, so
        // the image views are changed on that thread wherever the HTTP callbacks run.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case SUCCESS:
                        // A SUCCESS message carries the raw response body in obj; decodeByteArray
                        // returns null for bytes that are not a decodable image, and the image
                        // view is made visible either way.
                        byte[] picture = (byte[])msg.obj; //直接获取图片数据
                        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length); //根据数据设置

                        mImAnswer.setImageBitmap(bitmap);
                        mImAnswer.setVisibility(View.VISIBLE);
                        mTvAnswer.setVisibility(View.GONE);
                        break;
                    // On failure the text view replaces the image; that text view is clickable and
                    // triggers a reload.
                    case FAIL:
                        mTvAnswer.setVisibility(View.VISIBLE);
                        mImAnswer.setVisibility(View.GONE);
                        break;
                }
            }
        };
        // The first captcha is requested as soon as the handler exists.
        getImage();
    }

    private void getImage() {
        // Called again after each rejection in steps 0 and 1 and on a tap on the image or the
        // text, so every retry works with a new captcha.
        OkHttp.getInstance(mContext).get(Constant.BASE_URL + Constant.IMG_CODE_URL, new com.sp.sdk.http.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // obtainMessage returns a pooled Message already targeted at mHandler.
                Message message = mHandler.obtainMessage();
                message.what = FAIL;
                mHandler.sendMessage(message);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {

                    try {
                        byte[] bytes = response.body().bytes();
                        Message message = mHandler.obtainMessage();
                        message.obj = bytes;
                        message.what = SUCCESS;
                        mHandler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If reading the body throws, the error view is shown just as for a
                        // network failure.
                        mHandler.sendEmptyMessage(FAIL);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {//验证码
            username = mEtUserName.getText().toString();
            captcha = mEtAnswer.getText().toString();
            // Both fields must be filled before step 0 is sent; the checks run in order, so only
            // the first empty field is reported.
            if (TextUtils.isEmpty(username)) {
                ToastUtils.clientToastShort(mContext, "请输入您的账号");
                return;
            }
            if (TextUtils.isEmpty(captcha)) {
                ToastUtils.clientToastShort(mContext, "您还没输入图片中的答案");
                return;
            }
            JSONObject reqPassword = new JSONObject();
            try {
                reqPassword.put("captcha",captcha);
                reqPassword.put("username",username);
                // Step 0 sends the captcha answer with the username; no verification code is
                // requested yet.
                reqPassword.put("step","0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.getCode2(reqPassword, new DefNativeCallback<com.sp.sdk.entity.Response>() {
                @Override
                public void onError(String msg) {
                    ToastUtils.toastLong(mContext, msg);
                }

                @Override
                public void onResult(String resultStr, com.sp.sdk.entity.Response data) {
                    // Status 0 moves straight on to step 1. Any other status loads a new captcha
                    // and shows the server's message.
                    if (data.getStatus() == 0) {
                        getCode();
                    } else {
                        getImage();
                        ToastUtils.toastLong(mContext, data.getMsg());
                    }
                }
            });
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_forget_password")) {//修改按钮
            String code = mEtCode.getText().toString();
            String password = mEtPassWord.getText().toString();
            String passwordAgain = mEtPsAgain.getText().toString();
            username = mEtUserName.getText().toString();
            // The checks run in order: username, then code, then an exact equals match of the two
            // password fields, which is case- and whitespace-sensitive.
            if (TextUtils.isEmpty(username)) {
                ToastUtils.clientToastShort(mContext, "请输入您的账号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.clientToastShort(mContext, "请输入验证码");
                return;
            }
            if (!password.equals(passwordAgain)) {
                ToastUtils.clientToastLong(mContext, "两次密码不一致");
                return;
            }
            JSONObject reqPassword = new JSONObject();
            try {
                reqPassword.put("username",username);
                // Step 2 carries the received code and the new password, and a ParamsGenerate
                // built from the context is passed along with the request.
                reqPassword.put("step","2");
                reqPassword.put("code",code);
                reqPassword.put("password",password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.getPassword(reqPassword, new ParamsGenerate(mContext), new DefNativeCallback<com.sp.sdk.entity.Response>() {
                @Override
                public void onError(String msg) {
                    ToastUtils.toastLong(mContext, msg);
                }

                @Override
                public void onResult(String resultStr, com.sp.sdk.entity.Response data) {
                    // On status 0, the locally saved account for this username has its stored
                    // password cleared and is saved again. The caller then gets code 1000, and the
                    // dialog closes. The callback fires only when such a saved account exists.
                    if (data.getStatus() == 0) {
                        ToastUtils.clientToastShort(mContext, "密码修改成功");
                        Account account = CommonUtil.getLoginAccount(username);
                        if(null != account) {
                            account.setPassword("");
                            CommonUtil.saveLoginAccount(account);
                            mCustomEventCallback.onResult(1000, "重置密码");
                        }
                        dismiss();
                    }
                    // Runs for every status, so the server message also appears after a successful
                    // reset.
                    ToastUtils.toastLong(mContext, data.getMsg());
                }
            });
        } else if (v.getId() == XResourceUtil.getId(getContext(), "img_answer")) {
            getImage();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "tv_answer")) {
            getImage();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "tv_contact_service")) {
            // The support dialog opens over this one without dismissing it.
            CustomerDialog customerDialog = new CustomerDialog(mContext, false);
            customerDialog.show();
        }
    }

    private void getCode() {
        // The button stays disabled through step 1 and the countdown. It is enabled again when the
        // countdown finishes, when the request fails or when the server rejects step 1.
        if (mBtnCode.isEnabled()) {
            mBtnCode.setEnabled(false);
        }
        JSONObject reqPassword = new JSONObject();
        try {
            reqPassword.put("username",username);
            // Step 1 sends only the username stored by the step-0 press; on status 0 the toast
            // tells the user that the code was sent.
            reqPassword.put("step","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.getCode2(reqPassword, new DefNativeCallback<com.sp.sdk.entity.Response>() {
                    @Override
                    public void onError(String msg) {
                        mBtnCode.setEnabled(true);
                        ToastUtils.toastLong(mContext, msg);
                    }

                    @Override
                    public void onResult(String resultStr, com.sp.sdk.entity.Response data) {
                        if (data.getStatus() == 0) {
                            ToastUtils.clientToastShort(mContext, "验证码发送成功，请注意查收");
                            // Runs 60 000 ms with a 1000 ms interval; onTick shows whole seconds
                            // left by integer division, so 42 750 ms remaining displays "42s".
                            new CountDownTimer(60 * 1000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    mBtnCode.setText(millisUntilFinished / 1000 + "s");
                                }

                                public void onFinish() {
                                    mBtnCode.setEnabled(true);
                                    // Restores the button's normal label from the btn_validatecode
                                    // string resource.
                                    mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
                                }

                            }.start();
                        } else {
                            // A rejected step 1 loads a new captcha and re-enables the button, so
                            // the user starts again from step 0 with a fresh answer.
                            getImage();
                            mBtnCode.setEnabled(true);
                            ToastUtils.toastLong(mContext, data.getMsg());
                        }
                    }
                });
    }

}
