/*
 * Opens the SDK's web pages and prepares embedded web views. The startWebViewActivity overloads
 * and the pay variant put title, URL, JS interface name and layout into intent extras and launch
 * through start. start2Agreement picks a URL from the config held by MasterAPI before opening the
 * page. webViewSetting links a DWebView to the SDK's JS methods, a progress bar and a full-screen
 * video container; the remaining helpers build query URLs, read assets and check for the box app.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Web pages of the SDK (the SDK's web activity, agreement pages, the box web view) and URL helpers;
 * asset properties come from SDKManagerUtils.
 */
public class XCommUtil extends SDKManagerUtils {

    public static int dip2px(Context context, int dp) {
        return CommonUtil.dip2px(context, dp);
    }

    /** Opens url in SPWebviewActivity; layout names another page layout (null = the common one). */
    public static void startWebViewActivity(Context context, String title, String url, String jsName,
                                            boolean loadCache, String layout, boolean showHead) {
        Intent intent = new Intent(context, SPWebviewActivity.class);
        intent.putExtra(WebViewActivity.TITLE_TEXT_TAG, title);
        intent.putExtra(WebViewActivity.URL_TAG, url);
        intent.putExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG, jsName);
        intent.putExtra(WebViewActivity.LOAD_CACHE, loadCache);
        intent.putExtra(Constant.WEBVIEW_LAYOUT, layout);
        intent.putExtra(WebViewActivity.IS_SHOWHEAD, showHead);
        start(context, intent);
    }

    public static void startWebViewActivity(Activity activity, String title, String url, String jsName, String layout) {
        // Activity callers get no cache loading and a visible head.
        startWebViewActivity(activity, title, url, jsName, false, layout, true);
    }

    public static void startWebViewActivity(Context context, String title, String url, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(WebViewActivity.TITLE_TEXT_TAG, title);
        intent.putExtra(WebViewActivity.URL_TAG, url);
        // This overload always uses the JS interface name spsdk and sets no layout, cache or head
        // extras.
        intent.putExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG, "spsdk");
        start(context, intent);
    }

    /** The cashier page: url is posted with the form fields of the JSON header (data=...). */
    public static void startWebViewActivityForPay(Context context, String url, String header, String jsName,
                                                  int type, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(WebViewActivity.URL_TAG, url);
        intent.putExtra(WebViewActivity.HEADER, header);
        intent.putExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG, jsName);
        // The cashier always uses the common layout, and type is passed under the key "type" for
        // the page activity to read.
        intent.putExtra(Constant.WEBVIEW_LAYOUT, "sp_webview_common");
        intent.putExtra("type", type);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Android rejects startActivity from a non-Activity context, such as the application
        // context, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The privacy policy (privacy) or the user agreement, from the config, else the default page. */
    public static void start2Agreement(Context context, boolean privacy) {
        // Needs a config already stored in MasterAPI; a null ConfigInfo here throws
        // NullPointerException.
        ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
        String url = privacy ? configInfo.getPrivacyProtocolUrl() : configInfo.getUserProtocolUrl();
        // A null or empty configured URL falls back to the default page under BASE_URL.
        if (TextUtils.isEmpty(url)) {
            url = Constant.BASE_URL + Constant.CUSTOMER_AGREEMENT;
        }
        // Opened with an empty title, no cache, the common layout (null) and no head.
        startWebViewActivity(context, "", url, "spsdk", false, null, false);
    }

    /**
     * Sets up the box web view: scripts and storage, the SDK's JS methods (refresh_token...),
     * loading progress on bar, and full-screen video shown in fullVideo instead of parent.
     */
    public static void webViewSetting(final LinearLayout parent, final FrameLayout fullVideo, DWebView webView, final ProgressBar bar) {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the bridge object added below to be callable from the page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Lets page media start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The web view's context is cast to Activity, so the view must be built with an Activity
        // context or this throws ClassCastException.
        webView.addJavascriptObject(new JSMethod((Activity) webView.getContext()), null);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                bar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a new load reports less.
                bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Page content is hidden while the video view fills fullVideo; onHideCustomView
                // undoes these steps in reverse.
                parent.setVisibility(View.GONE);
                fullVideo.addView(view);
                fullVideo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                fullVideo.removeAllViews();
                fullVideo.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
            }
        });
    }

    /** url with the params as a URL-encoded query. */
    public static String getUrlWithParams(String url, OkHttpParams params) {
        StringBuilder sb = new StringBuilder(url);
        // The separator lets params extend an existing query; after the first param it is always
        // &. Example: a?x=1 with b = "c d" gives a?x=1&b=c+d.
        String sep = url.contains("?") ? "&" : "?";
        try {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                // Only values are URL-encoded, keys go in as they are; a null value makes encode
                // throw, which ends the loop and returns the params added so far.
                sb.append(sep).append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                sep = "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** An asset's text, "" when it can't be read. */
    public static String getJson(String fileName, Activity activity) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // fileName is relative to the app's assets folder.
            IOUtils.in2out(activity.getAssets().open(fileName), out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isInstallBox(Activity activity) {
        // Delegates to TaskManagerUtils with the box app's package name.
        return TaskManagerUtils.isAppInstalled(activity, Constant.BOX_PACKAGE_NAME);
    }
}
