/*
 * Turns the package's Callback interface into a typed callback. A subclass fixes T, and each
 * successful response body is optionally decrypted, parsed into T with Gson and passed to
 * onSuccess. Transport errors, empty bodies, non-2xx codes and JSON errors all end in
 * onFailure(Exception). setContext builds the loading dialog, which is dismissed on every outcome,
 * and results are posted to the UI thread when the context is an Activity. So setContext and
 * setIsEncrypt must be called before the response arrives if the dialog, UI-thread delivery and
 * decryption are to apply.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * T is read by reflection from the direct superclass's type argument. The concrete callback must
 * therefore subclass OKHttpCallback directly with a plain class, for example an anonymous
 * OKHttpCallback<SomeBean>. Otherwise parsing is skipped and onSuccess receives a null bean.
 */
public abstract class OKHttpCallback<T> implements Callback {

    private Context mContext;
    /**
     * While false, the body is parsed as plain JSON with no decryption step.
     */
    private boolean isEncrypt = false;
    private String mLoadingTip;
    private MainLoadingDialog mLoadingDialog;

    /**
     * An empty tip means startLoadingView never shows the dialog.
     */
    public OKHttpCallback() {
        this.mLoadingTip = "";
    }

    public OKHttpCallback(String loadingTip) {
        this.mLoadingTip = loadingTip;
    }

    /**
     * The context is stored first, so it still decides UI-thread delivery even if the dialog
     * constructor throws. In that case the exception is only printed and mLoadingDialog keeps its
     * previous value, which is null on a first call.
     */
    public void setContext(Context context) {
        this.mContext = context;
        try {
            this.mLoadingDialog = new MainLoadingDialog(context, mLoadingTip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置返回数据是否加密
     *
     * @param isEncrypt
     */
    public void setIsEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    //开启菊花
    protected void startLoadingView() {
        // The dialog is shown only when one exists and the tip is non-empty. The dismiss calls
        // elsewhere check only that the dialog exists.
        if (mLoadingDialog != null && !TextUtils.isEmpty(mLoadingTip)) {
            mLoadingDialog.show();
        }
    }

    /**
     * 拦截失败返回信息
     *
     * @param e
     */
    public abstract void onFailure(Exception e);

    /**
     * 拦截请求成功返回信息
     *
     * @param result 返回字符串
     * @param dataBean 返回解析对象
     */
    public abstract void onSuccess(String result, T dataBean);

    @Override
    public void onFailure(Call call, final IOException e) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // With a non-finishing Activity, onFailure(e) and the optional no-network toast both run
        // on the UI thread, and the return stops a second delivery. Otherwise onFailure runs on
        // the calling thread with no toast.
        if (mContext != null && mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailure(e);
                        // The extra toast appears only when XNetworkUtil.getAPNType returns -1.
                        // Its text is the string resource named no_network, looked up by name
                        // through XResourceUtil.
                        if (XNetworkUtil.getAPNType(mContext) == -1) {
                            ToastUtils.toastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "no_network")));
                        }
                    }
                });
                return;
            }
        }
        onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // The dialog is dismissed before parsing, so a slow decrypt or Gson parse runs with no
        // dialog on screen.
        responseHandler(response);
    }

    /**
     * 处理响应数据
     *
     * @param response 请求返回数据
     */
    private void responseHandler(Response response) {
        // This choice alone decides whether onSuccess is posted to the UI thread or called on the
        // current thread.
        final Activity activity = (mContext != null && mContext instanceof Activity) ?
                (Activity) mContext : null;

        try {
            if (response.isSuccessful()) {
                //获取泛型T的class 对象
                Class<T> actualTypeClass = null;
                try {
                    // If reflection fails, the exception is printed and the class stays null. The
                    // raw text is then still delivered, with a null bean.
                    actualTypeClass = (Class<T>) getActualTypeClass(getClass());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reading the whole body can throw IOException. That is caught below and reported
                // as a failure carrying the same message.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {

                    if (isEncrypt) { // 解密返回数据
                        // An encrypted body must be a JSON array [cipher, iv]: element 0 is the
                        // ciphertext and element 1 the IV, both passed with
                        // ParamsGenerate.getEncryptKey() to AESEncryptor.decrypt. optString yields
                        // an empty string for a missing element, and a body that is not an array
                        // throws JSONException.
                        JSONArray jsonArray = new JSONArray(result);
                        String resultCipher = jsonArray.optString(0);
                        String resultIv = jsonArray.optString(1);
                        result = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), resultIv, resultCipher);
                    }

                    //将JSON转对象
                    if (activity != null) {
                        //主线程返回
                        final String finalResult = result;
                        // Final copies let the anonymous Runnable capture the decrypted text and
                        // the resolved class.
                        final Class<T> finalActualTypeClass = actualTypeClass;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalActualTypeClass != null) {
                                    try {
                                        Gson gson = new Gson(); //JSON解析对象
                                        // Malformed JSON is not treated as a failure:
                                        // JsonSyntaxException is caught and onSuccess still runs
                                        // with the raw text and a null bean.
                                        T dataBean = gson.fromJson(finalResult, finalActualTypeClass);
                                        onSuccess(finalResult, dataBean);
                                    } catch (JsonSyntaxException e) {
                                        onSuccess(finalResult, null);
                                    }
                                } else {
                                    onSuccess(finalResult, null);
                                }
                            }
                        });
                    } else {
                        // With no Activity context, the parse and onSuccess run on the thread that
                        // delivered the response, using the same null-bean fallbacks as the UI
                        // path.
                        if (actualTypeClass != null) {
                            try {
                                Gson gson = new Gson(); //JSON解析对象
                                T dataBean = gson.fromJson(result, actualTypeClass);
                                onSuccess(result, dataBean);
                            } catch (JsonSyntaxException e) {
                                onSuccess(result, null);
                            }
                        } else {
                            onSuccess(result, null);
                        }
                    }
                } else {
                    onFailure(null, new IOException("服务器没有返回数据"));
                }
            } else {
                // Any non-2xx status goes to onFailure, on the UI thread as a network failure does,
                // with the code and message, e.g. "ERROR_CODE: 500    " followed by the reason text.
                response.close();
                onFailure(null, new IOException("ERROR_CODE: " + response.code() + "    " + response.message()));
            }
        } catch (IOException e) {
            // The IOException is rewrapped with only its message, then routed through the same
            // dialog-dismiss and UI-thread failure path.
            onFailure(null, new IOException(e.getMessage()));
        } catch (JSONException e) {
            e.printStackTrace();
            // JSONException can arise here only from reading the encrypted array. It is reported
            // under one generic parse-error message, after its stack trace is printed.
            onFailure(null, new IOException("服务器返回的数据解析异常"));
        }
    }

    /**
     * 通过类(继承自超类或者接口)反射获取超类的泛型类型(Class)
     * @param clazz 从该Class获取超类的泛型类型
     *
     * @return Class
     */
    public static Class<?> getActualTypeClass(Class<?> clazz) {
        // Takes the first type argument of the generic superclass. A raw or non-generic superclass
        // fails the ParameterizedType cast, and an argument such as List<Foo> or a type variable
        // fails the Class cast; both throw ClassCastException.
        return (Class<?>) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
