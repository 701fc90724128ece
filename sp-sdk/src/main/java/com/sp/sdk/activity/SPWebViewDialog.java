/*
 * Hosts a web page in a dialog and links it both ways with the page's script. setJSMethod exposes
 * a JSMethod object under a name taken from the bundle. onBroadcastReceiver handles intents passed
 * in by the base WebViewDialog. A cancel intent reports failure to the login callback held by
 * MasterAPI and closes the dialog. A registration-result intent first saves a screenshot for the
 * new username, then runs a page function with the escaped result if the supplied function name
 * passes isJsFunctionName.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SPWebViewDialog extends WebViewDialog {

    public SPWebViewDialog(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public void setJSMethod() {
        // Makes the WebView draw no background of its own, so whatever lies behind it in the
        // layout stays visible.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // The interface name comes from the bundle given to the constructor; mContext must be an
        // Activity, or the cast throws ClassCastException.
        String jsName = mBundle.getString("JAVASCRIPT_INTERFACE");
        mWebView.addJavascriptInterface(new JSMethod((Activity) mContext), jsName);
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if ("cancel_play".equals(type)) {
                // Code 202 is sent only when a login callback is registered, but the dialog closes
                // either way.
                if(MasterAPI.getInstance().getLoginCallback()!=null){
                    MasterAPI.getInstance().getLoginCallback().onFailure(202);
                }
                this.dismiss();
            } else if ("h5_result_register".equals(type)) {
                final String methodName = intent.getStringExtra("methodName");
                final String resultStr = intent.getStringExtra("resultStr");
                String username = intent.getStringExtra("username");
                // The screenshot is taken before the function name is checked, so it is saved even
                // when the name is rejected and no script runs.
                saveAccountPic(username);
                // Only identifier-shaped names are placed into the javascript: URL; a null, empty
                // or malformed name skips the page callback.
                if (!isJsFunctionName(methodName)) {
                    return;
                }
                // Posting queues the script call on the WebView's own thread.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: methodName "app.done" and resultStr "it's" give
                        // javascript:app.done('it\'s').
                        String call = "javascript:" + methodName + "('" + escapeJs(resultStr) + "')";
                        mWebView.loadUrl(call);
                    }
                });
            }
        }
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private String escapeJs(String value) {
        if (value == null) {
            // A null result stays null, and string concatenation then puts the text null between
            // the quotes.
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; a\'b becomes a\\\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // Accepts a plain or dotted JavaScript function name such as "callback" or "window.app.callback"
    private boolean isJsFunctionName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // The -1 limit keeps empty trailing parts, so "a." and "a..b" yield an empty part and
        // fail, while "window.app.cb" passes as three identifiers.
        for (String part : name.split("\\.", -1)) {
            // Each part must begin with a letter, currency symbol or connecting character such as
            // underscore, so "1cb" fails here.
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                // isJavaIdentifierPart also accepts ignorable control characters, so they are
                // rejected separately; spaces, quotes and parentheses fail too.
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!TextUtils.isEmpty(mWebView.getUrl())) {
            // The failure report fires only after the base back handling and only when the page
            // address contains both "/login" and Constant.BASE_URL.
            if (mWebView.getUrl().contains("/login") && mWebView.getUrl().contains(Constant.BASE_URL)) {
                if(MasterAPI.getInstance().getLoginCallback()!=null){
                    MasterAPI.getInstance().getLoginCallback().onFailure(202);
                }
            }
        }
    }

    /**
     * Draws the view with id sp_webvew_background into a bitmap the size of the default display.
     * It writes the bitmap as PNG file sp_<username>_<yyyyMMddHHmmss>.png in
     * FileManagerUtils.IMG_FILE_PATH, or in the external storage root if that folder still does
     * not exist. A toast reports the outcome.
     */
    private void saveAccountPic(String username) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String folderPath = FileManagerUtils.IMG_FILE_PATH;
        File destDir = new File(folderPath);
        if (!destDir.exists()) {
            // mkdir creates only the last path segment, so missing parents make the check below
            // fall back to the external storage root.
            destDir.mkdir();
        }
        String imgFile = null;
        if (destDir.exists()) {
            imgFile = folderPath + "/sp_" + username + "_" + formatter.format(curDate) + ".png";
        } else {
            imgFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sp_" + username + "_" + formatter.format(curDate) + ".png";
        }
        View rootView = findViewById(XResourceUtil.getId(mContext, "sp_webvew_background"));
        // The bitmap is sized to the display, not the view, so any area the view does not cover
        // stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        File file = new File(imgFile);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.clientToastShort(mContext, "注册成功,但是账号图片保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
            // If the file cannot be opened, nothing is written and only the path-error toast is
            // shown.
            return;
        }
        // PNG is lossless, so the quality value has no effect; the returned flag alone picks the
        // toast below.
        boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            // A close error is only logged and does not change the saved flag.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (saved) {
            ToastUtils.clientToastShort(mContext, "注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
        } else {
            ToastUtils.clientToastShort(mContext, "注册成功,但是账号图片保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
        }
    }
}
