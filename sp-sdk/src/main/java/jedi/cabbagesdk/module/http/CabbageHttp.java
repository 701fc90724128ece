/*
 * Sends HTTP requests with OkHttp and reports each outcome through a CabbageSDKCallback as a JSON
 * object tagged "HTTP_REQUEST_SUCCESS" or " HTTP_REQUEST_FAIL". sendGet appends a query string to
 * the URL, and sendPost sends a map as a form body. Both enqueue the call, so the callback runs
 * later on an OkHttp worker thread rather than on the caller's thread. Each request builds its own
 * OkHttpClient, and no state is kept between calls.
 */
package jedi.cabbagesdk.module.http;

import java.io.IOException;
import java.util.Map;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.util.CabbageLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 */
public class CabbageHttp {




    /**
     * The URL is built by plain string joining, so an empty params gives "U?" and a null params
     * gives "U?null".
     */
    public void sendGet(String url, String params, int resultCode, CabbageSDKCallback callback){
        okhttpGet(url+"?"+params, callback);
    }

    /**
     * Returns at once; the result arrives later through callback.
     */
    public void sendPost(final String url, final Map<String, String> params, final int resultCode, final CabbageSDKCallback callback){
        okhttpPost(url,params, callback);

    }


    /**
     * Fields are added in the map's iteration order. A null map posts an empty form body rather
     * than failing.
     */
    private void okhttpPost(String url, Map<String, String> params, final CabbageSDKCallback requestCallback) {
        CabbageLog.debug("okhttp_post_url ="+url);
        FormBody.Builder builder = new FormBody.Builder();

        //将表单的键值对添加到请求构建器中
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        //构建表单
        FormBody formBody = builder.build();
        //1.构造Request
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        //2.将Request封装为Call
        OkHttpClient okHttpClient = new OkHttpClient();
        // newCall only prepares the request; nothing is sent until enqueue.
        Call call = okHttpClient.newCall(request);
        //3.执行Call，得到response //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                CabbageLog.debug("okhttp_onFailure ="+e.getMessage());
                try {
                        JSONObject object = new JSONObject();
                        object.put("code",-100);
                        object.put("msg",e.getMessage());
                        // The message may be null when the IOException carries none.
                        requestCallback.onResult(" HTTP_REQUEST_FAIL",object);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx response, or a body without code and msg, is reported as a failure.
                if (response.isSuccessful()){
                    // string() reads the whole body into memory and consumes it, so it cannot be
                    // read a second time.
                    final String body = response.body().string();
                    CabbageLog.debug("okhttp_result ="+body);
                    try {
                        // The server's own object is passed on, so extra fields reach the
                        // callback. On code 0, "data" is rewritten as a string, or "" when absent.
                        JSONObject result = new JSONObject(body);
                        // code and msg are required.
                        int code = result.getInt("code");
                        String msg = result.getString("msg");
                        // For example, {"code":0,"msg":"ok","data":{"a":1}} makes data the text
                        // {"a":1}, which then replaces the nested object.
                        String data = result.optString("data");
                        if (code == 0){
                            result.put("code",0);
                            result.put("msg",msg);
                            result.put("data",data);
                            requestCallback.onResult("HTTP_REQUEST_SUCCESS",result);
                        }else{
                            // The failure tag has a leading space, unlike the success tag, so
                            // match it exactly.
                            requestCallback.onResult(" HTTP_REQUEST_FAIL",result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error is routed through onFailure, so the caller sees code -100
                        // with the parser's message instead of an exception.
                        onFailure(call, new IOException(e.getMessage()));
                    }
                }else{
                    CabbageLog.debug("okhttp_onFailure = response unsuccessful");
                    // The unread body is closed here because only the status is used.
                    response.close();
                    // For example, a 404 with reason "Not Found" gives the message "ERROR_CODE:
                    // 404    Not Found", later reported with code -100.
                    onFailure(call, new IOException("ERROR_CODE: " + response.code() + "    " + response.message()));
                }

            }
        });
    }

    /**
     * Unlike the POST path, a fresh object holding only code, msg and, on success, data is passed
     * on, so any other fields from the server are dropped.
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
                    JSONObject object = new JSONObject();
                    // A network error is reported as code -100 with the exception message, on an
                    // OkHttp worker thread.
                    object.put("code",-100);
                    object.put("msg",e.getMessage());
                    requestCallback.onResult(" HTTP_REQUEST_FAIL",object);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed regardless of HTTP status. A missing code, msg or data is
                // reported as a failure.
                final String body = response.body().string();
                CabbageLog.debug("okhttp_result ="+body);
                try {
                    // Each field re-parses the whole body. A missing field throws JSONException
                    // and ends in onFailure with code -100.
                    int code = new JSONObject(body).getInt("code");
                    String msg = new JSONObject(body).getString("msg");
                    String data = new JSONObject(body).getString("data");
                    JSONObject object = new JSONObject();
                    if (code == 0){
                        object.put("code",0);
                        object.put("msg",msg);
                        object.put("data",data);
                        // On success data is always a string, because getString converts a nested
                        // object or number to its text.
                        requestCallback.onResult("HTTP_REQUEST_SUCCESS",object);
                    }else{
                        // A nonzero server code is passed through unchanged, so the caller can
                        // tell it apart from the -100 used for network and parse errors.
                        object.put("code",code);
                        object.put("msg",msg);
                        requestCallback.onResult(" HTTP_REQUEST_FAIL",object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e.getMessage()));
                }
            }
        });
    }





}
