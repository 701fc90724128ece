/*
 * Account center panel. It shows the username, bound phone, real-name status and app and SDK
 * versions, and offers entries for wallet, password change, privacy agreement, phone binding,
 * identity verification, logout and close. Its starting state comes from the phone and id_card
 * preferences and from MasterAPI flags. Between onStart and onStop a broadcast receiver for
 * "com.sp.userpage" lets other screens mark ID as verified, show a newly bound phone, or close
 * this panel. The two version labels act as hidden double-tap triggers for a helper dialog and a
 * test dialog.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.aotutest.dialog.AoTuTestDialog;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.DialogManager;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseHeadDialog;

/**
 * 账号中心页
 */
public class UserCenterDialog extends BaseHeadDialog {

    public static final String mPhoneAction = "action_phone_callback_result";
    protected Context mContext;
    private ImageView imageViewUserClose;
    private RelativeLayout mRelativeLayoutChangePassword;//修改密码
    private RelativeLayout mRelativeLayoutIdentityVerification;//身份验证
    private RelativeLayout mRelativeLayoutSafeSetting;//安全设置
    private RelativeLayout mSpRlPrivacy;//隐私协议
    /**
     * 安全设置里面手机号
     */
    private TextView mTextViewPhone;
    private TextView mTextViewUserName;
    private TextView mTvIdCard;//用户中心页面实名认证文本框
    private HelperLogDialog mHelperDialog;
    private TextView mTextViewExit;
    private TextView mTvAppVersion;
    private TextView mTvSdkVersion;
    /**
     * Shared by both version labels, so a tap on one and then the other within a second also
     * counts as a double tap.
     */
    private long mLastTime = 0;
    private SelfHelperDialog mSelfHelperDialog;
    /**
     * Read once in findViewById. The safe-setting click picks between the change-phone and
     * bind-phone dialogs from this snapshot.
     */
    private String phone;
    private AoTuTestDialog autoTestDialog;
    // 抵用券信息
    private RelativeLayout mSpRlWallet;
    private UserPageReceiver userPageReceiver;

    public UserCenterDialog(Context context) {
        super(context, true);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The username is read from MasterAPI once, when the dialog is created, and is not
        // refreshed afterwards.
        mTextViewUserName.setText(MasterAPI.getInstance().getUserName());
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_user_center");
        // The back key closes the panel, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        mRelativeLayoutChangePassword = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_change_password"));
        mSpRlPrivacy = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "sp_rl_privacy"));
        mSpRlWallet = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "sp_rl_wallet"));
        mRelativeLayoutSafeSetting = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_user_safe_setting"));
        mRelativeLayoutIdentityVerification = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_identity_verification"));
        mTextViewExit = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_exit"));
        mTextViewPhone = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_user_safe_setting_next"));
        mTextViewUserName = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_username"));
        mTvIdCard = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_rl_identity_verification_next"));
        mTvAppVersion = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_app_version"));
        mTvSdkVersion = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_sdk_version"));
        imageViewUserClose = (ImageView) findViewById(XResourceUtil.getId(mContext, "img_user_close"));

        // Both reads default to an empty string, so the casts get a String and "empty" means not
        // bound or not verified.
        phone = (String) XPreferenceUtil.getPreference(mContext, "phone", "");
        String idcard = (String) XPreferenceUtil.getPreference(mContext, "id_card", "");

        if (!TextUtils.isEmpty(phone)) {
            mTextViewPhone.setText(phone);
        }
        if (!TextUtils.isEmpty(idcard)) {
            // Disabling the row stops its click listener from firing, so a verified user can't
            // open the verification dialog again.
            mTvIdCard.setText("已认证");
            if (mRelativeLayoutIdentityVerification.isEnabled())
                mRelativeLayoutIdentityVerification.setEnabled(false);
        }
        // 隐私协议显示判断
        if (MasterAPI.getInstance().getConfigInfo().getBuoy_privacy_protocol() == 0) {
            mSpRlPrivacy.setVisibility(View.GONE);
        }
        // 钱包显示判断
        if (!MasterAPI.getInstance().isHasVoucher) {
            mSpRlWallet.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {

        mSpRlWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at tap time, so it uses the session id current at that moment.
                String walletUrl = Constant.BASE_URL + "/user/voucher/index?session_id=" + Constant.sessionId;
                XCommUtil.startWebViewActivity(mContext, "钱包", walletUrl, SPWebviewActivity.class);
            }
        });

        mRelativeLayoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on every tap; none is cached.
                ModifyPasswordDialog modifyPasswordDialog = new ModifyPasswordDialog(mContext);
                modifyPasswordDialog.show();
            }
        });

        mSpRlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XCommUtil.start2Agreement(mContext, true);
            }
        });

        mRelativeLayoutSafeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phone)) {
                    // Both phone dialogs are built on MasterAPI's navigatorActivity rather than
                    // this dialog's context.
                    ChangePhoneDialog changePhoneDialog = new ChangePhoneDialog(MasterAPI.getInstance().navigatorActivity);
                    changePhoneDialog.show();
                } else {
                    BindMobileDialog bindMobileDialog = new BindMobileDialog(MasterAPI.getInstance().navigatorActivity);
                    bindMobileDialog.show();
                }
            }
        });

        mRelativeLayoutIdentityVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccSecurityDialog accSecurityDialog = new AccSecurityDialog(mContext, true);
                accSecurityDialog.show();
            }
        });

        mTextViewExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first and only then closes the panel.
                MainController.getInstance().logout();
                UserCenterDialog.this.dismiss();
            }
        });

        imageViewUserClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this panel and then asks DialogManager to finish every tracked dialog.
                UserCenterDialog.this.dismiss();
                DialogManager.getAppManager().finishAllDialog();
            }
        });


        mTvSdkVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps at 5000 ms and 5600 ms differ by 600, which is under 1000, so the
                // helper opens. mLastTime updates on every tap, so a third tap at 6300 ms counts
                // again; the isShowing check keeps the dialog from opening twice.
                if (System.currentTimeMillis() - mLastTime < 1000) {
                    if (mSelfHelperDialog == null) {
                        mSelfHelperDialog = new SelfHelperDialog(mContext);
                    }
                    if (!mSelfHelperDialog.isShowing()) {
                        mSelfHelperDialog.show();
                    }
                }
                mLastTime = System.currentTimeMillis();
            }
        });


        mTvAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - mLastTime < 1000) {
                    if (autoTestDialog == null) {
                        // Created lazily and reused; the context must be an Activity for this
                        // cast.
                        autoTestDialog = new AoTuTestDialog((Activity) mContext);
                    }
                    if (!autoTestDialog.isShowing()) {
                        autoTestDialog.show();
                    }
                }
                mLastTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    protected void processLogic() {
        mTvAppVersion.setText("APP版本号: " + XDeviceManager.getVersionName(mContext));
        // The SDK version comes from the base config map under the "SDK_VERSION" key.
        mTvSdkVersion.setText("SDK版本号: " + MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
    }

    /**
     * Left empty because each view has its own anonymous listener in setListener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver lives only while the dialog is started, so broadcasts sent while it is
        // stopped are missed.
        registerBindPhoneReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBindPhoneReceiver();
    }

    /**
     * 注册账号中心页广播接收器
     */
    private void registerBindPhoneReceiver() {
        // The null check prevents registering twice. Unregistering resets the field, so the next
        // onStart registers again.
        if (userPageReceiver == null) {
            userPageReceiver = new UserPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.userpage");
            CommonUtil.registerReceiver(getContext(), userPageReceiver, filter);
        }
    }

    /**
     * 移除账号中心页广播接收器
     */
    private void unRegisterBindPhoneReceiver() {
        if (userPageReceiver != null) {
            getContext().unregisterReceiver(userPageReceiver);
            userPageReceiver = null;
        }
    }


    public class UserPageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts on this action are handled; the "type" extra selects the branch.
            if (intent != null && intent.getAction().equals("com.sp.userpage")) {
                String type = intent.getStringExtra("type");
                if ("idcard".equals(type)) {
                    // Applies the same verified state and disabled row that findViewById sets from
                    // a stored ID card.
                    mTvIdCard.setText("已认证");
                    if (mRelativeLayoutIdentityVerification.isEnabled())
                        mRelativeLayoutIdentityVerification.setEnabled(false);
                } else if ("bd_phone".equals(type)) {
                    // The phone number from the extra only updates the label, and the safe-setting
                    // row is then disabled.
                    String phone = intent.getStringExtra("phone");
                    mTextViewPhone.setText(phone);

                    if (mRelativeLayoutSafeSetting.isEnabled())
                        mRelativeLayoutSafeSetting.setEnabled(false);

                } else if ("dismiss".equals(type)) {
                    // Lets another screen close this panel by sending type "dismiss".
                    UserCenterDialog.this.dismiss();
                }
            }
        }
    }
}
