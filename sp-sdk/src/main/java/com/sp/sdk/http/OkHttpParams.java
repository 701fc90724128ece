/*
 * Collects request parameters as strings, storing null values as empty strings, for OkHttp's
 * request methods.
 */
package com.sp.sdk.http;

import java.util.HashMap;

/**
 * 请求参数类 Model
 */

public class OkHttpParams {

    private HashMap<String, String> params = new HashMap<>();


    public void put(String key, Object value) {
        params.put(key, value == null ? "" : value.toString());

    }

    // 返回请求参数
    public HashMap<String, String> getParams() {
        return params;
    }
}
