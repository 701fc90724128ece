/*
 * Shows a full-screen, non-cancelable consent dialog whose text carries clickable links to the
 * user agreement and privacy policy. The text and its link spans depend on
 * CabbageSDKAPP.thirdChannelFlag. Each link opens the shared CabbagePrivacyWebDialog on the UI
 * thread, with a page URL built from the game and channel ids. Agreeing dismisses the dialog and
 * calls IntentToActivity.jumpToActivity; declining shows CabbagePrivacyConfirm and dismisses this
 * one. Every link needs privacyWebDialog, which onCreate creates and onStart recreates if it is
 * null.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.util.CabbageResFinder;

public class CabbagePrivacyDialog extends Dialog {

    private TextView tvContent;
    private TextView btnAgree;
    private TextView btnDisAgree;
    private Activity mActivity;

    private int layoutWidth;
    private int layoutHeight;

    private String loadUrl;

    private CabbagePrivacyWebDialog privacyWebDialog;

    public CabbagePrivacyDialog(Context context) {
        super(context, CabbageResFinder.getId(context,"style","cbg_ui_dialog"));
        // The cast throws ClassCastException for any Context that is not an Activity. The activity
        // is used for resource lookup, the UI thread and the child dialogs.
        this.mActivity= (Activity)context;
    }

    /**
     * Picks the theme-aware getColor on API 23 (M) and above, and the older one-argument overload
     * below that.
     */
    public static int getColorFromResource(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(colorId, context.getTheme());
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(CabbageResFinder.getId(mActivity,"layout","cbg_privacy_policy"));
        // The window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancel turned off, the back key cannot close the dialog; only the two buttons leave
        // it.
        setCancelable(false);

        tvContent = (TextView) this.findViewById(CabbageResFinder.getId(mActivity,"id","cbg_content"));
        btnAgree = (TextView) this.findViewById(CabbageResFinder.getId(mActivity,"id","cbg_btn_agree"));
        btnDisAgree = (TextView) this.findViewById(CabbageResFinder.getId(mActivity,"id","cbg_btn_disagree"));
        privacyWebDialog = new CabbagePrivacyWebDialog(mActivity);

        SpannableStringBuilder titleSS ;
        // Throws NullPointerException if thirdChannelFlag is null, since equals is called on it.
        if(CabbageSDKAPP.thirdChannelFlag.equals("xiaomi")) {

            titleSS = new SpannableStringBuilder(
                    "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用前，请务必阅读我们的《用户协议》和《隐私政策》。\n" +
                            "本应用接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读《小米游戏服务隐私政策》。\n" +
                            "如果您同意此协议，请点击“同意并继续”开始使用我们的服务。"
            );

            // Offsets are char indices with an exclusive end. Here 46 to 52 covers the first
            // bracketed title, six characters, and 53 to 59 covers the second; editing the text
            // shifts them.
            titleSS.setSpan(new ruleClickListener(),46 , 52, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            titleSS.setSpan(new agreementClickListener(),53 , 59, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The third span also uses fixed offsets into the text above and must be recounted if
            // any earlier character changes.
            titleSS.setSpan(new xmruleClickListener(),100,112, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        else {
            titleSS = new SpannableStringBuilder("请您在使用本应用前充分阅读《用户协议》《隐私政策》各条款，了解我们对您个人信息的处理规则及申请权限的目的。\n" +
                    "为了提供完整的产品服务体验，保障软件与服务的安全运行，我们会根据您使用我们产品的具体操作收集用于维护产品及服务安全稳定运行的信息。包括如下个人信息：\n" +
                    "1）存储权限：为了实现产品对账号、图片进行缓存和使用，图片保存与分享\n" +
                    "2）电话权限：读取手机号码、短信验证信息，目的为验证用户身份、实现手机号码登录功能\n" +
                    "3）设备信息：读取包括唯一设备标识符、设备序列号（Android系统为OAID、IMEI、MEID、MAC、Android ID、硬件序列号；iOS系统为IDFA），目的为保护账号安全\n" +
                    "4）使用的三方：头条SDK、百度SDK、广点通SDK，三方SDK可能收集SIM卡信息、运行中的选程、设备标识符（Android系统为OAID、IMEI、MEID、MAC、Android ID；iOS系统为IDFA）");
            // In this text the first bracketed title starts at index 13, so 13 to 19 spans it and
            // 19 to 25 spans the next one, six characters each.
            titleSS.setSpan(new ruleClickListener(),13 , 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            titleSS.setSpan(new agreementClickListener(),19 , 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Without LinkMovementMethod the TextView would draw the spans but pass no taps to their
        // onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(titleSS);

        btnAgree.setOnClickListener(new btnAgreeListener());
        btnDisAgree.setOnClickListener(new btnDisAgreeListener());
    }

    @Override
    protected void onStart() {
        // Guards the span click handlers, which use privacyWebDialog without a null check.
        if(privacyWebDialog==null) {
            privacyWebDialog = new CabbagePrivacyWebDialog(mActivity);
        }
       super.onStart();
    }

    private class ruleClickListener extends ClickableSpan{
        @Override
        public void onClick(View v) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The path joins gameID and thirdChannelID with no separator; for example, ids
                    // 12 and 3 give the path segment 123.
                    privacyWebDialog.loadUrl("http://www.privacy-host.example/"+CabbageSDKAPP.gameID+CabbageSDKAPP.thirdChannelID+"/agreement.html");
                    privacyWebDialog.show();
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Resolves the colour by name each time the span is drawn, and turns off the underline
            // that links get by default.
            int textColorId = CabbageResFinder.getId(mActivity,"color","huchi_text");
            ds.setColor(getColorFromResource(getContext(), textColorId));
            ds.setUnderlineText(false);
        }
    }

    private class agreementClickListener extends ClickableSpan{
        @Override
        public void onClick(View v) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same URL scheme as the agreement link, but ends in policy.html.
                    privacyWebDialog.loadUrl("http://www.privacy-host.example/"+CabbageSDKAPP.gameID+CabbageSDKAPP.thirdChannelID+"/policy.html");
                    privacyWebDialog.show();
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            int textColorId = CabbageResFinder.getId(mActivity,"color","huchi_text");
            ds.setColor(getColorFromResource(getContext(), textColorId));
            ds.setUnderlineText(false);
        }
    }

    /**
     * No updateDrawState override here, so this link keeps the default link colour and underline.
     */
    private class xmruleClickListener extends ClickableSpan{
        @Override
        public void onClick(View v)  {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebDialog.loadUrl("https://privacy.mi.com/xiaomigame-sdk/zh_CN/");
                    privacyWebDialog.show();
                }
            });
        }
    }

    private class btnAgreeListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            CabbagePrivacyDialog.this.dismiss();
            // Dismisses this dialog first, then hands control to IntentToActivity.jumpToActivity.
            IntentToActivity.jumpToActivity();
        }
    }

    private class btnDisAgreeListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The constructor always sets mActivity, so this guard only matters if that assignment
            // changes.
            if(mActivity==null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The confirm dialog is shown before this one is dismissed.
                    new CabbagePrivacyConfirm(mActivity).show();
                    CabbagePrivacyDialog.this.dismiss();
                }
            });
        }
    }
}
