/*
 * Sends HTTP requests for the SDK and reports each outcome to a CabbageSDKCallback as a tag string
 * plus a JSONObject. POST goes through the inner AsyncTask: doInBackground sends URL-encoded
 * key=value pairs built by dataFormat and keeps the body only on status 200, then onPostExecute on
 * the main thread turns the body into a result. GET goes through OkHttp, whose callback parses
 * code, msg and data on OkHttp's worker thread. A code of 0 in the reply is reported as
 * HTTP_REQUEST_SUCCESS, and anything else is reported as a failure. The static SSL helpers return
 * the platform's default hostname verifier and a socket factory backed by the default trust store.
 */
package jedi.cabbagesdk.module.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * heart网络请求类
 */
public class CabbageHeartHttp {




    /**
     * Each call creates a new single-use AsyncTask, so the result arrives later through the
     * callback on the main thread, not as a return value.
     */
    public void sendPost(String requestUrl, List<CabbageKVP> params, CabbageSDKCallback callback){
        HttpRequestMethod method = new HttpRequestMethod(params,callback);
        method.execute(requestUrl);
    }

    public void sendGet(String url, String params, int resultCode, CabbageSDKCallback callback){
        okhttpGet(url+"?"+params, callback);
    }







    /**
     * A new OkHttpClient is built for each request, and enqueue returns at once. Either onFailure
     * or onResponse then runs on an OkHttp background thread, so callback code that touches views
     * must switch threads itself.
     */
    private void okhttpGet(String get_url, final CabbageSDKCallback requestCallback) {
        CabbageLog.debug("okhttp_url ="+get_url);
        //1.构造Request
        Request request = new Request.Builder()
                .url(get_url)
                .get()
                .build();
        //2.将Request封装为Call
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        //3.执行Call，得到response //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CabbageLog.debug("okhttp_onFailure ="+e.getMessage());
                try {
                    // A transport failure, and a reply that can't be parsed (routed here from
                    // onResponse), both give code -100 and the exception message as msg.
                    JSONObject object = new JSONObject();
                    object.put("code",-100);
                    object.put("msg",e.getMessage());
                    requestCallback.onResult(" HTTP_REQUEST_FAIL",object);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the whole body, so the body is kept in a local and
                // parsed from that copy.
                final String body = response.body().string();
                CabbageLog.debug("okhttp_result ="+body);
                try {
                    // code, msg and data are all required. If any is missing or the body is not
                    // JSON, the failure is reported.
                    int code = new JSONObject(body).getInt("code");
                    String msg = new JSONObject(body).getString("msg");
                    String data = new JSONObject(body).getString("data");
                    JSONObject object = new JSONObject();
                    // Only the success payload carries data (kept as a string); the failure
                    // payload has just code and msg, e.g. {"code":5,"msg":"x","data":"…"} gives
                    // {code:5,msg:"x"}.
                    if (code == 0){
                        object.put("code",0);
                        object.put("msg",msg);
                        object.put("data",data);
                        requestCallback.onResult("HTTP_REQUEST_SUCCESS",object);
                    }else{
                        object.put("code",code);
                        object.put("msg",msg);
                        requestCallback.onResult(" HTTP_REQUEST_FAIL",object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Passing the parse error to onFailure gives callers a single failure shape,
                    // code -100, whatever went wrong.
                    onFailure(call, new IOException(e.getMessage()));
                }
            }
        });
    }




    /**
     * Performs the POST off the main thread and reports through the callback passed in.
     */
    private class HttpRequestMethod extends AsyncTask<String, Integer, String> {

        /**
         * Starts at 200 so onPostExecute can tell "no status received" (still 200 with a null
         * result) from a real non-200 status.
         */
        private int resultCode = HttpURLConnection.HTTP_OK;
        private int requestStyle = 0 ;
        /**
         * When requestStyle equals this value, doInBackground sends no body and leaves the request
         * method at HttpURLConnection's default GET.
         */
        private int GAME_CLEARANCE_CODE = 1 ;




        private List<CabbageKVP> params ;
        private CabbageSDKCallback callback ;

        /**
         * POST form: params supplies the body pairs and requestStyle stays 0.
         */
        public  HttpRequestMethod(List<CabbageKVP> params, CabbageSDKCallback callback ){
            this.params =params ;
            this.callback = callback;
        }



        /**
         * params stays null here, so only a style equal to GAME_CLEARANCE_CODE avoids dataFormat
         * reading it.
         */
        public  HttpRequestMethod(CabbageSDKCallback callback , int style ){
            this.callback = callback;
            this.requestStyle = style;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //开始执行前，调用此方法
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            String result = null;
            try {
                // params[0] is the URL given to execute(); this varargs argument hides the field,
                // which is why the body is read through this.params.
                URL url = new URL(params[0]);//初始化接口链接


                CabbageLog.debug("url ="+url);
                connection = (HttpURLConnection) url.openConnection();//创建链接
                //设置链接超时和读取超时
                connection.setConnectTimeout(CabbageConf.MAX_HTTP_CONNECTION_TIME);
                connection.setReadTimeout(CabbageConf.MAX_HTTP_CONNECTION_TIME);
                // getOutputStream() opens the connection (with the timeouts set above), so the body
                // is sent during this block, before connect().
                if (requestStyle != GAME_CLEARANCE_CODE){
                    //设置可出入和输出流
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);//是否使用缓存
                    connection.setRequestProperty("Content-type", "application/json");
                    connection.setRequestMethod("POST");//设置请求方法

                    //提交数据
                    String post_data = dataFormat(this.params, "UTF-8");//获取数据
                    // getBytes uses the default charset, but dataFormat's output is
                    // percent-encoded ASCII, so the bytes are the same under any common charset.
                    byte[] data = post_data.getBytes();//将字符串转解析成二进制
                    connection.getOutputStream().write(data);
                }

                // HttpURLConnection ignores connect() when getOutputStream has already opened the
                // connection, so this call matters only when no body was sent.
                connection.connect();

                //从服务器获取代码，当代码等于200表明连接成功
                resultCode = connection.getResponseCode();

                //拿到返回结果
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    // Only a 200 reply is read; any other status leaves result null and resultCode
                    // holding the status for onPostExecute.
                    inputStream = connection.getInputStream();
                    //通过字节转换方法拿到字符串
                    result = CabbageUtil.inputStreamToString(inputStream);
                }
                // Reached only when nothing threw, so after an exception requestStyle keeps its
                // old value.
                requestStyle = 0;
            } catch (Exception e) {
                // Any failure, including bad URLs, timeouts and encoding errors, is only printed,
                // and the task returns null.
                e.printStackTrace();
            } finally {
                //释放链接和关闭输入流
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (connection != null) {
                    // Disconnect runs on every path, after the stream close, so the socket is
                    // released even when reading failed.
                    connection.disconnect();
                }
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            // A null result (non-200 status or an exception) is reported as a failure with the
            // status, or -100 when no response came.
            if (result == null) {
                try {
                    JSONObject json = new JSONObject();
                    // Examples: status 404 gives code 404 and msg "ERROR_CODE: 404"; an exception
                    // before any status leaves resultCode at 200, giving -100 and "ERROR_CODE:
                    // -100".
                    int code = resultCode == HttpURLConnection.HTTP_OK ? -100 : resultCode;
                    json.put("code", code);
                    json.put("msg", "ERROR_CODE: " + code);
                    callback.onResult(" HTTP_REQUEST_FAIL", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            CabbageLog.debug("HttpResponseResule:"+result);

            JSONObject json = new JSONObject();

            try {

                // A body without "code" counts as success because optInt defaults to 0. A non-JSON
                // body is reported as a failed request.
                int code = new JSONObject(result).optInt("code",0);
                String msg = new JSONObject(result).optString("msg","");
                // The success payload keeps the raw body under "content" with "result" 0, unlike
                // the GET path's code/msg/data; for example {"code":2,"msg":"bad"} gives a failure
                // with code 2 and msg "bad".
                if (result != null && code == 0) {
                    json.put("result", 0);
                    json.put("content", result);
                    callback.onResult("HTTP_REQUEST_SUCCESS", json);
                } else {
                    json.put("code", code);
                    json.put("msg", msg);
                    callback.onResult(" HTTP_REQUEST_FAIL", json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that isn't JSON is reported through the null branch; resultCode is 200
                // here, so callers get code -100.
                onPostExecute(null);
            }




        }
    }

    /**
     * 根据参数列表，将其转换为如下格式的字符串: key1=value1&key2=value2&key3=value3
     * @param parameters
     * @param encode
     * @return 如上面所描述结构的字符串
     */
    public static String dataFormat(List<? extends CabbageKVP> parameters, String encode) {
        // Example: pairs (a,"1") and (b,"x y") with "UTF-8" give "a=1&b=x+y". An empty list gives
        // "".
        StringBuilder url = new StringBuilder();
        for (CabbageKVP param : parameters) {
            final String key = encode(param.getKeyName(), encode);
            final String value;
            String string = String.valueOf(param.getKeyValue());
            if (string != null) {
                value = encode(string, encode);
            } else {
                value = "";
            }
            // The "&" is added only when something is already written, so it sits between pairs
            // and never leads or trails.
            if (url.length() > 0) {
                url.append("&");
            }
            url.append(key).append("=").append(value);
        }
        CabbageLog.debug("HttpRequest Data format :"+url.toString());
        return url.toString();
    }

    /**
     * 将提交的数据进行URL编码, 防止出现乱码
     * @param value
     * @param encode
     * @return 返回经过URL编码之后的字符串数据
     */
    private static String encode(String value, String encode) {
        try {
            // A null charset name falls back to ISO-8859-1; doInBackground always passes "UTF-8".
            if (encode == null) {
                encode = "ISO-8859-1";
            }
            return URLEncoder.encode(value, encode);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception; inside doInBackground this
            // is caught by the general catch, and the task reports failure.
            throw new IllegalArgumentException(e);
        }
    }




    /**
     * Returns the platform default verifier, which checks the certificate host name as the system
     * normally does.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }


    /**
     * The context's trust managers come from getTrustManager, with a fresh SecureRandom. Any setup
     * error is rethrown unchecked, so callers see a RuntimeException instead of a checked one.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, getTrustManager(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 使用系统默认的证书校验
    private static TrustManager[] getTrustManager() throws GeneralSecurityException {
        // Calling init with a null KeyStore makes the factory use the system's default trust
        // store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }



}
