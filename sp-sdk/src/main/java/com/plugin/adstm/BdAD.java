/*
 * Adapts the IAdSystem hooks to the BaiduAction library. init reads the action set ID and secret
 * key from the game_config.properties asset, configures the library and logs ACTIVATE_APP. The
 * register, active and pay hooks log their matching actions and post an event-bus notice.
 * handleLogAction scans log text for each action's success message and records it in preferences,
 * and hooks with no matching action are empty.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BdAD  implements IAdSystem {

    public static final String TAG = BdAD.class.getSimpleName();

    public static final String REGISTER = "REGISTER";
    public static final String PURCHASE = "PURCHASE";

    @Override
    public void init(Context context) {
        initBaidu(context.getApplicationContext());
    }

    @Override
    public void upUnInstall(JSONObject uninstallData) {}

    /**
     * Only uid goes into the payload; method and registerData are not sent.
     */
    @Override
    public void upRegister(String method, String uid, boolean isSuccess, JSONObject registerData) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registration is reported only when isSuccess is true; otherwise this does nothing.
        if(isSuccess){
            BaiduAction.logAction(REGISTER, obj);
            EventUtils.postEventBus("upRegister", "upRegister");
            Log.e("baidu_action", "upRegister  end");
        }
    }

    @Override
    public void upLogin(String method, String uid, boolean isSuccess) { }

    @Override
    public void upActive(JSONObject activeData) {
        BaiduAction.logAction("START_APP");
        // enableClip, set to false during init, is switched on only here, after START_APP is
        // logged.
        BaiduAction.enableClip(true);
        EventUtils.postEventBus("upActive", "upActive");
        Log.e("baidu_action", "upActive  end");
    }

    @Override
    public void upFirstPay(double money, JSONObject udata) { }

    @Override
    public void upPay(double money, JSONObject udata) {
        try {
            String out_trade_no = udata.optString("order_id");
            // For example, money 6.0 stores 600.0; the caller's udata is modified in place and is
            // the object sent. A null udata throws a NullPointerException, which the JSONException
            // handler does not catch.
            udata.put("purchase_money", money*100);   	//交易金额，单位为分
            BaiduAction.logAction(PURCHASE, udata);
            Log.e(TAG, "百度支付已上报: " + out_trade_no);
            EventUtils.postEventBus("upPay", "upPay");
            Log.e("baidu_action", "upPay  end");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upGameData(JSONObject enterGameData) {
        EventUtils.postEventBus("upGameData", "upGameData");
    }

    @Override
    public void uplevel(Activity act, String level) { }

    @Override
    public void handleLogAction(Context context, final String logcat) {
        // The three checks are independent, so one log line containing several success messages
        // updates each matching counter and flag.
        if(logcat.contains("ACTIVATE_APP 行为上报成功")) {
            CommonUtils.saveTimes("active_times", context);
            CommonUtils.savePreference(context, "active", true);
        }
        if(logcat.contains("REGISTER 行为上报成功")) {
            CommonUtils.saveTimes("register_times", context);
            CommonUtils.savePreference(context, "register", true);
        }
        if(logcat.contains("PURCHASE 行为上报成功")) {
            CommonUtils.saveTimes("purchase_times", context);
            CommonUtils.savePreference(context, "purchase", true);
        }
    }


    @Override
    public void setOaId(String oaid) {
        BaiduAction.setOaid(oaid);
        // The privacy status is set only here, together with the OAID.
        BaiduAction.setPrivacyStatus(1);
    }

    private static void initBaidu(Context context) {
        Log.e("baidu_action", "baidu_init  start");
        Map<String, String> channelConfig = CommonUtils.getAssetPropConfig(context, "game_config.properties");
        String BAIDU_USER_ACTION_SET_ID = channelConfig.get("BAIDU_USER_ACTION_SET_ID");
        String BAIDU_APP_SECRET_KEY = channelConfig.get("BAIDU_APP_SECRET_KEY");
        BaiduAction.setPrintLog(true);
        BaiduAction.enableClip(false);
        BaiduAction.enableBackgroundRequest(false);
        BaiduAction.disenableMiit(true);
        // Integer.parseInt throws NumberFormatException when BAIDU_USER_ACTION_SET_ID is missing
        // or not numeric, ending init before BaiduAction.init runs.
        BaiduAction.init(context.getApplicationContext(), Integer.parseInt(BAIDU_USER_ACTION_SET_ID), BAIDU_APP_SECRET_KEY);
        BaiduAction.setActivateInterval(context.getApplicationContext(), 30);
        BaiduAction.enableAndroidId(false);

        // ACTIVATE_APP is logged on every init call, after the library is configured.
        BaiduAction.logAction("ACTIVATE_APP");
        Log.e("baidu_action", "baidu_init  end");
    }

    @Override
    public void onPause(Activity mainActivity) {}

    @Override
    public void onResume(Activity mainActivity) {}

    @Override
    public void onExitApp() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

}
