/*
 * Lets the signed-in user change their password: on submit it checks the three entry fields and
 * sends the old and new passwords through LoginModel. processLogic reads views looked up in
 * findViewById, so it must run after that lookup. For phone logins the old-password field is
 * hidden, and it is neither checked nor sent. A reply with status 0 closes the dialog and
 * broadcasts a dismiss message to the user page.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseHeadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordDialog extends BaseHeadDialog {

    private EditText mEtOldPassword, mEtPassWord, mEtPsAgain;
    private Button mBtnModifyPassWord;
    private ImageView mIvBack;
    private TextView mTvTitle;
    /**
     * Kept because onClick casts it to Activity for LoginModel, so the dialog must be built from
     * an Activity context.
     */
    private Context mContext;



    public ModifyPasswordDialog(Context context) {
        super(context, true);
        this.mContext = context;

    }

    @Override
    protected void loadLayout() {
        setContentView("sp_modify_password");
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mBtnModifyPassWord = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_modify_password"));
        mEtPassWord = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password"));
        mEtPsAgain = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
        mEtOldPassword = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_old_password"));
        // Phone-login accounts change their password without the old one, so the field is hidden
        // here and skipped by the checks in onClick.
        if (MasterAPI.getInstance().loginState == MasterAPI.PHONE_LOGIN) {
            mEtOldPassword.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnModifyPassWord.setOnClickListener(this);

    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "txt_modifypwd")));


        String imei = XDeviceManager.getInstance().getImei(mContext);

        Account lastAccount = CommonUtil.getLoginAccount(MasterAPI.getInstance().getUserName());
        String password = "";
        if (lastAccount != null) {
            password = lastAccount.getPassword();
        }
        // Second half of the device id: a 15-character id gives substring(7), its last 8
        // characters. It is compared with the stored password to spot an account whose password
        // was taken from this device id.
        String userPassword = imei.substring(imei.length() / 2);

        // When the user name is the device id and the stored password is that half, the old
        // password is filled in silently. Hiding the field without filling it would leave it empty
        // and fail the old-password check in onClick.
        if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(password)
                && MasterAPI.getInstance().getUserName().equals(imei) && userPassword.equals(password)) {
            mEtOldPassword.setVisibility(View.GONE);
            mEtOldPassword.setText(userPassword);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_modify_password")) {
            String oldPassword = mEtOldPassword.getText().toString();
            String password = mEtPassWord.getText().toString();
            String passwordAgain = mEtPsAgain.getText().toString();

            // Checks run in order and stop at the first failure, each showing a toast: old
            // password present (non-phone logins), new password present, confirmation equal, new
            // password different from the old one.
            if (MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN && TextUtils.isEmpty(oldPassword)) {
                ToastUtils.clientToastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_old_password")));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.clientToastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_new_password")));
                return;
            }
            if (!password.equals(passwordAgain)) {
                ToastUtils.clientToastLong(mContext, "两次密码不一致");
                return;
            }
            if (MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN && oldPassword.equals(password)) {
                ToastUtils.clientToastLong(mContext, "新密码不能与旧密码相同");
                return;
            }
            // Throws ClassCastException if mContext is not an Activity.
            LoginModel model = new LoginModel((Activity) mContext);
            JSONObject reqPassword = new JSONObject();
            try {
                // Mirrors the validation above: phone logins send only "password".
                if (MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN) {
                    reqPassword.put("old_password", oldPassword);
                }
                reqPassword.put("password", password);

                model.modifyPassword(reqPassword, new DefNativeCallback<Response>() {
                    @Override
                    public void onError(String msg) {
                        ToastUtils.toastLong(mContext, msg);
                    }

                    @Override
                    public void onResult(String resultStr, Response data) {
                        // Status 0 is treated as success; only then is the dialog closed and the
                        // user page told to close through the broadcast. The server message is
                        // toasted in either case.
                        if (data.getStatus() == 0) {
                            dismiss();
                            Intent intentNative = new Intent();
                            intentNative.setAction("com.sp.userpage");
                            intentNative.putExtra("type", "dismiss");
                            mContext.sendBroadcast(intentNative);
                        }
                        ToastUtils.toastLong(mContext, data.getMsg());

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
