/*
 * Shows a web page inside an activity and leaves orientation handling, script-interface setup and
 * extra broadcast handling to subclasses. processLogic reads the launching intent (title, URL,
 * optional JSON of POST fields, cache flag), configures the web view, then loads the URL with GET
 * or POST. The page client sends some matched URLs to external apps, adds a Referer header to
 * others, or closes the page. A receiver registered for mJSAction lets other components close the
 * page, go back, call a page function with a result, change the referer or sync cookies, and it
 * passes intents on to onBroadcastReceiver. Cookies seen when a page finishes are copied into a
 * persistent store, and onDestroy disables the orientation listener and unregisters the receiver.
 */
package com.sp.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.ActivityUtils;
import com.sp.sdk.utils.Base64Util;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Lifecycle hooks from BaseActivity set up the page: loadViewLayout inflates the layout,
 * findViewById binds views, and processLogic sets up and loads the page; subclasses set
 * webLayoutID before findViewById runs.
 */
public abstract class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * 地址
     */
    public static final String URL_TAG = "URL";
    /**
     * 标题中间
     */
    public static final String TITLE_TEXT_TAG = "TITLE_TEXT";
    /**
     * Key into MainSDK.getSdkBaseConfig() for the referer used outside mall mode; MALL_WX_REFERER
     * is used when the "webview_ismalls" extra is true.
     */
    public static final String WX_REFERER="WX_REFERER";
    public static final String MALL_WX_REFERER="MALL_WX_REFERER";
    /**
     * Intent extra; when it is non-empty, processLogic calls setJSMethod before the first load.
     */
    public static final String JAVASCRIPT_INTERFACE_TAG = "JAVASCRIPT_INTERFACE";
    /**
     * Intent extra holding a JSON object whose keys and values become a URL-encoded POST body;
     * when it is empty the URL is loaded with GET.
     */
    public static final String HEADER = "HEADER";
    /**
     * 发送广播的 Action
     */
    public static final String mJSAction = "ACTION_JS_CALLBACK_RESULT";
    /**
     * Boolean intent extra: true selects LOAD_DEFAULT caching, false (the default) selects
     * LOAD_NO_CACHE.
     */
    public static final String LOAD_CACHE = "LOAD_CACHE";
    /**
     * Matches a dotted chain of identifiers such as "app.onPay" or "$cb", so an h5_result
     * broadcast can only name a function; a name with parentheses, spaces or quotes does not
     * match.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    protected DWebView mWebView;
    protected ImageView mIvClose;
    public static final String IS_SHOWHEAD="isShowHead";
    /**
     * Becomes "k1=v1&k2=v2" from the HEADER JSON; stays empty when there is no header or it fails
     * to parse.
     */
    private String mPostQuest = "";
    private ImageView mIvBack;
    private TextView mTitleText;
    private String mTitle;
    private RelativeLayout mTitleParent;
    /**
     * Set just before a history step back so that onPageFinished skips cookie copying for that
     * page; it is reset after every finished page.
     */
    private boolean isGoBack = false;
    protected FrameLayout mFlPayWebview;
    BroadcastReceiver mBroadcastReceiver;
    private ProgressBar bar;
    /**
     * Built in findViewById; closePay shows it, and onStop dismisses it if it is showing.
     */
    private MainDialog mMainDialog;
    private String mWxReferer;
    private boolean isMall;
    private OrientationEventListener mOrientationListener;
    /**
     * Last orientation reported to OrientationChanged; it starts as portrait, so a first portrait
     * reading does not fire a callback.
     */
    private boolean mScreenPortrait = true;//current orientation is portrait
    /**
     * Orientation of the latest sensor reading, compared with mScreenPortrait to detect a change.
     */
    private boolean mCurrentOrient = false;
    /**
     * When a subclass sets this to a non-empty value before findViewById, the close button and the
     * framed pay layout adjustments are applied.
     */
    protected String webLayoutID;
    protected View viewOccupy;

    @Override
    public void onClick(View v) {

    }

    public interface WebViewListener {
        void onFinish(int code, String msg);
    }

    /**
     * Static, so one listener is shared by all instances and stays set after the activity finishes
     * until it is replaced.
     */
    protected static WebViewListener mWebViewListener;

    /**
     * Sorts sensor angles into two bands: 0–45, 315 and above, and 135–225 count as portrait, the
     * rest as landscape. OrientationChanged runs only when the band changes, with 1 for portrait
     * and 0 for landscape. Example: a reading of 90 is landscape; mScreenPortrait was true, so it
     * becomes false and OrientationChanged(0) runs. A reading of -1 (orientation unknown) matches
     * neither band and changes nothing.
     */
    private final void startOrientationChangeListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {

                if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315)
                        || ((rotation >= 135) && (rotation <= 225))) {
                    mCurrentOrient = true;
                    if (mCurrentOrient != mScreenPortrait) {
                        mScreenPortrait = mCurrentOrient;
                        OrientationChanged(1);
                        Log.d(TAG, "Screen orientation changed from Landscape to Portrait!");
                    }
                } else if (((rotation > 45) && (rotation < 135))
                        || ((rotation > 225) && (rotation < 315))) {
                    mCurrentOrient = false;
                    if (mCurrentOrient != mScreenPortrait) {
                        mScreenPortrait = mCurrentOrient;
                        OrientationChanged(0);
                        Log.d(TAG, "Screen orientation changed from Portrait to Landscape!");
                    }
                }

            }
        };

        // The listener runs until onDestroy disables it.
        mOrientationListener.enable();
    }

    /**
     * screenStatus is 1 for portrait and 0 for landscape.
     */
    protected abstract void OrientationChanged(int screenStatus);

    @Override
    protected void findViewById() {
        mMainDialog = new MainDialog(this);
        mWebView = (DWebView) this.findViewById(XResourceUtil.getId(this,"game_server_webview"));
        mIvBack = (ImageView) this.findViewById(XResourceUtil.getId(this,"back"));
        bar = (ProgressBar) this.findViewById(XResourceUtil.getId(this,"myProgressBar"));
        mTitleText = (TextView) this.findViewById(XResourceUtil.getId(this,"title_text"));
        mFlPayWebview = (FrameLayout) this.findViewById(XResourceUtil.getId(this,"sp_fl_wb_pay"));
        mTitleParent = (RelativeLayout) this.findViewById(XResourceUtil.getId(this,"game_server_title"));
        viewOccupy=this.findViewById(XResourceUtil.getId(this,"view_occupy"));
        if (!TextUtils.isEmpty(webLayoutID)) {
            // This button exists only in layouts used with webLayoutID. It calls finish directly,
            // not onBackPressed, so mWebViewListener is not notified.
            mIvClose = (ImageView) this.findViewById(XResourceUtil.getId(this,"sp_iv_close"));
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Same view id as mFlPayWebview.
            FrameLayout mSpFlWbPay = (FrameLayout) this.findViewById(XResourceUtil.getId(this,"sp_fl_wb_pay"));
            // On tablets the frame gets margins of 100 px left and right and 70 px top and bottom,
            // and fills its parent's height.
            if(isTableBySmallWidth(mContext)){
                ViewGroup.MarginLayoutParams layoutParamsFl = (ViewGroup.MarginLayoutParams) mSpFlWbPay.getLayoutParams();
                layoutParamsFl.leftMargin=100;
                layoutParamsFl.topMargin=70;
                layoutParamsFl.rightMargin=100;
                layoutParamsFl.bottomMargin=70;
                mSpFlWbPay.setLayoutParams(layoutParamsFl);
                ViewGroup.LayoutParams layoutParams=mSpFlWbPay.getLayoutParams();
                layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
                mSpFlWbPay.setLayoutParams(layoutParams);
            }
            setWebviewAdaptation(mSpFlWbPay);
        }
        // Read here rather than in processLogic because viewOccupy is hidden in mall mode; the
        // referer choice, the finish timers and onStop also depend on this flag.
        isMall=getIntent().getBooleanExtra("webview_ismalls", false);
        if(viewOccupy!=null&&isMall){
            viewOccupy.setVisibility(View.GONE);
        }
    }

    /**
     * Tablet test by smallest width: 600 dp or more returns true, for example 600 → true and 411 →
     * false; a null application context returns false.
     */
    private static boolean isTableBySmallWidth(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            final Configuration configuration = appContext.getResources().getConfiguration();
            if (configuration.smallestScreenWidthDp >= 600) {
                Log.d("SPSDK", "isTableBySmallWidth:" + true);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds 100 px of height to the web view and the frame on low-density small screens: densityDpi
     * at most 240 and a display of at most 720 × 1280 px, for example 720 × 1280 at 240 dpi.
     * onPageStarted later sets the web view's height to WRAP_CONTENT, replacing its value; the
     * frame keeps its added height.
     */
    private void setWebviewAdaptation(FrameLayout mSpFlWbPay) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 屏幕宽（像素，如：480px）
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // 屏幕高（像素，如：800p）
        int screenHeight = wm.getDefaultDisplay().getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 低密度小屏幕时加高布局
        if(dm.densityDpi<=240&&screenWidth<=720&&screenHeight<=1280){

            ViewGroup.LayoutParams layoutParams=mWebView.getLayoutParams();
            ViewGroup.LayoutParams layoutParamsFl=mSpFlWbPay.getLayoutParams();
            layoutParams.height=layoutParams.height+100;
            layoutParamsFl.height=layoutParamsFl.height+100;
            mWebView.setLayoutParams(layoutParams);
            mSpFlWbPay.setLayoutParams(layoutParamsFl);

        }

    }


    @Override
    protected void processLogic() {
        // Starts the sensor listener once per activity; onDestroy disables it.
        startOrientationChangeListener();
        mTitle = getIntent().getStringExtra(TITLE_TEXT_TAG);
        // With no title extra the title bar is hidden; onReceivedTitle still writes the page title
        // into the hidden text view.
        if (TextUtils.isEmpty(mTitle)) {
            mTitleParent.setVisibility(View.GONE);
        } else {
            mTitleParent.setVisibility(View.VISIBLE);
        }
        // The mall flag from findViewById decides which config key supplies the initial referer; a
        // wx_referer broadcast can later replace it.
        if(isMall){
            mWxReferer=MainSDK.getSdkBaseConfig().get(MALL_WX_REFERER);
        }else {
            mWxReferer=MainSDK.getSdkBaseConfig().get(WX_REFERER);
        }


        String header = getIntent().getStringExtra(HEADER);
        try {
            // A null or malformed header makes JSONObject throw; the catch leaves mPostQuest empty
            // or partly built. Example: {"a":"1 2","b":"x"} gives "a=1+2&b=x", because URLEncoder
            // encodes a space as "+"; key order follows the JSONObject's iteration.
            JSONObject post = new JSONObject(header);
            Iterator<String> it = post.keys();
            while (it.hasNext()) {  // 循环添加到 PostParameter 参数
                String key = it.next();
                String value = URLEncoder.encode(post.getString(key), "UTF-8");
                if (TextUtils.isEmpty(mPostQuest)) {
                    mPostQuest = key + "=" + value;
                } else {
                    mPostQuest += "&" + key + "=" + value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTitleText.setText(mTitle);
        final String url = getIntent().getStringExtra(URL_TAG);
        final String jsName = getIntent().getStringExtra(JAVASCRIPT_INTERFACE_TAG);
        // Dispatches on the "type" extra; apart from an h5_result with a bad method name, every
        // intent also reaches onBroadcastReceiver afterwards, even when this code has already
        // called finish.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String type = intent.getStringExtra("type");

                    if ("idcard_verify".equals(type)) {
                        // status defaults to 1 when absent; the listener is notified before the
                        // page finishes.
                        int status = intent.getIntExtra("status", 1);
                        String msg = intent.getStringExtra("msg");
                        if (mWebViewListener != null) {
                            mWebViewListener.onFinish(status, msg);
                        }
                        finish();
                    } else if ("close_page".equals(type)) {
                        LogUtil.d("close_page==close_page");
                        finish();
                    } else if ("tea_agent".equals(type)) {
                        // 不做处理
                    } else if ("tea_agent_register".equals(type)) {
                        String regist_type = intent.getStringExtra("regist_type");
                        boolean is_success = intent.getBooleanExtra("is_success", false);
                        // Forwards the registration outcome with an empty second argument;
                        // is_success defaults to false.
                        AdSystem.getInstance().upRegister(regist_type,"", is_success);
                    } else if ("back_page".equals(type)) {
                        // Behaves like the back key: step back in page history when possible, else
                        // leave through onBackPressed, which also notifies the listener.
                        if (mWebView.canGoBack()) {
                            isGoBack = true;
                            mWebView.goBack();
                        } else {
                            onBackPressed();
                        }
                    } else if ("h5_result".equals(type)) {//调用H5
                        final String methodName = intent.getStringExtra("methodName");
                        final String resultStr = intent.getStringExtra("resultStr");
                        // A missing or non-matching name never reaches loadUrl; the intent is
                        // forwarded once and the return skips the forward at the end.
                        if (methodName == null || !JS_FUNCTION_NAME.matcher(methodName).matches()) {
                            onBroadcastReceiver(intent);
                            return;
                        }
                        // Queued on the web view's message queue, so the script runs after the
                        // current receiver callback returns.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: methodName "onPay" and resultStr ok give
                                // javascript:onPay("ok"); a null resultStr becomes the string
                                // "null".
                                String call = "javascript:" + methodName + "(" + toJsStringLiteral(resultStr) + ")";
                                mWebView.loadUrl(call);
                            }
                        });
                    } else if ("wx_referer".equals(type)) {//referer
                        mWxReferer = intent.getStringExtra("referer");
                    } else if ("syncCookies".equals(type)) {//同步cookie
                        // inputType defaults to 1. Only with 0, and only if the web view holds
                        // cookies for the current page's host, are those cookies trimmed and
                        // handed to OkHttp.setCookie. Either way, OkHttp.synchronousWebCookies is
                        // then called with that host and OkHttp's current cookies.
                        int inputType = intent.getIntExtra("inputType", 1);
                        String host = CommonUtil.getHost(mWebView.getUrl());
                        if (inputType == 0 && CookieManager.getInstance().getCookie(host) != null) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            String[] cookie = cookieManager.getCookie(host).split(";");
                            for (int i = 0, len = cookie.length; i < len; i++) {
                                cookie[i] = cookie[i].trim();
                            }
                            OkHttp.setCookie(cookie);
                        }
                        OkHttp.synchronousWebCookies(mContext, host, OkHttp.getCookie(), true);
                    }else if("change_orientation".equals(type)){
                        LogUtil.d(Constant.TAG,"change_orientation");
                        changeOrientation();
                    }
                }
                onBroadcastReceiver(intent);

            }
        };
        // Registered once per activity for mJSAction; onDestroy unregisters it and clears the
        // field.
        CommonUtil.registerReceiver(this, mBroadcastReceiver, new IntentFilter(mJSAction));
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webSetting.setSupportZoom(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);

        webSetting.setBlockNetworkImage(false); //加载图片
        //设置 WebView 是否通过 JavaScript 打开新的窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAppCacheEnabled(true); //设置应用缓存API是否可用
        webSetting.setDatabaseEnabled(true);//设置是否开启数据库存储API权限
        // The cache mode is fixed here for the life of the page.
        boolean load_cache = getIntent().getBooleanExtra(LOAD_CACHE, false);
        if (load_cache) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // 设置滚动条是否可用
        mWebView.setVerticalScrollBarEnabled(true);
        // 设置滚动条是否可用
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

        if (!TextUtils.isEmpty(jsName)) {
            setJSMethod();
        }
        // Clears the web view cache at most once per 86,400,000 ms (24 h). The stored time
        // defaults to 0, so the first run always clears and then saves the current time.
        Long logTime = (Long) XPreferenceUtil.getPreference(
                this, "logTime", 0l);
        long dis = System.currentTimeMillis() - logTime;
        if (dis > 24 * 60 * 60 * 1000) {
            mWebView.clearCache(true);
            XPreferenceUtil.savePreference(this, "logTime",
                    System.currentTimeMillis());
        }

        // No header means a GET. Otherwise the form body is posted as bytes; its values are
        // already URL-encoded, so they are ASCII. A header that failed to parse posts an empty
        // body.
        if (TextUtils.isEmpty(header)) {
            mWebView.loadUrl(url); // 加载网络资源和urlloadData
        } else {
            try {
                LogUtil.d("url==" + url);
                mWebView.postUrl(url, mPostQuest.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Every download is passed to an external VIEW intent and the page then finishes.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                finish();
            }
        });
        // Navigations are tested against the decoded patterns in the order below, by substring,
        // and the first match wins; the patterns are decoded again on every call.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String basewy="d2VpeGluOi8vd2FwL3BheT8=";
                String baseTen="d3gudGVucGF5LmNvbQ==";
                String baseTLian="d2VpeGluOi8v";
                String baseAl="YWxpcGF5czovL3BsYXRmb3JtYXBp";
                String baseAlcallback="b3JkZXIvbm90aWZ5";
                String basePaycallback="b3JkZXIvY2FsbGJhY2s=";
                String basewxz="aHR0cHM6Ly93eHoubXlhcHAuY29t";
               String basetmast="dG1hc3Q6Ly9hcHBkZXRhaWxz";
                String weniPaywy =Base64Util.decode(basewy,"");
                String weniPay =Base64Util.decode(baseTLian,"");
                String tenPay =Base64Util.decode(baseTen,"");
                String alPay=Base64Util.decode(baseAl,"");
                String alPayCallback=Base64Util.decode(baseAlcallback,"");
                String payCallback=Base64Util.decode(basePaycallback,"");
                String payWx =Base64Util.decode(basewxz,"");
                String tmast =Base64Util.decode(basetmast,"");
                // First pattern: open the URL in an external app. Three seconds later the page
                // finishes, unless it is already finishing or in mall mode. If no app can handle
                // it, startActivity throws and a toast is shown. Returns true in both cases.
                if (url.contains(weniPay )){
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
                        startActivity(intent);
                        new CountDownTimer(3000, 3000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {//倒计时结束以后调用
                                if (!isFinishing()) {
                                    if (!isMall) {
                                        finish();
                                    }
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        ToastUtils.toastLong(WebViewActivity.this, "请先安装微信后再选择微信支付");
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains(tenPay)) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", mWxReferer);
                    view.loadUrl(url, extraHeaders);
                    MasterAPI.getInstance().setIsPay(true);
                    return true;
                } else if(url.contains(alPayCallback)||url.contains(payCallback)||url.contains(tmast)){
                    finish();
                    return true;
                }else if (url.contains(alPay)){
                    MasterAPI.getInstance().setIsPay(true);
                    if (startAliPay(url)) {
                        return true;
                    }
                } else {
                    // Any other URL is loaded here by hand, with the Referer header only when the
                    // intent title matches one of two string resources. Because true is returned,
                    // the web view never loads these URLs on its own.
                    if (mContext.getString(XResourceUtil.getStringId(mContext,
                            "sp_title_vouchers")).equals(mTitle)
                            || mContext.getString(XResourceUtil.getStringId(mContext,
                            "pay")).equals(mTitle)) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", mWxReferer);
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        view.loadUrl(url);
                        return true;
                    }
                }
                //内部加载页面打开app时回调
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the load, so a page with a certificate problem does not
                // load.
                sslErrorHandler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {


                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page resets the height to WRAP_CONTENT.
                ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mWebView.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Splits the cookie string for the finished URL on ';', trims each part and stores
                // it under the URL's host. Example: "a=1; b=2" stores "a=1" and "b=2". This is
                // skipped for pages reached by a back step.
                if (!isGoBack) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookie = cookieManager.getCookie(url);
                    if (!TextUtils.isEmpty(cookie)) {
                        String[] cook = cookie.split(";");
                        PersistentCookieStore cookieStore = new PersistentCookieStore(
                                ActivityManager.getInstance().getApplication());
                        for (int i = 0, len = cook.length; i < len; i++) {
                            cook[i] = cook[i].trim();
                            cookieStore.add(CommonUtil.getHost(url), OkHttp.cookieBuild(url, cook[i]));
                        }
                    }
                }
                isGoBack = false;
                super.onPageFinished(view, url);
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown with the current value below that.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is used only when the intent gave none.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitleText.setText(title);
                }

            }
        });

    }

    /**
     * If the package checked by XDevicesUtil.isInstall is present, the page finishes after 3 s
     * unless mall mode is set. Otherwise a dialog is shown: the cancel and other buttons dismiss
     * it and finish, and confirm dismisses it and loads a decoded address in the web view.
     */
    private void closePay() {
        if (XDevicesUtil.isInstall(mContext, "com.tencent.mm")) {
            new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {//倒计时结束以后调用
                    if (!isFinishing()) {
                        if (!isMall) {
                            finish();
                        }
                    }
                }
            }.start();
        } else {
            mMainDialog.setCancelIsGone(true);
            mMainDialog.setTipText(getString(XResourceUtil.getStringId(this, "please_install_wechat_sp")));
            mMainDialog.setCancelText("取消支付");
            mMainDialog.setOtherText("取消支付");
            mMainDialog.setConfirmText("联系客服");
            mMainDialog.setConfirmText(getString(XResourceUtil.getStringId(this, "sp_btn_assign")));
            mMainDialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainDialog.dismiss();
                    finish();
                }
            });
            mMainDialog.setOnOtherListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainDialog.dismiss();
                    finish();
                }
            });

            mMainDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainDialog.dismiss();
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String basewc="aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk";
                            String basewcc =Base64Util.decode(basewc,"");
                            mWebView.loadUrl(basewcc);
                        }
                    });
                }
            });
            mMainDialog.setCancelable(true);
            mMainDialog.show();
        }
    }

    /**
     * True when the URL contains "platformapi/startapp". On API 24 and above it is also true when
     * "platformapi" and "startapp" both appear anywhere, for example "x/platformapi/y/startapp".
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > 23 && url.contains("platformapi")
                && url.contains("startapp")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each flag is toggled with XOR, so a second call restores the first state. Example: with no
     * flags set, one call sets HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY; immersive mode is
     * taken to be on when the sticky bit is already set.
     */
    public void toggleHideyBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

        if (isImmersiveModeEnabled) {
            Log.e("TAG", "Turning immersive mode mode off. ");
        } else {
            Log.e("TAG", "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }


    /**
     * Receives every broadcast that reached the receiver, after the built-in handling, except an
     * h5_result whose method name fails the pattern check, which is forwarded early instead.
     */
    public abstract void onBroadcastReceiver(Intent intent);

    /**
     * Called from processLogic before the first load, only when the JAVASCRIPT_INTERFACE extra is
     * non-empty.
     */
    public abstract void setJSMethod();

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * After the default handling, the listener always gets code 404 and a fixed message, whether
     * the back press came from the title button, a back_page broadcast or the back key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mWebViewListener != null) {
            mWebViewListener.onFinish(404, "必须行实名身份认证，才能正常登录游戏。");
        }
    }

    /**
     * Pages whose URL starts with or contains the two decoded addresses skip history navigation
     * and get default key handling. Elsewhere the back key steps back through page history while
     * possible, setting isGoBack first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String decodeAlUrl=Base64Util.decode("aHR0cHM6Ly9tY2xpZW50LmFsaXBheS5jb20v","");
        String basewc="aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk";
        String basewcc =Base64Util.decode(basewc,"");
        String url = mWebView.getUrl();
        if (!TextUtils.isEmpty(url) && (url.startsWith(decodeAlUrl) || url.contains(basewcc))) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            isGoBack = true;
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables the sensor listener and unregisters the receiver registered in processLogic, then
     * removes the "SPWebviewActivity" entry from ActivityUtils.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        ActivityUtils.getInstance().delActivity("SPWebviewActivity",false);
    }

    @Override
    protected void loadViewLayout() {
        // The layout must contain every id that findViewById looks up; mIvClose is looked up only
        // when webLayoutID is set.
        setContentView(XResourceUtil.getLayoutId(this,"sp_webview_common"));
    }

    @Override
    protected void getExtraParams() {

    }

    /**
     * 复杂的支付宝操作
     *
     * @param url
     */
    private boolean startAliPay(String url) {
        // Opens the URL in an external app. Outside mall mode the page finishes after 7 s unless
        // it is already finishing. Returns true when the intent starts, and false after a toast
        // when startActivity throws.
        try {
            Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
            startActivity(intent);
            if (!isMall) {
                new CountDownTimer(7000, 7000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {//倒计时结束以后调用
                        if (!isFinishing()) {
                            if (!isMall) {
                                finish();
                            }

                        }
                    }
                }.start();
            }
            return true;
        } catch (Exception e) {
            ToastUtils.toastShort(this, "请先安装支付宝");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Static setter; the listener is shared by every instance until it is replaced.
     */
    public static void setWebViewListener(WebViewListener webViewListener) {
        mWebViewListener = webViewListener;
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * 横竖屏切换
     */
    public void changeOrientation() {


    }

    /**
     * Outside mall mode, the page finishes whenever it is fully hidden, for example behind an
     * external app; this is why the timers check isFinishing first. The dialog and any web view
     * dialog are closed first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mMainDialog.isShowing())
            mMainDialog.dismiss();
        mWebView.closeDialog();
        if(!isMall){
            finish();
        }
    }
}
