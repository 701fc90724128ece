/*
 * Sends SDK HTTP requests and reports each outcome to a CabbageSDKCallback as a tag string and a
 * JSONObject. The inner AsyncTask POSTs URL-encoded pairs from dataFormat, keeps the body only on
 * a 200 status, and decides success on the main thread. OkHttp handles GET and checks code, msg
 * and data on its worker thread. In both paths a reply code of 0 means success, and every other
 * case is reported as a failure.
 */
package jedi.cabbagesdk.module.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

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
 * 网络请求类
 */
public class CabbageOtherHttp {




    /**
     * Each call builds a new single-use AsyncTask; the outcome comes later through the callback on
     * the main thread.
     */
    public void sendPost(String requestUrl, List<CabbageKVP> params, CabbageSDKCallback callback){
        HttpRequestMethod method = new HttpRequestMethod(params,callback);
        method.execute(requestUrl);
    }

    public void sendGet(String url, String params, int resultCode, CabbageSDKCallback callback){
        okhttpGet(url+"?"+params, callback);
    }



    /**
     * A new OkHttpClient is created for every call. The enqueued callbacks run on an OkHttp
     * background thread, not the main thread.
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
                    // Network errors and unparseable replies (forwarded from onResponse) both come
                    // out as code -100 with the exception message.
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
                // The body can be read only once, so it is stored and each JSONObject is built
                // from this string.
                final String body = response.body().string();
                CabbageLog.debug("okhttp_result ="+body);
                try {
                    // Missing code, msg or data, or a non-JSON body, is reported as a failure.
                    int code = new JSONObject(body).getInt("code");
                    String msg = new JSONObject(body).getString("msg");
                    String data = new JSONObject(body).getString("data");
                    JSONObject object = new JSONObject();
                    // data is passed on only for code 0; a nonzero code sends just code and msg.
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
                    // Sending the JSON error through onFailure gives callers the same -100 failure
                    // shape as a network error.
                    onFailure(call, new IOException(e.getMessage()));
                }
            }
        });
    }




    private class HttpRequestMethod extends AsyncTask<String, Integer, String> {

        /**
         * The default of 200 lets onPostExecute see that no status arrived when the result is null
         * but this is unchanged.
         */
        private int resultCode = HttpURLConnection.HTTP_OK;
        private int requestStyle = 0 ;
        /**
         * A requestStyle equal to this skips the body, so the request keeps the default GET
         * method.
         */
        private int GAME_CLEARANCE_CODE = 1 ;




        private List<CabbageKVP> params ;
        private CabbageSDKCallback callback ;

        public  HttpRequestMethod(List<CabbageKVP> params, CabbageSDKCallback callback ){
            this.params =params ;
            this.callback = callback;
        }



        /**
         * No params are stored, so this form fits only the style that skips dataFormat.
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

                // This params is execute()'s varargs array, which hides the field; the body pairs
                // are read as this.params.
                URL url = new URL(params[0]);//初始化接口链接


                CabbageLog.debug("url ="+url);
                connection = (HttpURLConnection) url.openConnection();//创建链接
                //设置链接超时和读取超时
                connection.setConnectTimeout(CabbageConf.MAX_HTTP_CONNECTION_TIME);
                connection.setReadTimeout(CabbageConf.MAX_HTTP_CONNECTION_TIME);
                // Calling getOutputStream() connects (with the timeouts set above), so the body goes
                // out inside this block, ahead of connect().
                if (requestStyle != GAME_CLEARANCE_CODE){
                    //设置可出入和输出流
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);//是否使用缓存
                    connection.setRequestProperty("Content-type", "application/json");
                    connection.setRequestMethod("POST");//设置请求方法

                    //提交数据
                    String post_data = dataFormat(this.params, "UTF-8");//获取数据
                    byte[] data = post_data.getBytes();//将字符串转解析成二进制
                    // The body is percent-encoded ASCII, so getBytes' default charset does not
                    // change it.
                    connection.getOutputStream().write(data);
                }

                // connect() does nothing if getOutputStream already opened the connection; it only
                // opens one for the bodiless style.
                connection.connect();

                //从服务器获取代码，当代码等于200表明连接成功
                resultCode = connection.getResponseCode();

                //拿到返回结果
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    // Other statuses skip reading, leaving result null so onPostExecute reports
                    // the status code.
                    inputStream = connection.getInputStream();
                    //通过字节转换方法拿到字符串
                    result = CabbageUtil.inputStreamToString(inputStream);
                }
                // Skipped when an exception is thrown, so requestStyle is reset only after a clean
                // pass.
                requestStyle = 0;
            } catch (Exception e) {
                // Every exception is printed and swallowed; the null result becomes a failure
                // report.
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
                    connection.disconnect();
                }
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            // A null result (non-200 response or an error) is reported as a failure with the
            // status, or -100 when no response came.
            if (result == null) {
                try {
                    JSONObject json = new JSONObject();
                    // For example, a 500 reply gives code 500 and msg "ERROR_CODE: 500", and a
                    // timeout before any status gives -100.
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

                // A missing "code" is read as 0, which counts as success. A non-JSON body is
                // reported as a failed request.
                int code = new JSONObject(result).optInt("code",0);
                String msg = new JSONObject(result).optString("msg","");
                // On success the whole raw body goes under "content" with "result" 0; on failure
                // the reply's code and msg are passed on.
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
                // Re-entering with null while resultCode is still 200 reports a non-JSON body as
                // code -100.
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
        // Example: (id,"7") and (name,"a&b") give "id=7&name=a%26b" with UTF-8; no pairs gives an
        // empty string.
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
            // Writing "&" only after the first pair keeps separators between pairs only.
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
            // ISO-8859-1 is used only when no charset is given.
            if (encode == null) {
                encode = "ISO-8859-1";
            }
            return URLEncoder.encode(value, encode);
        } catch (UnsupportedEncodingException e) {
            // Wrapping makes a bad charset name an unchecked error, which doInBackground's catch
            // turns into a failure report.
            throw new IllegalArgumentException(e);
        }
    }



}
