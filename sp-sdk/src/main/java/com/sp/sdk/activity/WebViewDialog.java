/*
 * Subclasses supply setJSMethod and onBroadcastReceiver. The base builds the view in onCreate and
 * ties the receiver to onStart and onStop, so broadcasts reach the subclass only while the dialog
 * is visible. mBundle must carry URL and may also carry JAVASCRIPT_INTERFACE.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

/**
 * Dialog form of WebViewActivity: loads mBundle's URL in the sp_webview_common layout, adds the JS
 * interface when JAVASCRIPT_INTERFACE is set, and hands the ACTION_JS_CALLBACK_RESULT broadcasts
 * to the subclass while it is shown.
 */
public abstract class WebViewDialog extends Dialog {
    protected Context mContext;
    protected Bundle mBundle;
    protected WebView mWebView;
    /**
     * A single receiver object is used for every register and unregister pair, so onStop removes
     * exactly the object that onStart added.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceiver(intent);
        }
    };

    public WebViewDialog(Context context, Bundle bundle) {
        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        mContext = context;
        mBundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_webview_common"));
        mWebView = (WebView) findViewById(XResourceUtil.getId(mContext, "game_server_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // setJSMethod runs after JavaScript is enabled and before loadUrl, so any interface it
        // adds is in place when the page loads.
        if (!TextUtils.isEmpty(mBundle.getString("JAVASCRIPT_INTERFACE"))) {
            setJSMethod();
        }
        mWebView.loadUrl(mBundle.getString("URL"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtil.registerReceiver(mContext, mReceiver, new IntentFilter("ACTION_JS_CALLBACK_RESULT"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the subclass stops receiving results once the
        // dialog is hidden.
        mContext.unregisterReceiver(mReceiver);
    }

    public abstract void setJSMethod();

    public abstract void onBroadcastReceiver(Intent intent);
}
