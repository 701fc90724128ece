/*
 * Shows a transparent popup with links for a forgotten password, a forgotten account and
 * contacting support, the last hidden on creation. The overridden hooks load the layout, look up
 * the three text views, make this window their click listener and measure the content view.
 * showUpOnCenter then reads that measured width to place the popup left of its anchor. Each click
 * opens the matching dialog, passing the stored callback only to the password dialog, then
 * dismisses the popup with its animation.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.utils.XResourceUtil;

/**
 * @description 不可登录弹窗
 */
public class CanNotLoginPopupWindow extends BasePopupWindow {
	private TextView mTvForgetAccount;
	private TextView mTvForgetPassword;
	private TextView mTvContactUs;

	private CustomEventCallback mCustomEventCallback;

	public CanNotLoginPopupWindow(Context context, int width, CustomEventCallback customEventCallback) {
		super(context, width);
		this.mCustomEventCallback = customEventCallback;
	}

	@Override
	public void loadViewLayout() {
		setContentView("sp_can_not_login_pop");
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void findViewById() {
		mTvForgetPassword = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_forget_password"));
		mTvForgetAccount = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_forget_account"));
		mTvContactUs = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_contact_us"));
		// The view still gets a listener in setListener, so its branch in onClick runs only if the
		// view is made visible again.
		mTvContactUs.setVisibility(View.GONE);
	}

	@Override
	public void setListener() {
		mTvForgetPassword.setOnClickListener(this);
		mTvForgetAccount.setOnClickListener(this);
		mTvContactUs.setOnClickListener(this);
	}

	@Override
	public void processLogic() {
		// Needs the content view set in loadViewLayout; without this measure, getMeasuredWidth in
		// showUpOnCenter would return 0 and the popup would not shift left.
		mContentView.measure(makeDropDownMeasureSpec(getWidth()),
				makeDropDownMeasureSpec(getHeight()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == XResourceUtil.getId(mContext, "tv_forget_password")) {
			ForgetPasswordDialog passWordDialog = new ForgetPasswordDialog(mContext, mCustomEventCallback);
			passWordDialog.show();
			dismissAnimation();
		} else if (v.getId() == XResourceUtil.getId(mContext, "tv_contact_us")) {
			CustomerDialog customerDialog = new CustomerDialog(mContext, false);
			customerDialog.show();
			dismissAnimation();
		} else if (v.getId() == XResourceUtil.getId(mContext, "tv_forget_account")) {
			ForgetAccountDialog forgetAccountDialog = new ForgetAccountDialog(mContext);
			forgetAccountDialog.show();
			dismissAnimation();
		}
	}

	/**
	 * @param anchor 在anchor中心向上展开
	 */
	public void showUpOnCenter(View anchor) {
		// 获取控件的位置
		int viewTop = anchor.getTop();
		// 获取控件的高
		int viewHeight = anchor.getHeight() * 3;
		// 计算弹窗的位置，设置弹窗弹出的高
		int yOffset = viewTop - viewHeight;
		// 设置 弹窗弹出的 起始位置
		int xOffset = -getContentView().getMeasuredWidth();
		// With an anchor top of 200px and height of 40px, yOffset is 200 - 120 = 80; xOffset is
		// the negated measured popup width, so a 300px-wide popup gets -300.
		PopupWindowCompat.showAsDropDown(this, anchor, xOffset, yOffset, Gravity.START);
	}

	@SuppressWarnings("ResourceType")
	private static int makeDropDownMeasureSpec(int measureSpec) {
		int mode;
		// WRAP_CONTENT lets the content size itself; any other value is treated as an exact size,
		// so 600 becomes EXACTLY 600.
		if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
			mode = View.MeasureSpec.UNSPECIFIED;
		} else {
			mode = View.MeasureSpec.EXACTLY;
		}
		return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
	}
}
