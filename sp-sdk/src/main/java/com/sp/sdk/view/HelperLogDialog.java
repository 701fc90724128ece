/*
 * Shows a small diagnostics panel with counts of successful reporting calls, read from counters
 * kept in preferences. The whole view tree is built in code in loadLayout, which is why
 * findViewById and setListener are empty. processLogic then fills the prompt text. A single
 * button, or back, or a tap outside, closes the dialog.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

/**
 * 接口日志展示
 *
 */
public class HelperLogDialog extends BaseDialog {

    protected Context mContext;
    private TextView mPromptView;

    public HelperLogDialog(Context context) {
        super(context, true);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar while the panel shows; being cancelable lets
        // back or an outside tap dismiss it as well as the button.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void loadLayout() {
        Window window = getWindow();
        // The prompt gets weight 8 against weight 1 each for the title and the button row. Extra
        // height in the vertical layout is therefore shared 8:1:1, and the counts take most of the
        // space.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 8);
        param.bottomMargin = 5;
        param.topMargin = 5;
        param.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        itemParams.weight = 1;

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 5, 10, 10);
        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        TextView txt_top = new TextView(mContext);
        txt_top.setTextColor(Color.parseColor("#56abe4"));
        txt_top.setPadding(10, 5, 10, 5);
        txt_top.setTextSize(18);
        txt_top.setGravity(Gravity.CENTER);
        txt_top.setText("接口对接表");
        mPromptView = new TextView(mContext);
        mPromptView.setTextColor(Color.parseColor("#000000"));
        mPromptView.setPadding(10, 10, 10, 10);
        mPromptView.setTextSize(14);
        mPromptView.setGravity(Gravity.CENTER);
        TextView btnFeedback = new TextView(mContext);
        btnFeedback.setTextColor(Color.parseColor("#CCFFFFFF"));
        // The button is recognised in onClick by this tag rather than by an id, because views
        // created here in code are given no id.
        btnFeedback.setTag("doFeedbackView");
        btnFeedback.setTextSize(16);
        btnFeedback.setText(XResourceUtil.getStringId(mContext, "sp_btn_assign"));
        btnFeedback.setGravity(Gravity.CENTER);
        btnFeedback.setOnClickListener(this);
        btnFeedback.setBackgroundResource(XResourceUtil.getDrawableId(mContext, "sp_green_button_selector"));
        btnFeedback.setPadding(20, 20, 20, 20);
        LinearLayout btnLayout = new LinearLayout(mContext);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Inside the horizontal row, weight 1 lets the button take the row's full width.
        btnLayout.addView(btnFeedback, itemParams);
        btnLayout.setPadding(10, 10, 10, 10);
        layout.addView(txt_top, itemParams);
        layout.addView(mPromptView, param);
        layout.addView(btnLayout, itemParams);
        // The radius and the stroke width are in pixels. The 5 px stroke uses the same white as
        // the fill, so the rounded shape shows no separate border.
        int radius = 15;
        // windows背景 圆角
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.WHITE);
        bgDrawable.setCornerRadius(radius);
        // windows边框
        bgDrawable.setStroke(5, Color.WHITE);
        // The built tree is set on the window directly instead of through a layout name, and the
        // rounded drawable replaces the window background.
        window.setContentView(layout);
        window.setBackgroundDrawable(bgDrawable);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        String prompt = "";
        // Each counter defaults to 0 when nothing is stored, so a fresh install shows zero
        // successes; the cast expects the stored value to be an Integer.
        prompt = "激活上报调用成功次数:  " + ((Integer) XPreferenceUtil.getPreference(mContext, "active_times", 0)).intValue();
        prompt += "\n";
        prompt += "注册上报调用成功次数:  " + ((Integer) XPreferenceUtil.getPreference(mContext, "register_times", 0)).intValue();
        prompt += "\n";
        prompt += "付费上报调用成功次数:  " + ((Integer) XPreferenceUtil.getPreference(mContext, "purchase_times", 0)).intValue();
        prompt += "\n";
        // The default of -1 tells "never tested" apart from a stored 0: -1 shows not tested, 0
        // shows abnormal, and any other value, such as 3, shows normal.
        int jrtt_data_times = ((Integer) XPreferenceUtil.getPreference(mContext, "jrtt_data_times", -1)).intValue();
        prompt += "头条上报工作是否正常:  " + (jrtt_data_times == -1 ? "未测试" : (jrtt_data_times == 0 ? "异常" : "正常"));
        prompt += "\n";
        mPromptView.setText(prompt);
    }

    @Override
    public void onClick(View v) {
        // A view without a tag yields null, which equals rejects, so only the tagged button
        // dismisses the dialog.
        String tag = (String) v.getTag();
        if ("doFeedbackView".equals(tag)) {
            dismiss();
        }
    }
}
