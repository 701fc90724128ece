/*
 * Runs a two-step phone rebinding: the user first proves ownership of the old number with an SMS
 * code, then enters a new number and code to bind it. The type field selects the stage. It
 * switches getPhoneCaptcha between captcha kinds 2 and 3, and the confirm button between
 * checkCaptcha and changeCellPhone. Code requests go through LoginModel callbacks into
 * getCodeResult, which starts a 60-second countdown on the code button on success. A successful
 * rebind saves a masked number, broadcasts it to the user page, logs out and closes the dialog.
 */
package com.sp.sdk.view;

import android.app.Activity;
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

import com.sp.sdk.core.MainController;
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
 * @description 修改手机号弹窗
 */

public class ChangePhoneDialog extends BaseHeadDialog {

	private ImageView mIvBack;
	private TextView mTvTitle;
	private Button mBtnBindingPhone;

	private EditText mEtPhone;
	private EditText mEtCode;
	private TextView mBtnCode;
	private TextView mTvAnswer;
	/**
	 * A new timer is created in downTime on each successful send. It is cancelled when the old
	 * number is verified, and in dismiss so that no tick touches the button later.
	 */
	private CountDownTimer countDownTimer;
	private EditText mEtPsAgain;
	private EditText mEtPassWord;
	private Context mContext;
	private LoginModel model;
	/**
	 * Holds 0 while the old number is being verified and 1 while the new one is being bound. Only
	 * a successful checkCaptcha moves it to 1, and nothing sets it back.
	 */
	private int type = 0;

	public ChangePhoneDialog(Context context) {
		super(context, true);
		this.mContext = context;
		// The context must be an Activity, since this cast throws otherwise.
		model = new LoginModel((Activity) context);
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
		mTvTitle.setText("更改绑定手机号码");
		mEtPhone.setHint("请输入原绑定手机号码");
		mBtnBindingPhone.setText("验证旧手机号码");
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

		// The ids are tested in separate ifs, but a view has one id, so at most one branch runs.
		if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
			dismiss();
		}
		if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
			String phone = mEtPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.clientToastShort(getContext(), "请输入手机号");
				return;
			}
			// The button is disabled before the request to stop repeated sends. It is enabled
			// again when the request fails, in getCodeResult on failure or when the countdown
			// finishes.
			if (mBtnCode.isEnabled()) {
				mBtnCode.setEnabled(false);
			}

			getPhoneCaptcha(phone);

		}
		if (v.getId() == XResourceUtil.getId(getContext(), "btn_binding_phone")) {
			String phone = mEtPhone.getText().toString().trim();
			String code = mEtCode.getText().toString().trim();

			if (TextUtils.isEmpty(phone)) {
				ToastUtils.clientToastShort(getContext(), "请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtils.clientToastShort(getContext(), "请输入验证码");
				return;
			}
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mEtCode.getWindowToken(), 0);
			}
			// Stage 0 only verifies the old number; stage 1 performs the actual rebind.
			if (type == 0) {
				checkCaptcha(phone, code);
			} else {
				changeCellPhone(phone, code);
			}
		}
	}

	//获取验证码
	private void getPhoneCaptcha(String phone) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The captcha kind follows the stage: 2 for the old number and 3 for the new one. Both
		// error handlers re-enable the button that onClick disabled.
		if (type == 0) {
			model.getCaptcha(2, jsonObject, new DefNativeCallback<Captcha>() {
				@Override
				public void onError(String msg) {
					mBtnCode.setEnabled(true);
					ToastUtils.toastLong(mContext, msg);
				}

				@Override
				public void onResult(String tag, Captcha data) {
					getCodeResult(data);
				}
			});
		} else {
			model.getCaptcha(3, jsonObject, new DefNativeCallback<Captcha>() {
				@Override
				public void onError(String msg) {
					mBtnCode.setEnabled(true);
					ToastUtils.toastLong(mContext, msg);
				}

				@Override
				public void onResult(String tag, Captcha data) {
					getCodeResult(data);
				}
			});
		}
	}

	/**
	 * Status 0 means the SMS was sent, and it starts the countdown. Any other status re-enables
	 * the button with its default label. It then shows a rate-limit toast when remain is positive
	 * and the server message otherwise.
	 */
	private void getCodeResult(Captcha data) {
		if (data.getStatus() == 0) {
			ToastUtils.clientToastShort(mContext, "验证码发送成功，请注意查收");
			downTime();
		} else {
			mBtnCode.setEnabled(true);
			mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
			if (data.getRemain() > 0) {
				ToastUtils.clientToastLong(mContext, "发送短信验证码频繁，请稍后再试");
			} else {
				ToastUtils.toastLong(mContext, data.getMsg());
			}
		}

	}

	private void downTime() {
		// Ticks every second for 60 seconds, so with 59000 ms left the button reads 59s; onFinish
		// restores the default label and enables the button.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mBtnCode.setText((millisUntilFinished / 1000) + "s");
			}

			@Override
			public void onFinish() {
				mBtnCode.setEnabled(true);
				mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
			}
		}.start();
	}

	//校验验证码
	private void checkCaptcha(String phone, String captcha) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		model.checkCaptcha(jsonObject, new DefNativeCallback<Response>() {
			@Override
			public void onError(String msg) {
				ToastUtils.toastLong(mContext, msg);
			}

			@Override
			public void onResult(String tag, Response data) {
				// On success the form is cleared for the new number and the running countdown is
				// stopped, so a code can be requested again at once. Then type moves to 1.
				if (data.getStatus() == 0) {
					mEtPhone.setHint("请输入新手机号码");
					mEtPhone.setText("");
					mEtCode.setText("");
					mBtnCode.setEnabled(true);
					mBtnCode.setText("获取验证码");
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
					mBtnBindingPhone.setText("绑定新手机");
					ToastUtils.clientToastLong(mContext, "验证通过");
					type = 1;
				} else {
					ToastUtils.toastLong(mContext, data.getMsg());
				}
			}
		});
	}

	//绑定手机号码
	private void changeCellPhone(String phone, String captcha) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		model.bindCellPhone(2, jsonObject, new DefNativeCallback<Response>() {
			@Override
			public void onError(String msg) {
				ToastUtils.toastLong(mContext, msg);
			}

			@Override
			public void onResult(String tag, Response data) {
				if (data.getStatus() == 0) {
					ToastUtils.clientToastLong(mContext, "换绑成功，请重新登录..");
					// Keeps the first three characters and everything from the eighth on, so
					// 12345678901 becomes 123****8901. The number must have at least seven
					// characters.
					String maskedPhone = phone.substring(0, 3) + "****"
							+ phone.substring(7);
					//存储手机号码
					XPreferenceUtil.savePreference(mContext, "phone", maskedPhone);
					//回调给用户中心
					Intent intentNative = new Intent();
					// Receivers of this action get the masked number and the bd_phone type. The
					// logout that follows matches the toast asking the user to log in again.
					intentNative.setAction("com.sp.userpage");
					intentNative.putExtra("phone", maskedPhone);
					intentNative.putExtra("type", "bd_phone");
					mContext.sendBroadcast(intentNative);
					MainController.getInstance().logout();
					dismiss();
				} else {
					ToastUtils.toastLong(mContext, data.getMsg());
				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Stops the countdown so its callbacks do not update the button after the dialog closes.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
