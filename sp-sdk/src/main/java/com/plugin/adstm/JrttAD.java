/*
 * Adapts the IAdSystem hooks to the AppLog library and its GameReportHelper. It also forwards
 * uninstall, active, pay and game-data payloads to AdMkt when they carry a true isUpMkt. init
 * reads JRTT_APPID and JRTT_CHANNEL from the game_config.properties asset, builds the InitConfig
 * and starts AppLog. It also keeps the context that upActive later reads preferences through, so
 * init must run first. onPause and onResume pass the activity to AppLog, and handleLogAction turns
 * log text into saved counters and flags.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.plugin.utils.XPreferenceUtil;

import java.util.Map;

import org.json.JSONObject;

public class JrttAD implements IAdSystem {

    public static final String TAG = GdtAD.class.getSimpleName();
    /**
     * Set only in init; upActive reads preferences through it.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        Log.e("Tea_log","spsdk== 头条init、激活");
        mContext = context;
        Map<String, String> channelConfig = CommonUtils.getAssetPropConfig(context.getApplicationContext(), "game_config.properties");
        String jrttAppid = channelConfig.get("JRTT_APPID");
        String jrttChannel = channelConfig.get("JRTT_CHANNEL");
        final InitConfig config = new InitConfig(jrttAppid, jrttChannel);
        config.setUriConfig(0);
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable t) {
                Log.d("Tea_log", msg, t);
            }
        });

        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        config.setEnablePlay(true);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setLogEnable(true);
        // AppLog encryption and compression are turned off before init, and the library's log
        // output goes to Log.d under Tea_log.
        AppLog.setEncryptAndCompress(false);
        AppLog.init(mContext.getApplicationContext(), config);
        String version = AppLog.getInstance().getSdkVersion();
        Log.d("Tea_log", "sdk version: " + version);

        Log.d("Tea_log", "init  end");
    }

    @Override
    public void upUnInstall(JSONObject uninstallData) {
        try {
            // getBoolean throws when isUpMkt is missing or not convertible to a boolean; the catch
            // swallows it, so AdMkt is skipped.
            boolean isMkt = uninstallData.getBoolean("isUpMkt");
            if(isMkt){
                AdMkt.upUnInstall(uninstallData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upRegister(String method, String uid, boolean isSuccess, JSONObject registerData) {
        // The method string chooses the call. "setUserUniqueID" sets uid as the user ID and
        // reports no register event, while any other value goes to onEventRegister as the register
        // method together with isSuccess. The event-bus post runs in both cases, and a null method
        // throws a NullPointerException.
        if(method.equals("setUserUniqueID")){
            AppLog.setUserUniqueID(uid);
        }else {
            GameReportHelper.onEventRegister(method, isSuccess);
        }

        EventUtils.postEventBus("upRegister", "upRegister");
        Log.d("Tea_log", method + "  end");
    }

    @Override
    public void upLogin(String method, String uid, boolean isSuccess) {

    }

    @Override
    public void upActive(JSONObject activeData) {
        EventUtils.postEventBus("upActive", "upActive");
        try{
            // The event-bus notice is already posted. AdMkt gets the payload only when the
            // data_active preference is false and isUpMkt is true, and a missing isUpMkt ends the
            // method through the catch.
            boolean isDataActive = XPreferenceUtil.getPreference(mContext, "data_active", false);
            if (!isDataActive && activeData.getBoolean("isUpMkt")) {
                AdMkt.upActive(activeData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upFirstPay(double money, JSONObject firstPayData) {

    }

    @Override
    public void upPay(double money, JSONObject payData) {
        String out_trade_no = payData.optString("order_id");
        String content_type = "";
        String content_name = "";
        String content_id = "";
        int content_num = 0;
        String payment_channel = "";
        String currency = "";
        boolean has_sensitive_content = true;
        // A missing or non-numeric amount falls back to the money argument.
        double amount = payData.optDouble("amount", money);
        // The amount is truncated toward zero, for example 6.99 is reported as 6. An amount below
        // 1, such as 0.99, returns before anything is reported or posted.
        int currency_amount = (int) amount;
        if(amount<1){
            Log.e(TAG, "金额不足1元,无法上报: " + out_trade_no);
            return;
        }
        // Every purchase detail except the amount is sent as an empty string, zero or true.
        GameReportHelper.onEventPurchase(content_type, content_name, content_id,
                content_num, payment_channel, currency, has_sensitive_content, currency_amount);
        EventUtils.postEventBus("upPay", "upPay");
        Log.e(TAG,  "今日头条支付已上报: " + out_trade_no);
        try{
            // This runs after the purchase is reported, so a missing isUpMkt only skips AdMkt.
            boolean isMkt = payData.getBoolean("isUpMkt");
            if(isMkt){
                AdMkt.upPay(payData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Tea_log", "init  end");
    }

    @Override
    public void upGameData(JSONObject enterGameData) {
        try{
            // A missing isUpMkt skips AdMkt only; the event bus post still runs.
            boolean isMkt = enterGameData.optBoolean("isUpMkt");
            if(isMkt){
                AdMkt.upGameData(enterGameData);
            }
            EventUtils.postEventBus("upGameData", "upGameData");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uplevel(Activity act, String level) {

    }

    @Override
    public void handleLogAction(Context context, final String logcat) {
        // In this else-if chain only the first matching message counts, in this order. A failed
        // send resets jrtt_data_times to 0, while a success updates it through saveTimes and sets
        // the active flag.
        if (logcat.contains("sender worked:success.")) {
            CommonUtils.saveTimes("jrtt_data_times", context);
            CommonUtils.savePreference(context, "active", true);
        } else if(logcat.contains("sender worked:false")) {
            CommonUtils.savePreference(context, "jrtt_data_times", 0);
        } else if (logcat.contains("event:register")) {
            CommonUtils.savePreference(context, "register", true);
        } else if (logcat.contains("event:purchase")) {
            CommonUtils.savePreference(context, "purchase", true);
        }
    }


    @Override
    public void setOaId(String oaid) {

    }

    @Override
    public void onPause(Activity mainActivity) {
        AppLog.onPause(mainActivity);
    }

    @Override
    public void onResume(Activity mainActivity) {
        AppLog.onResume(mainActivity);
    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
