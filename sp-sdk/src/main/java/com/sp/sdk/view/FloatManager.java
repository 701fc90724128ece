package com.sp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.NavigationActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferenceManager;
import com.sp.sdk.view.scan.CustomActivity;

/**
 * Owner of the float ball: keeps one FloatLayout in the activity's WindowManager and, on a tap of
 * the ball, shows the menu popup beside it (account, gift, customer service).
 */
public class FloatManager {
    private static FloatManager sInstance;
    private Activity mActivity;
    private WindowManager mWindowManager;
    private FloatLayout mFloatLayout;
    private PopupWindow mPopupWindow;
    /** The ball is in the window. */
    public boolean isShow;
    /** A scan was asked for while the camera permission was missing (see codeLogin). */
    public boolean isCodeLogin;

    private FloatManager(Activity activity) {
        updateWindowManager(activity);
    }

    public static synchronized FloatManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new FloatManager(activity);
        }
        return sInstance;
    }

    /** Moves the ball to the given activity's window from now on. */
    public void updateWindowManager(Activity activity) {
        removeView();
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
    }

    /** Shows the ball at the position FloatLayout restores; nothing if it is shown already. */
    public void createView() {
        if (mFloatLayout == null) {
            add(new WindowManager.LayoutParams(), false, 0, 0);
        }
    }

    /** Shows the ball at x, y; the side (right) is read back by FloatLayout from its preferences. */
    public void createView(int x, int y, boolean right) {
        if (mFloatLayout == null) {
            add(new WindowManager.LayoutParams(), true, x, y);
        }
    }

    private void add(WindowManager.LayoutParams params, boolean at, int x, int y) {
        mFloatLayout = new FloatLayout(mActivity, params, mWindowManager);
        if (at) {
            params.x = x;
            params.y = y;
        }
        mFloatLayout.setNoDuplicateClickListener(new NoDuplicateClickListener() {
            @Override
            protected void onNoDuplicateClick(View v) {
                showPopupWindow();
            }
        });
        mWindowManager.addView(mFloatLayout, params);
        isShow = true;
    }

    public void removeView() {
        if (mFloatLayout != null) {
            mFloatLayout.cancelTimerCount();
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
        isShow = false;
    }

    /** Removes the ball and its menu and forgets the activity (logout, exit). */
    public void clean() {
        dismissPopupWindow();
        removeView();
        sInstance = null;
    }

    private void showPopupWindow() {
        if (getFloatIsShowing()) {
            dismissPopupWindow();
            return;
        }
        ConfigInfo config = MasterAPI.getInstance().getConfigInfo();
        LinearLayout menu = new LinearLayout(mActivity);
        menu.setBackgroundColor(Color.parseColor("#CC000000"));
        addItem(menu, "账号", 0);
        if (config.getBuoyGift() == 1) {
            addItem(menu, "礼包", 1);
        }
        if (config.getBuoyKefu() == 1) {
            addItem(menu, "客服", 2);
        }
        mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // Beside the ball, on the side facing the screen.
        View anchor = mFloatLayout.getView();
        menu.measure(0, 0);
        int xOff = new PreferenceManager(mActivity).isDisplayRight() ? -menu.getMeasuredWidth() : anchor.getWidth();
        mPopupWindow.showAsDropDown(anchor, xOff, -anchor.getHeight());
    }

    private void addItem(LinearLayout menu, String text, final int which) {
        TextView item = new TextView(mActivity);
        int pad = CommonUtil.getDip(mActivity, 10);
        item.setPadding(pad, pad, pad, pad);
        item.setTextColor(Color.WHITE);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (which == 0) {
                    onFloatAccountClick();
                } else if (which == 1) {
                    onFloatPackageClick();
                } else {
                    onFloatServiceClick();
                }
            }
        });
        menu.addView(item);
    }

    /** User centre: the float-menu screen, whose header leads to the account dialogs. */
    public void onFloatAccountClick() {
        dismissPopupWindow();
        mActivity.startActivity(new Intent(mActivity, NavigationActivity.class));
    }

    public void onFloatPackageClick() {
        dismissPopupWindow();
        NavigationActivity.toGiftPack(mActivity);
    }

    public void onFloatServiceClick() {
        dismissPopupWindow();
        new CustomerDialog(mActivity, false).show();
    }

    /** Called once the camera permission is granted: opens the scanner a scan was waiting for. */
    public void codeLogin() {
        if (isCodeLogin) {
            isCodeLogin = false;
            mActivity.startActivity(new Intent(mActivity, CustomActivity.class));
        }
    }

    public void dismissPopupWindow() {
        if (getFloatIsShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean getFloatIsShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }
}
