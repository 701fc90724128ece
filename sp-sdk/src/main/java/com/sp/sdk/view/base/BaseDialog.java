/*
 * Base class for SDK dialogs that builds the content through a fixed sequence of subclass hooks
 * and then sizes the window from the screen. onCreate drops the title and calls loadLayout,
 * findViewById, setListener and processLogic in that order, so a subclass must set its content
 * before it looks up views. It then sizes the window either to the full screen metrics or by
 * orientation, using size thresholds scaled by mScale. Resource names are turned into ids at
 * runtime through XResourceUtil, both for the dialog style and for the string overloads of
 * setContentView and findViewById.
 */
package com.sp.sdk.view.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

/**
 * all dialog base class
 *
 */
public abstract class BaseDialog extends Dialog implements OnClickListener {

    /**
     * Multiplies the dip sizes and the height ratio in onCreate. The boolean constructor leaves it
     * at 0, which its full-screen branch does not read.
     */
    protected float mScale;
    protected boolean mMatchParent;
    protected int gravity_direction = Gravity.CENTER;

    public BaseDialog(Context context, float scale) {

        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        mScale = scale;
    }

    public BaseDialog(Context context, float scale, int direction) {

        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        mScale = scale;
        gravity_direction = direction;
    }

    public BaseDialog(Context context, float scale, String style) {
        // The style string must hold a numeric resource id, because Integer.parseInt throws
        // NumberFormatException on any other text.
        super(context, Integer.parseInt(style));
        mScale = scale;
    }

    public BaseDialog(Context context, boolean matchParent) {
        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        mMatchParent = matchParent;
    }

    /**
     * 得到一个按钮、视图的联系
     */
    protected abstract void setListener();

    /**
     * 为所要的控件进行处理，获取事务
     */
    protected abstract void processLogic();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request must come before super.onCreate and initView, because Android
        // rejects window feature requests once content has been added.
        super.onCreate(savedInstanceState);
        // The layout is loaded and wired before the window attributes are changed below.
        initView();
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (mMatchParent) {
            lp.width = CommonUtil.getWidthMetrics(getContext());
            lp.height = CommonUtil.getHeightMetrics(getContext());
        } else {
            // Portrait fixes the width first and derives the height from it. For example, a screen
            // width of 1080 reaches the first branch and gives 420 dip converted to pixels; with
            // mScale 1, a 420 px width gives a height of about 448 px.
            if (CommonUtil.getScreenDirection(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int width = CommonUtil.getScreenWidth(getContext());
                if (width >= 720) {
                    lp.width = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (width >= 480) {
                    lp.width = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    // Uses integer arithmetic, so a width metric of 400 gives 400 * 9 / 10 = 360.
                    lp.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 10;
                }
                lp.height = (int) ((lp.width) * 1.0666667f * mScale);
            } else {
                // Landscape fixes the height by the same thresholds, or falls back to 88% of the
                // height metric times mScale on small screens.
                int height = CommonUtil.getScreenHeight(getContext());
                if (height >= 720) {

                    lp.height = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (height >= 480) {
                    lp.height = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    lp.height = (int) (CommonUtil.getHeightMetrics(getContext()) * 0.88f
                            * mScale);

                }

                // Multiplies before dividing in integers, so a width metric of 1920 gives 960,
                // half the screen, whatever mScale is.
                lp.width = CommonUtil.getWidthMetrics(getContext()) * 8 / 16;

            }

        }
        lp.gravity = gravity_direction;
        window.setAttributes(lp);
        // Touches outside the window do not cancel the dialog, so it closes only through its own
        // controls or the back key.
        this.setCanceledOnTouchOutside(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * 初始化布局
     */
    private void initView() {
        loadLayout();
        findViewById();
        setListener();
        processLogic();

    }

    /**
     * 加载布局
     */
    protected abstract void loadLayout();

    /**
     * Looks up a layout by its resource name and passes the resolved id to the normal
     * setContentView.
     */
    public void setContentView(String resId) {
        int layoutId = XResourceUtil.getLayoutId(getContext(), resId);
        super.setContentView(layoutId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /***
     * 初始化控件
     */
    protected abstract void findViewById();

    /**
     * 根据资源的名字得到布局中的控件 通过控件的名字（必须唯一）
     *
     * @param resId
     * @return
     */
    public View findViewById(String resId) {
        // Looks up a view by its id name and returns whatever the standard lookup returns, which
        // is null when the layout has no such view.
        return super.findViewById(XResourceUtil.getId(getContext(), resId));
    }

}
