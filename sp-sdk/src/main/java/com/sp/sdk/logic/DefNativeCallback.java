/*
 * Turns the raw text a web page returns for a native call into a typed object and hands both to
 * the subclass. onResult(String) from NativeCallback runs responseHandler, which finds the
 * subclass's type argument by reflection, parses the text with Gson and calls the abstract
 * onResult(String, T). If setContext was given an Activity and the text is not empty, delivery is
 * posted to that Activity's UI thread; otherwise it runs on the caller's thread. Empty text is
 * replaced by a fallback JSON with status -5.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.core.callback.NativeCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * web调用原生接口的回调实例
 */
public abstract class DefNativeCallback<T> implements NativeCallback {
    /**
     * Only used to find an Activity for UI-thread delivery.
     */
    private Context mContext;

    public DefNativeCallback() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onResult(final String txt) {
        responseHandler(txt);
    }

    private void responseHandler(final String txt) {
        Activity activity = null;
        if (mContext != null) {
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
        }
        // An exception from getActualTypeClass is caught and leaves the type null, so the subclass
        // then receives a null bean.
        Class<T> actualTypeClass = null;
        try {
            actualTypeClass = (Class<T>) getActualTypeClass(this.getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Class<T> finalActualTypeClass = actualTypeClass;
        if (!TextUtils.isEmpty(txt)) {
            if (activity != null) {
                // Parsing and the callback run later on the UI thread, so onResult(String) can
                // return before onResult(String, T) is called.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (finalActualTypeClass != null) {
                            T dataBean;

                            try {
                                Gson gson = new Gson();
                                dataBean = gson.fromJson(txt, finalActualTypeClass);
                                onResult(txt, dataBean);
                            } catch (JsonSyntaxException jsonSyntaxException) {
                                onResult(txt, null);
                            }
                        } else {
                            onResult(txt, null);
                        }
                    }
                });
            } else {

                if (actualTypeClass != null) {
                    T dataBean;

                    try {
                        Gson gson = new Gson();
                        dataBean = gson.fromJson(txt, actualTypeClass);
                        onResult(txt, dataBean);
                    } catch (JsonSyntaxException jsonSyntaxException) {
                        String fallbackJson = "{\"status\":-5,\"msg\":\"服务器没有返回数据解析异常\"}";
                        Gson gson = new Gson();
                        dataBean = gson.fromJson(fallbackJson, finalActualTypeClass);
                        onResult(txt, dataBean);
                    }
                } else {
                    onResult(txt, null);
                }
            }
        } else {
            // Empty or null text: the fallback JSON replaces txt itself, and this runs on the
            // caller's thread even when an Activity is set.
            String fallbackJson = "{\"status\":-5,\"msg\":\"服务器没有返回数据\"}";
            T dataBean = null;
            if (finalActualTypeClass != null) {
                Gson gson = new Gson();
                dataBean = gson.fromJson(fallbackJson, finalActualTypeClass);
            }
            onResult(fallbackJson, dataBean);
        }
    }

    /**
     * 根据类获取实际泛型对应的具体类
     *
     * @param clazz 需要解析的类
     * @return 具体的类
     */
    public static Class<?> getActualTypeClass(Class<?> clazz) {
        // For class Foo extends DefNativeCallback<Bar> this returns Bar.class. A raw superclass
        // makes the ParameterizedType cast fail; a generic argument such as List<Bar> makes the
        // Class cast fail.
        Type genericSuperclass = clazz.getGenericSuperclass();
        ParameterizedType pt = (ParameterizedType) genericSuperclass;
        Type actualTypeArgument = pt.getActualTypeArguments()[0];
        return (Class) actualTypeArgument;
    }

    public abstract void onResult(String txt, T dataBean);
}
