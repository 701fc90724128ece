/*
 * Shows a transparent-backed loading panel with a message, filling the window. Back and outside
 * taps do not close it, so the code that shows it must call dismiss itself. The text is set in the
 * constructor and can be changed later through setLoadingText.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

public class MainLoadingDialog extends Dialog {

    private TextView mTvLoadingTip;
    
    public MainLoadingDialog(Context context, String loadingTip) {
        // The dialog theme is looked up by the style name "edit_dialog" at runtime.
        super(context, XResourceUtil.getStyleId(context, "edit_dialog"));
        /**设置对话框背景为透明*/
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View mView = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(context, "sp_loding_dialog"), null);
        RelativeLayout layout = (RelativeLayout) mView.findViewById(XResourceUtil.getId(context, "dialog_view"));
        mTvLoadingTip = (TextView) mView.findViewById(XResourceUtil.getId(context, "tv_loding_tip"));
        mTvLoadingTip.setText(loadingTip);
        //设置不能取消
        setCancelable(false);
        //点击外部不消失
        setCanceledOnTouchOutside(false);
        // Only the dialog_view part of the inflated layout becomes the content, stretched to match
        // the window in both directions.
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); //设置全屏布局
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The text view is bound in the constructor, so this can be called at any time, including
     * while the dialog is showing.
     */
    public void setLoadingText(String loadingTip){
        mTvLoadingTip.setText(loadingTip);
    }
}
