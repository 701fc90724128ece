/*
 * A reusable confirm dialog built from the sp_select_confirm_dialog layout, with a title, tip
 * text, optional image, and confirm, cancel and other buttons whose text and click listeners
 * callers set afterwards. The first two constructors inflate the layout, look up each child by
 * resource name, make the dialog non-cancelable, and install dialog_view as content on a
 * transparent window. The third constructor reapplies the caller's cancelability afterwards.
 * saveAccountPic renders the dialog view into a screen-sized PNG on external storage.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainDialog extends Dialog {
    private TextView mCancelText;
    private TextView mConfirmText;
    private TextView mOther;
    private TextView mTipText;
    private ImageView mIvImage;
    private TextView mTvTitle;
    private LinearLayout mLlOtt;

    /**
     * Uses the edit_dialog style looked up by name, and otherwise builds the same views as the
     * themed constructor.
     */
    public MainDialog(Context context) {
        super(context, XResourceUtil.getStyleId(context,"edit_dialog"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Inflated without a parent. setContentView below attaches only the dialog_view child,
        // sized to match the window.
        View dialogViewContainer = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(
                context,"sp_select_confirm_dialog"), null);
        LinearLayout dialogView = (LinearLayout) dialogViewContainer.findViewById(XResourceUtil.getId(context,"dialog_view"));
        mTipText = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(context,"tip_text"));
        mCancelText = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(context,"cancel"));
        mConfirmText = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(context,"sure"));
        mIvImage = (ImageView) dialogViewContainer.findViewById(XResourceUtil.getId(context,"iv_image"));
        mOther = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(context,"other"));
        mTvTitle = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(context,"tv_title"));
        mLlOtt = (LinearLayout) dialogViewContainer.findViewById(XResourceUtil.getId(context,"ll_ott"));
        // The back key and outside taps do not dismiss by default. The three-argument constructor
        // can change this.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public MainDialog(Context context, int themeResId) {
        super(context, themeResId);
        //使用透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View dialogViewContainer= LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(getContext(),"sp_select_confirm_dialog"), null);
        LinearLayout dialogView = (LinearLayout) dialogViewContainer.findViewById(XResourceUtil.getId(getContext(),"dialog_view"));
        mTipText = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(getContext(),"tip_text"));
        mCancelText = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(getContext(),"cancel"));
        mConfirmText = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(getContext(),"sure"));
        mIvImage = (ImageView) dialogViewContainer.findViewById(XResourceUtil.getId(getContext(),"iv_image"));
        mOther = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(getContext(),"other"));
        mTvTitle = (TextView) dialogViewContainer.findViewById(XResourceUtil.getId(context,"tv_title"));
        mLlOtt = (LinearLayout) dialogViewContainer.findViewById(XResourceUtil.getId(getContext(),"ll_ott"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    /**
     * Delegates to the styled constructor, then replaces the non-cancelable default and sets the
     * DialogInterface cancel listener. This is separate from
     * setOnCancelListener(View.OnClickListener) below, which wires the cancel button.
     */
    public MainDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    public void setTitleText(String text) {
        mTvTitle.setText(text);
    }
    public void setTipText(String text) {
        mTipText.setText(text);
    }
    /**
     * A null drawable leaves the image view as the layout defines it. A non-null drawable is set
     * as the background, so it is scaled to the view's bounds.
     */
    public void setImage(Drawable background) {
        if(background!=null){
            mIvImage.setBackground(background);
            mIvImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty or null text hides the cancel button but still sets the text. Only
     * setCancelIsGone(false) makes it visible again.
     */
    public void setCancelText(String text) {
        if(TextUtils.isEmpty(text))
            mCancelText.setVisibility(View.GONE);
        mCancelText.setText(text);
    }

    public void setConfirmText(String text){
        if(TextUtils.isEmpty(text))
            mConfirmText.setVisibility(View.GONE);
        mConfirmText.setText(text);
    }

    public void setOtherText(String text){
        if(TextUtils.isEmpty(text))
            mOther.setVisibility(View.GONE);
        mOther.setText(text);
    }
    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        mConfirmText.setOnClickListener(onConfirmListener);
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        mCancelText.setOnClickListener(onCancelListener);
    }

    public void setOnOtherListener(View.OnClickListener otherListener) {
        mOther.setOnClickListener(otherListener);
    }

    /**
     * True hides the cancel button together with the ll_ott container. False shows both.
     */
    public void setCancelIsGone(boolean isTipDialog) {
        if(isTipDialog) {
            mCancelText.setVisibility(View.GONE);
            mLlOtt.setVisibility(View.GONE);
        }
        else {
            mCancelText.setVisibility(View.VISIBLE);
            mLlOtt.setVisibility(View.VISIBLE);
        }
    }

    public void setOtherIsGone(boolean isTipDialog) {
        if(isTipDialog)
            mOther.setVisibility(View.GONE);
        else
            mOther.setVisibility(View.VISIBLE);
    }

    /**
     * 保存账号图片
     */
    public void saveAccountPic(String name) {
        // The bitmap takes the full default display size, not the dialog's own size. On a
        // 1080x1920 display the PNG is always 1080x1920, with the dialog drawn at the top left and
        // the rest left transparent.
        WindowManager wm =  (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        // The file is named sp_<name>_<yyyyMMddHHmmss>.png in the external storage root, so calls
        // in different seconds never collide, but two calls with the same name in the same second
        // overwrite each other.
        String imgFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sp_" + name + "_" + formatter.format(curDate) + ".png";

        final View dialogView = findViewById(XResourceUtil.getId(getContext(),"dialog_view"));
        Bitmap bitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        dialogView.draw(canvas);
        File file = new File(imgFile);
        FileOutputStream out = null;
        // If the file cannot be opened, the method returns without writing anything.
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // PNG is lossless, so the quality value of 100 is ignored. The boolean result of compress
        // is not checked.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Close errors are only printed, so the caller cannot tell whether the image was fully
        // written.
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
