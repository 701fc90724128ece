/*
 * Shows, for each SDK entry point, the value saved under that name in preferences, giving a
 * checklist of which calls have been recorded. loadLayout builds the whole view tree in code: a
 * title, a text area for the report and one button that closes the dialog. processLogic fills the
 * text area created in loadLayout, so it must run after it; otherwise mPromptView is still null.
 * findViewById and setListener are empty because no layout resource is inflated.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

public class SelfHelperDialog extends BaseDialog {

    protected Context mContext;
    private TextView mPromptView;

    public SelfHelperDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar while the dialog shows, and the dialog closes
        // on back or on a touch outside it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void loadLayout() {
        int roundRadius = 15; // 圆角半径
        int fillColor = Color.WHITE;//内部填充颜色

        Window window = getWindow();

        // The third argument is weight 8, against weight 1 for the title and the button row, so
        // most extra vertical space goes to the report text.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,8);
        layoutParams.bottomMargin = 5;
        layoutParams.topMargin = 5;
        layoutParams.gravity = Gravity.CENTER;

        // One params object is shared by the title, the button and the button row, so changing it
        // later changes all three.
        LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        itemParams.weight = 1;


        LinearLayout interfaceLyt = new LinearLayout(mContext);
        interfaceLyt.setOrientation(LinearLayout.VERTICAL);
        // Raw pixel values, since setPadding takes pixels.
        interfaceLyt.setPadding(10, 5, 10, 10);
        interfaceLyt.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // 标题
        TextView mTitleView = new TextView(mContext);
        mTitleView.setTextColor(Color.parseColor("#56abe4"));
        mTitleView.setPadding(10, 5, 10, 5);
        mTitleView.setTextSize(18);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setText("接口对接表");

        // 结果提示
        mPromptView = new TextView(mContext);
        mPromptView.setTextColor(Color.parseColor("#000000"));
        mPromptView.setPadding(10, 10, 10, 10);
        mPromptView.setTextSize(14);
        mPromptView.setGravity(Gravity.CENTER);

        TextView doFeedbackView = new TextView(mContext);
        // ARGB with alpha CC, so the button label is a slightly see-through white over the green
        // selector.
        doFeedbackView.setTextColor(Color.parseColor("#CCFFFFFF"));
        // The button has no resource id, so onClick identifies it by this tag.
        doFeedbackView.setTag("doFeedbackView");
        doFeedbackView.setTextSize(16);
        doFeedbackView.setText(XResourceUtil.getStringId(mContext, "sp_btn_assign"));
        doFeedbackView.setGravity(Gravity.CENTER);
        doFeedbackView.setOnClickListener(this);
        doFeedbackView.setBackgroundResource(XResourceUtil.getDrawableId(mContext, "sp_green_button_selector"));
        doFeedbackView.setPadding(20, 20, 20, 20);

        LinearLayout lyt = new LinearLayout(mContext);
        lyt.setOrientation(LinearLayout.HORIZONTAL);
        lyt.addView(doFeedbackView, itemParams);
        lyt.setPadding(10, 10, 10, 10);

        interfaceLyt.addView(mTitleView, itemParams);

        interfaceLyt.addView(mPromptView, layoutParams);
        interfaceLyt.addView(lyt, itemParams);

        // Window background with a white fill, 15-pixel rounded corners and a 5-pixel white
        // border, in place of the default dialog frame.
        GradientDrawable bgDrawable = new GradientDrawable();
        // 为GradientDrawable设置颜色
        bgDrawable.setColor(fillColor);
        // 为GradientDrawable设置圆角半径
        bgDrawable.setCornerRadius(roundRadius);
        // 设置边框的宽度与颜色
        bgDrawable.setStroke(5, Color.WHITE);

        // Set on the window directly because the views exist only in code.
        window.setContentView(interfaceLyt);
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
        // Each line reads the preference named after one SDK call and falls back to a fixed
        // default text when nothing is stored. The 19 lines are joined in the order shown, each
        // followed by a newline.
        String onCreate = "onCreate:  " + XPreferenceUtil.getPreference(mContext, "onCreate", "未调用");
        String login = "login:  " + XPreferenceUtil.getPreference(mContext, "login", "未调用");
        String logout = "logout:  " + XPreferenceUtil.getPreference(mContext, "logout", "未调用");
        String pay = "pay:  " + XPreferenceUtil.getPreference(mContext, "pay", "未调用");
        String setLogoutListener = "setLogoutListener:  " + XPreferenceUtil.getPreference(mContext, "setLogoutListener", "未调用");
        String setGameData = "setGameData:  " + XPreferenceUtil.getPreference(mContext, "setGameData", "未调用");
        String validUser = "validUser:  " + XPreferenceUtil.getPreference(mContext, "validUser", "未调用");
        String showCertification = "showCertification:  " + XPreferenceUtil.getPreference(mContext, "showCertification", "未调用");
        String onActivityResult = "onActivityResult:  " + XPreferenceUtil.getPreference(mContext, "onActivityResult", "未调用");
        String onRequestPermissionsResult = "onRequestPermissionsResult:  " + XPreferenceUtil.getPreference(mContext, "onRequestPermissionsResult", "未调用");
        String onStart = "onStart:  " + XPreferenceUtil.getPreference(mContext, "onStart", "未调用");
        String onResume = "onResume:  " + XPreferenceUtil.getPreference(mContext, "onResume", "未调用");
        String onPause = "onPause:  " + XPreferenceUtil.getPreference(mContext, "onPause", "未调用");
        String onStop = "onStop:  " + XPreferenceUtil.getPreference(mContext, "onStop", "未调用");
        String onRestart = "onRestart:  " + XPreferenceUtil.getPreference(mContext, "onRestart", "未调用");
        String onNewIntent = "onNewIntent:  " + XPreferenceUtil.getPreference(mContext, "onNewIntent", "未调用");
        String onBackPressed = "onBackPressed:  " + XPreferenceUtil.getPreference(mContext, "onBackPressed", "未调用");
        String onDestroy = "onDestroy:  " + XPreferenceUtil.getPreference(mContext, "onDestroy", "未调用");
        String exit = "exit:  " + XPreferenceUtil.getPreference(mContext, "exit", "未调用");
        String result = onCreate + "\n" + login + "\n" + logout + "\n"
                + pay + "\n" + setLogoutListener + "\n"
                + setGameData + "\n" + validUser + "\n"
                + showCertification + "\n" + onActivityResult + "\n"
                + onRequestPermissionsResult + "\n" + onStart + "\n"
                + onResume + "\n" + onPause + "\n"
                + onStop + "\n" + onRestart + "\n"
                + onNewIntent + "\n" + onBackPressed + "\n"
                + onDestroy + "\n" + exit + "\n";
        mPromptView.setText(result);
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Only the tagged button reacts; other clicks fall through with no effect.
        if ("doFeedbackView".equals(tag)) {
           dismiss();
           return;
        }
    }
}
