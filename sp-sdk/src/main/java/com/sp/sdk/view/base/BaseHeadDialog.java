/*
 * Adds a shared header bar to SDK dialogs. After BaseDialog has built and sized the window,
 * onCreate registers the dialog with DialogManager, gets the FloatManager for MasterAPI's
 * activity, and wires the header views. Header buttons navigate through NavigationActivity, open
 * CustomerDialog, show a logout confirmation, or close every registered dialog. The circle,
 * message and question controls close all dialogs and broadcast a "click.action" intent that names
 * the control pressed. The dialog is removed from DialogManager when its window detaches, which
 * balances the add in onCreate.
 */
package com.sp.sdk.view.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.activity.NavigationActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.utils.DialogManager;
import com.sp.sdk.utils.ImageUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.CustomerDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.UserCenterDialog;

/**
 * description：有头部的Dialog
 */
public abstract class BaseHeadDialog extends BaseDialog implements OnClickListener {

    /**
     * The header root, found by the name "sp_include". It is hidden when isShowHead is false, but
     * its listeners are still wired.
     */
    protected View mSpInclude;
    protected Context mContext;
    /**
     * Set only in onCreate, from the orientation at creation time.
     */
    private boolean isLandscape;
    /**
     * Assigned in onCreate and used by the close button and the scan-code button, so those
     * handlers depend on onCreate having run.
     */
    private FloatManager floatManager;
    /* 判断是否显示头部视图 */
    private boolean isShowHead = true;

    public BaseHeadDialog(final Context context, boolean matchParent) {
        // Uses the default style with scale 1. mMatchParent is set after super returns, but before
        // BaseDialog.onCreate reads it.
        super(context, 1f);
        mMatchParent = matchParent;
        mContext = context;
    }

    public BaseHeadDialog(final Context context, boolean matchParent, Bundle bundle) {
        super(context, 1f);
        mMatchParent = matchParent;
        mContext = context;
        // Unboxing the Object from the bundle throws NullPointerException if the key is missing or
        // the bundle is null, and ClassCastException if the value is not a Boolean.
        isShowHead = (boolean) bundle.get("isShowHead");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onCreate, so finishAllDialog does not keep referring to
        // a detached dialog.
        DialogManager.getAppManager().removeDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs the BaseDialog hook sequence and window sizing, so the subclass layout, including
        // the header, exists before initHeadView runs.
        super.onCreate(savedInstanceState);
        // Registering here lets any header action that calls finishAllDialog close this dialog as
        // well.
        DialogManager.getAppManager().addDialog(this);
        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        /* 初始化自定义浮窗 */
        floatManager = FloatManager.getInstance(MasterAPI.getInstance().getActivity());
        initHeadView(getContext());
    }

    private void initHeadView(final Context context) {
        // Every subclass layout needs a view named sp_include, because the later lines call
        // methods on it without a null check.
        mSpInclude = this.findViewById(XResourceUtil.getId(context, "sp_include"));
        /* 隐藏所有上下文的头布局 */
        if (!isShowHead) {
            mSpInclude.setVisibility(View.GONE);
        }
        /* 取消按钮 */
        View spIvHeadHide = findViewById(XResourceUtil.getId(context, "sp_iv_head_hide"));

        spIvHeadHide.setVisibility(View.VISIBLE);
        // The close button hides the floating window, closes all registered dialogs and this one,
        // then closes the navigation through MasterAPI, in that order.
        spIvHeadHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* 隐藏浮窗 + 关闭所有窗体 + 关闭导航 */
                floatManager.dismissPopupWindow();
                DialogManager.getAppManager().finishAllDialog();
                BaseHeadDialog.this.dismiss();
                MasterAPI.getInstance().closeNavigation();
            }
        });

        TextView mTvHeadNickName = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_tv_usernick"));
        ImageView mIvHeadBox = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_iv_head_box"));
        // With no box user, the avatar and nickname keep their layout defaults. A null nickname
        // would show as the text "null" because of the string concatenation.
        if (MasterAPI.mBoxUser != null) {
            ImageUtils mImageUtils = new ImageUtils();
            mImageUtils.loadImage(MasterAPI.getInstance().navigatorActivity, mIvHeadBox, MasterAPI.mBoxUser.getUser().getAvatar());
            mTvHeadNickName.setText(MasterAPI.mBoxUser.getUser().getNickname() + "");
        }
        mSpInclude.findViewById(XResourceUtil.getId(context, "sp_btn_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick(v)) return;
                // Inside UserCenterDialog the account button does nothing, so the user center is
                // not opened on top of itself.
                if (BaseHeadDialog.this instanceof UserCenterDialog) {// 当前是在uc中,就不再次打开uc
                } else NavigationActivity.startUserCenter(v, MasterAPI.getInstance().navigatorActivity);
            }
        });

        LinearLayout mSpBtnGiftPackage = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_btn_gift_package"));
        LinearLayout mSpBtnScanCode = mSpInclude.findViewById(XResourceUtil.getId(context,
                "sp_btn_scancode"));
        LinearLayout mSpBtnCustom = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_btn_custom"));

        LinearLayout llRedPacket = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_btn_red_package"));
        mSpInclude.findViewById(XResourceUtil.getId(context, "sp_btn_privacy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XCommUtil.start2Agreement(MasterAPI.getInstance().navigatorActivity, true);
            }
        });

        mSpInclude.findViewById(XResourceUtil.getId(context, "sp_btn_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        View vRedPacketTips = mSpInclude.findViewById(XResourceUtil.getId(context, "v_red_packet_tips"));
        XPreferenceUtil.getPreference(context, "is_new_red_packe", false);
        // 红包提示暂时隐藏
        vRedPacketTips.setVisibility(View.GONE);
        // The scan-code entry is shown only when qrcode_login is non-zero and the stored
        // "iscodelogin" flag is false. Otherwise it keeps its visibility from the layout.
        boolean iscodelogin = XPreferenceUtil.getPreference(context, "iscodelogin",
                false);
        if (MasterAPI.getInstance().qrcode_login != 0 && !iscodelogin) {
            mSpBtnScanCode.setVisibility(View.VISIBLE);
        }
        // Only the value 1 shows the customer-service entry; any other value hides it. The gift
        // entry below follows the same rule with getBuoyGift.
        int buoyKefu = MasterAPI.getInstance().getConfigInfo().getBuoyKefu();
        if (buoyKefu == 1) {
            mSpBtnCustom.setVisibility(View.VISIBLE);
        } else {
            mSpBtnCustom.setVisibility(View.GONE);
        }
        if (MasterAPI.getInstance().getConfigInfo().getBuoyGift() == 1) {
            mSpBtnGiftPackage.setVisibility(View.VISIBLE);
        } else {
            mSpBtnGiftPackage.setVisibility(View.GONE);
        }
        llRedPacket.setVisibility(View.GONE);
        mSpBtnScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationActivity.toScanCode(floatManager, MasterAPI.getInstance().navigatorActivity);
            }
        });
        mSpBtnGiftPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick(v)) return;
                NavigationActivity.toGiftPack(MasterAPI.getInstance().navigatorActivity);
            }
        });
        mSpBtnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CustomerDialog check comes before the double-click check, so a tap inside
                // CustomerDialog never opens another one and never counts as a click.
                if (BaseHeadDialog.this instanceof CustomerDialog) {
                    return;
                }
                if (isFastDoubleClick(v)) return;
                CustomerDialog dialog = new CustomerDialog(context, true);
                dialog.show();

            }
        });

        // Each circle, message and question view is looked up in the dialog content first, then
        // under the header root when that returns null.
        RelativeLayout mSpRlCircle = findViewById(XResourceUtil.getId(context, "sp_rl_circle"));
        LinearLayout mSpLlCircle = findViewById(XResourceUtil.getId(context, "sp_ll_circle"));
        if (mSpRlCircle == null) {
            mSpRlCircle = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_rl_circle"));
        }
        if (mSpLlCircle == null) {
            mSpLlCircle = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_ll_circle"));
        }
        RelativeLayout mSpRlMsg = findViewById(XResourceUtil.getId(context, "sp_rl_msg"));
        LinearLayout mSpLlMsg = findViewById(XResourceUtil.getId(context, "sp_ll_msg"));
        if (mSpRlMsg == null) {
            mSpRlMsg = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_rl_msg"));
        }
        if (mSpLlMsg == null) {
            mSpLlMsg = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_ll_msg"));
        }

        RelativeLayout mSpRlQuestion = findViewById(XResourceUtil.getId(context, "sp_rl_question"));
        if (mSpRlQuestion == null) {
            mSpRlQuestion = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_rl_question"));
        }
        ImageButton mSpTvCircleMark = findViewById(XResourceUtil.getId(context, "sp_tv_circle_mark"));
        if (mSpTvCircleMark == null) {
            mSpTvCircleMark = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_tv_circle_mark"));
        }
        ImageButton mSpTvQuestionMark = findViewById(XResourceUtil.getId(context, "sp_tv_question_mark"));
        if (mSpTvQuestionMark == null) {
            mSpTvQuestionMark = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_tv_question_mark"));
        }
        ImageButton mSpTvMsgMark = findViewById(XResourceUtil.getId(context, "sp_tv_msg_mark"));
        if (mSpTvMsgMark == null) {
            mSpTvMsgMark = mSpInclude.findViewById(XResourceUtil.getId(context, "sp_tv_msg_mark"));
        }
        // The mark buttons are used without a null check once their container is found, so a
        // layout with the container must also contain the mark. The circle mark is selected when
        // isMsgCircle is false; the message and question marks are selected when it is true.
        if (mSpRlCircle != null) {
            mSpRlCircle.setOnClickListener(new CircleClick());
            mSpTvCircleMark.setSelected(!MasterAPI.getInstance().isMsgCircle);
            mSpTvCircleMark.setOnClickListener(new CircleClick());
        }
        if (mSpRlMsg != null) {
            mSpRlMsg.setOnClickListener(new MsgClick());
            mSpTvMsgMark.setSelected(MasterAPI.getInstance().isMsgCircle);
            mSpTvMsgMark.setOnClickListener(new MsgClick());
        }
        if (mSpRlQuestion != null) {
            mSpRlQuestion.setOnClickListener(new QuestionClick());
            mSpTvQuestionMark.setSelected(MasterAPI.getInstance().isMsgCircle);
            mSpTvQuestionMark.setOnClickListener(new QuestionClick());
        }
        // Without both circle and message rows, the method returns early. The isShowSpBox rule
        // below is then skipped, and the nickname keeps its current visibility.
        if (mSpLlCircle == null || mSpLlMsg == null) {
            return;
        }
        if (MasterAPI.getInstance().getConfigInfo().isShowSpBox()) {
            mSpLlCircle.setVisibility(View.VISIBLE);
            mSpLlMsg.setVisibility(View.VISIBLE);
            mTvHeadNickName.setVisibility(View.VISIBLE);

        } else {
            mSpLlCircle.setVisibility(View.GONE);
            mSpLlMsg.setVisibility(View.GONE);
            mTvHeadNickName.setVisibility(View.GONE);
        }

    }

    /**
     * 打开弹出框
     */
    private void showLogoutDialog() {
        // Confirming closes all registered dialogs, logs out through MainController, and then
        // dismisses the alert and this dialog. Cancelling only dismisses the alert.
        new AlertDialog.Builder(mContext)
                .cancelable(true)
                .title("提示")
                .negativeText("取消")
                .positiveText("确定")
                .content("你确定要退出当前账号吗")
                .onPositive(new AlertDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        DialogManager.getAppManager().finishAllDialog();
                        MainController.getInstance().logout();
                        dialog.dismiss();
                        BaseHeadDialog.this.dismiss();

                    }
                })
                .onNegative(new AlertDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The three listener classes differ only in the click type they pass to sendMsg.
     */
    private class CircleClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendMsg("circleClick");
        }
    }

    private class MsgClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendMsg("msgClick");
        }
    }

    private class QuestionClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendMsg("questionClick");
        }
    }

    /**
     * Closes every registered dialog before it broadcasts, so the receiver of "click.action" acts
     * with no SDK dialog open. The receiver reads the click type from the "data" extra.
     */
    private void sendMsg(String clickType) {
        DialogManager.getAppManager().finishAllDialog();
        Intent intent = new Intent("click.action");
        intent.putExtra("data", clickType);
        getContext().sendBroadcast(intent);
    }

    /**
     * Delegates to ButtonUtil keyed by the view id, so ButtonUtil alone decides whether repeated
     * taps on the same control are ignored.
     */
    public boolean isFastDoubleClick(View v) {
        return ButtonUtil.isFastDoubleClick(v.getId());
    }

}
