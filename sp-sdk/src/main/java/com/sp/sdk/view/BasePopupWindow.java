/*
 * Base for popup windows that share one setup sequence. The constructor makes the window focusable
 * and closable by outside touches, then calls the subclass hooks loadViewLayout, findViewById,
 * setListener and processLogic in that order. The inflated content is kept in mContentView, and
 * the findViewById helpers search inside it.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sp.sdk.utils.XResourceUtil;

/**
 * @Description: PopupWindow基类
 */
public abstract class BasePopupWindow extends PopupWindow implements
        View.OnClickListener {

    protected Context mContext;
    protected View mContentView;
    /**
     * 弹出方向
     */
    protected int mDirection;

    /**
     * Constructor
     */
    public BasePopupWindow(Context context, int direction,
                           int width) {
        super(context);
        this.mDirection = direction;
        init(context, width);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param width   int
     */
    public BasePopupWindow(Context context, int width) {
        super(context);
        init(context, width);
    }

    /**
     * 点击外部消失
     *
     * @param context
     * @param width
     */
    private void init(Context context, int width) {
        mContext = context;
        setFocusable(true);
        this.setOutsideTouchable(true);
        // On older platform versions outside taps close a PopupWindow only when it has a
        // background drawable, so an empty ColorDrawable is set.
        this.setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        // loadViewLayout must call one of the setContentView methods, because the findViewById
        // hook called next searches mContentView, which is null until then.
        loadViewLayout();
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById();
        setListener();
        processLogic();
    }

    public void setContentView(int layoutResID) {
        mContentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
        setContentView(mContentView);
    }
    public void setContentView(String layoutResID) {
        mContentView = LayoutInflater.from(mContext).inflate(XResourceUtil.getLayoutId(mContext,layoutResID), null);
        setContentView(mContentView);
    }
    @Override
    public void setContentView(View contentView) {
        mContentView = contentView;
        super.setContentView(contentView);
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    /**
     * Searches only inside the content view.
     */
    public View findViewById(int resId) {
        return mContentView.findViewById(resId);
    }

    public View findViewById(String resId) {
        return mContentView.findViewById(XResourceUtil.getId(mContext,resId));
    }

    /**
     * 装载view布局
     */
    public abstract void loadViewLayout();

    /**
     * 根据id找view
     */
    public abstract void findViewById();

    /**
     * 设置监听器
     */
    public abstract void setListener();

    /**
     * 处理业务逻辑，状态恢复等操作
     */
    public abstract void processLogic();

    /**
     * 直接关闭
     */
    public void dismissAnimation() {
        // Calls PopupWindow.dismiss directly, bypassing any dismiss override in a subclass.
        super.dismiss();
    }
}
