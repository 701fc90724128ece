/*
 * Wraps one shared OkHttpClient for form and query requests. It keeps server cookies in three
 * places: a static in-memory map, a persistent store and the WebView CookieManager. It also drives
 * a websocket with a two-minute ping watchdog. getInstance must run first, because it sets the
 * static context and builds the client and its cookie jar once; the get and post methods do
 * nothing while the client is null. The cookie jar saves response cookies to the map and the
 * store, then pushes the map into WebView, and it loads request cookies from the store.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.http.internal.publicsuffix.PublicSuffixDatabase;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XCommUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttp {
    /**
     * Used for the connect, read and write timeouts alike, in milliseconds, so each phase of a
     * request on the shared client may take up to 5 seconds.
     */
    private static final long CONNECT_TIME_OUT = 5000;
    private static OkHttpClient mOkHttpClient;
    private static OkHttp okHttp; //单例

    private static Context mContext;//请求的的 Activity 对象
    //存储cookie，用于同步到WebView
    private static HashMap<String, String> mCookie;

    public static int MSG_FIRST = 0x00010001;
    public static final int MSG_WAIT_PING = 0x00010002;
    public WsManager wsBaseManager;
    /**
     * 120000 ms, the delay between the ping step and the reconnect step of the handler cycle.
     */
    public static final int RETRY_INSTANCE = 1000 * 60 * 2;

    /**
     * Runs a two-step cycle. MSG_FIRST sends a ping and schedules MSG_WAIT_PING two minutes later.
     * MSG_WAIT_PING closes the socket, reconnects and schedules MSG_FIRST again, so the cycle
     * repeats until wbsClose runs from elsewhere.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FIRST) {
                LogUtil.d(Constant.TAG, "第一次等两分钟后发送ping包");
                sendPing();
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_PING, RETRY_INSTANCE);
            } else if (msg.what == MSG_WAIT_PING) {
                LogUtil.d(Constant.TAG, "发送ping包后，等待两分钟无响应后断开重连: ");
                // wbsClose removes every pending message, so it must run before the next MSG_FIRST
                // is posted or that post would be wiped too.
                wbsClose();
                reConnect();
                mHandler.sendEmptyMessageDelayed(MSG_FIRST, RETRY_INSTANCE);
            }

        }
    };


    /**
     * Builds the socket URL from the configured base plus the current session id, with an empty
     * order_id, and reuses MasterAPI's activity and status listener.
     */
    private void reConnect() {
        String wsk_url = Constant.WEBSOCKET_URL + "session_id=" + Constant.sessionId + "&order_id=";
        wbsConnect(
                MasterAPI.getInstance().getActivity(),
                wsk_url,
                MasterAPI.getInstance().mMainModel.wsBaseStatusListener);
    }

    /**
     * Sends the JSON ping only when both a manager and its socket exist; otherwise the ping is
     * dropped without error.
     */
    private void sendPing() {
        LogUtil.e(Constant.TAG, "send Ping 包");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("M", "");
            jsonObject.put("C", "socket");
            jsonObject.put("A", "socket_message_ping");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (wsBaseManager != null && wsBaseManager.getWebSocket() != null) {
            wsBaseManager.getWebSocket().send(jsonObject.toString());
        }
    }

    //获取OkHttpRequest实例
    public static OkHttp getInstance(Context context) {
        if (context instanceof Activity) {
            mContext = context;
        } else {
            mContext = MasterAPI.getInstance().getActivity();
        }
        if (okHttp == null || mOkHttpClient == null) {
            if (okHttp == null) {
                okHttp = new OkHttp();
            }
            if (mCookie == null) {
                mCookie = new HashMap<String, String>();
            }
            if (mOkHttpClient == null) {

                // Receives the caller's context as passed, not the Activity chosen above.
                PublicSuffixDatabase.get().setContext(context);

                OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

                // 设置连接超时时间

                httpBuilder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);

                // 设置读取超时时间

                httpBuilder.readTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);

                // 设置写入超时时间

                httpBuilder.writeTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
                httpBuilder.cookieJar(new CookieJar() {    //自定义实现的cookie接口
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        if (cookies != null) {
                            if (mCookie == null) {
                                mCookie = new HashMap<String, String>();
                            }
                            for (Cookie cookie : cookies) {
                                // A value of "deleted" is not stored, but an earlier value under
                                // the same name stays in the map.
                                if (!"deleted".equals(cookie.value())) {
                                    mCookie.put(cookie.name(), cookie.value());

                                }
                            }
                        }

                        //缓存cookie

                        PersistentCookieStore cookieStore = new PersistentCookieStore(ActivityManager.getInstance().getApplication());//自定义的cookie存储类

                        // Each "deleted" cookie is removed from the persistent store and wipes all
                        // WebView cookies; every other cookie is saved under the response host.
                        if (cookies != null && cookies.size() > 0) {

                            for (Cookie item : cookies) {
                                //在服务器有对某个key的时效时间有处理，则判断该key的值是否为deleted,就可以删除本地对应的key数据
                                if ("deleted".equals(item.value())) {
                                    cookieStore.remove(url, item);
                                    cleanWebviewCookie();
                                    continue;
                                }
                                cookieStore.add(url.host, item);
                            }


                        }
                        // Runs after every response, even one with no cookies, and pushes the
                        // whole in-memory map to WebView for this host through the array overload,
                        // which does not clear existing WebView cookies first.
                        synchronousWebCookies(mContext, url.host, getCookie());//内存中的cookie同步到WebView

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {  //如果保存过cookie，再请求，则携带cookie数据过去
                        // Reads from a fresh store object on each request, built from the saved
                        // context or, if that is null, the application.
                        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext != null ? mContext : ActivityManager.getInstance().getApplication());
                        return cookieStore.get(url);

                    }
                });
                mOkHttpClient = httpBuilder.build();
            }
        }
        return okHttp;
    }


    //返回OkHttpClient实例
    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    // get 请求

    public void get(String url, OkHttpParams params, OKHttpCallback callback) {
        // Binds the callback to MasterAPI's activity rather than mContext. The loading view starts
        // even when no request is sent.
        callback.setContext(MasterAPI.getInstance().getActivity());
        callback.startLoadingView();

        if (mOkHttpClient != null) {

            Request request = new Request.Builder()
                    .url(XCommUtil.getUrlWithParams(url, params))
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(callback);
        }
    }

    //  参数作为请求头发送的 post 请求
    public void postHeader(String url, OkHttpParams params, OKHttpCallback callback) {
        callback.setContext(mContext);
        callback.startLoadingView();
        if (mOkHttpClient != null) {
            FormBody.Builder builder = new FormBody.Builder();
            HashMap<String, String> requestParams = params.getParams();
            RequestBody requestBody = builder.build();

            Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }

            Request request = requestBuilder.build();

            Call call = mOkHttpClient.newCall(request);

            call.enqueue(callback);
        }
    }

    // 发送 post 请求
    public void post(String url, OkHttpParams params, OKHttpCallback callback) {
        callback.setContext(mContext);
        callback.startLoadingView();
        if (mOkHttpClient != null) {
            FormBody.Builder builder = new FormBody.Builder();
            HashMap<String, String> requestParams = params.getParams();
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            RequestBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);

            call.enqueue(callback);
        }
    }

    // 发送 post 请求
    public void post(String url, OkHttpParams params, boolean isEncrypt, OKHttpCallback callback) {
        // Sets the encryption flag on the callback before the request is queued, so the callback
        // sees it when the response arrives.
        callback.setIsEncrypt(isEncrypt);
        this.post(url, params, callback);
    }

    /**
     * Uses a plain Callback with no context or loading view; null params produce an empty form
     * body.
     */
    public void post(final String address, final OkHttpParams params, final Callback callback) {

        if (mOkHttpClient != null) {
            FormBody.Builder builder = new FormBody.Builder();

            if (params != null) {
                HashMap<String, String> requestParams = params.getParams();
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(address)
                    .post(body)
                    .build();

            mOkHttpClient
                    .newCall(request)
                    .enqueue(callback);

        }
    }



    /**
     * Plain GET with no parameters or loading view; nothing is sent while the client is null.
     */
    public void get(final String address, final Callback callback) {


        if (mOkHttpClient != null) {
            Request request = new Request.Builder().url(address).build();
            mOkHttpClient.newCall(request).enqueue(callback);
        }


    }

    /**
     * 下载文件
     */

    public Call download(final String url,
                         final DownloadListener downloadListener,
                         long startsPoint,
                         Callback callback) {


        // Asks the server only for bytes from the resume offset on; for example, startsPoint 1024
        // sends "bytes=1024-".
        Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + startsPoint + "-")//断点续传要用到的，指示下载的区间
                .build();

        // Wraps each network response body in DownloadResponseBody with the same offset and
        // listener.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse, startsPoint, downloadListener))
                        .build();
            }
        };

        // A new client is built for every download, so the shared client's cookie jar and 5-second
        // timeouts do not apply. The returned Call lets the caller cancel it.
        OkHttpClient.Builder dlOkhttp = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor);

        Call call = dlOkhttp.build().newCall(request);

        call.enqueue(callback);

        return call;
    }

    /**
     * 清除 cookie
     */

    public static void cleanCookie() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(ActivityManager.getInstance().getApplication());// 清除本地缓存的所有  cookie
        cookieStore.removeAll();
        //清除 webview 的 cookie
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, CookieSyncManager must exist before CookieManager is used.
            CookieSyncManager.createInstance(ActivityManager.getInstance().getApplication());
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        //清除内存中缓存的 cookie
        if (mCookie != null) {
            mCookie.clear();
        }

    }

    /**
     * 清除有关 webview 本身的 cookie
     */

    public static void cleanWebviewCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

    }

    /**
     * 根据 url 和 cookie中的 key=value  创建  Cookie 对象
     */

    public static Cookie cookieBuild(String url, String cookie) {
        String[] cookieValue = cookie.split("=");
        if (cookieValue.length >= 2) {
            Cookie.Builder builder = new Cookie.Builder();
            builder.domain(CommonUtil.getDomainForUrl(url));
            builder.name(cookieValue[0]);
            builder.value(cookieValue[1]);
            builder.path("/");
            builder.expiresAt(System.currentTimeMillis());
            builder.hostOnly = false;
            builder.secure = false;
            builder.persistent = false;
            return builder.build();
        }

        return null;
    }

    /**
     * 设置 cookie ，给 mCookie 中添加键值对
     *
     * @param cookies
     */

    public static void setCookie(String[] cookies) {
        for (String cookie : cookies) {
            String[] cookieValue = cookie.split("=");
            if (cookieValue.length >= 2) {
                mCookie.put(cookieValue[0], cookieValue[1]);
            }
        }
    }

    /**
     * 获取 cookies
     */

    public static String[] getCookie() {
        StringBuffer sb = new StringBuffer();
        Iterator iterator = mCookie.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry entry = (Map.Entry) iterator.next();
            if (!TextUtils.isEmpty((CharSequence) entry.getKey()) && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                sb.append(entry.getKey() + "=");
                sb.append(entry.getValue() + ";");
            }
        }

        return sb.toString().split(";");

    }

    /**
     * 同步webView 与 okhttp 的 cookie
     */

    public static void synchronousWebCookies(Context context, String url, String cookies) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookies)) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        cookieManager.setCookie(url, cookies);

        // Persists the change, using the sync manager before Lollipop and flush from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

    }


    /**
     * 同步webView 与 okhttp 的 cookie
     */

    public static void synchronousWebCookies(Context context, String url, String[] cookies) {
        synchronousWebCookies(context, url, cookies, false);
    }

    /**
     * Sets each string as its own cookie for the URL and clears existing WebView cookies only when
     * isRemoveAllCookie is true. A null, empty array or empty URL does nothing.
     */
    public static void synchronousWebCookies(Context context, String url, String[] cookies, boolean isRemoveAllCookie) {
        if (TextUtils.isEmpty(url) || cookies == null || cookies.length <= 0) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (isRemoveAllCookie) {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }

        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

    }

    //链接websocket

    public void wbsConnect(Context context, String url, WsStatusListener wsBaseStatusListener) {

        wsBaseManager = new WsManager.Builder(context)
                .client(
                        new OkHttpClient().newBuilder()
                                .pingInterval(15, TimeUnit.SECONDS)//每15秒发送一次ping
                                .retryOnConnectionFailure(true)
                                .build()
                )
                .needReconnect(true)// 设置需要重连
                .wsUrl(url)
                .build();

        wsBaseManager.setWsStatusListener(wsBaseStatusListener);
        wsBaseManager.startConnect();

    }


    /**
     * Removing callbacks and messages with a null token clears every pending handler message. The
     * main model's time is reset to 0 before the socket is stopped.
     */
    public void wbsClose() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeMessages(MSG_FIRST);
        MasterAPI.getInstance().mMainModel.time = 0;
        LogUtil.d("mMainModel.time===" + MasterAPI.getInstance().mMainModel.time);

        mHandler.removeMessages(MSG_WAIT_PING);
        if (wsBaseManager != null) {
            wsBaseManager.stopConnect();
        }
    }

    /**
     * Does nothing until wbsConnect has created a manager.
     */
    public void wbsNeedReconnect() {
        if (wsBaseManager != null) {
            wsBaseManager.needReconnect();
        }
    }

}
