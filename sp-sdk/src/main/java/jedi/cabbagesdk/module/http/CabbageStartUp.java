/*
 * Fetches privacy and permission settings at startup and then always asks IntentToActivity to show
 * the privacy screen. getPrivacyData builds a GET URL from CabbageConf and CabbageClientParams.
 * The OkHttp callback writes the reply's flags into static fields on CabbageSDKAPP before
 * showPrivacy runs, so that screen sees the new values. On any failure the flags keep their
 * earlier values.
 */
package jedi.cabbagesdk.module.http;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import java.io.IOException;

import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.view.IntentToActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私请求类
 */
public class CabbageStartUp {




    /**
     * volatile makes sure another thread sees a fully built instance in getInstance's unlocked
     * first check.
     */
    private volatile static CabbageStartUp sInst;


    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two racing threads from creating two instances.
     */
    public static CabbageStartUp getInstance() {
        if (sInst == null) {
            synchronized (CabbageStartUp.class) {
                if (sInst == null)
                    sInst = new CabbageStartUp();
            }
        }
        return sInst;
    }




    /**
     * 获取隐私信息
     */
    public void getPrivacyData(){
        // Returns at once; the flags are updated later on an OkHttp thread.
        okhttpGet(CabbageConf.CABBAGE_START_UP+ "?"+CabbageClientParams.firstActivation());
    }





    private void okhttpGet(String get_url) {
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
                // showPrivacy runs on the UI thread, so this worker goes back to OkHttp's pool. A
                // failed request still shows privacy with the current flags.
                IntentToActivity.getsInst().showPrivacy();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                CabbageLog.debug("okhttp_result ="+body);
                try {
                    // data must be present even when code is nonzero; otherwise the JSONException
                    // path shows privacy with no flags changed.
                    int code = new JSONObject(body).getInt("code");
                    String data = new JSONObject(body).getString("data");
                    if (code ==0){
                        // is_policy_show is required. If it is missing, this line throws before
                        // the other two fields are set, so none of the three changes.
                        // is_permission_show defaults to "1" and version_code to 0.
                        CabbageSDKAPP.isPrivacyOn = new JSONObject(data).getString("is_policy_show");
                        CabbageSDKAPP.isShowPermission = new JSONObject(data).optString("is_permission_show","1");
                        CabbageSDKAPP.versionCode = new JSONObject(data).optInt("version_code",0);
                    }

                    // Reached for any code; a body that can't be read shows privacy with the current flags.
                    IntentToActivity.getsInst().showPrivacy();
                } catch (JSONException e) {
                    e.printStackTrace();
                    IntentToActivity.getsInst().showPrivacy();
                }
            }
        });
    }
}
