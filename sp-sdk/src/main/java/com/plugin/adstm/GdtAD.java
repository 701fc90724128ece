/*
 * Sends start, successful register and purchase events to the GDTAction SDK, which init sets up
 * from the action set ID and secret key in the game_config.properties asset. These report methods
 * and upGameData also post an event-bus message named after the method. handleLogAction works
 * apart from the reports: it scans log lines for the SDK's success marker and turns them into
 * saved counters and preference flags. Login, uninstall, first pay, level, OAID and the activity
 * lifecycle hooks do nothing here.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtAD implements IAdSystem {

    public static final String TAG = GdtAD.class.getSimpleName();

    @Override
    public void init(Context context) {

        // A missing key passes null to GDTAction.init.
        Map<String, String> channelConfig = CommonUtils.getAssetPropConfig(context.getApplicationContext(), "game_config.properties");
        String gdtActionsetid = channelConfig.get("GDT_ACTIONSETID");
        String gdtAppsecretkey = channelConfig.get("GDT_APPSECRETKEY");

        // Both the config read and the SDK get the application context, so the SDK is not handed
        // the caller's Activity.
        GDTAction.init(
                context.getApplicationContext(),
                gdtActionsetid,
                gdtAppsecretkey);
        Log.d("gdt_action", "init  end");
    }

    @Override
    public void upUnInstall(JSONObject uninstallData) {

    }

    @Override
    public void upRegister(String method, String uid, boolean isSuccess, JSONObject registerData) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registration is reported only when isSuccess is true.
        if(isSuccess){
            GDTAction.logAction("REGISTER", obj);
            EventUtils.postEventBus("upRegister", "upRegister");
            Log.d("gdt_action", "upRegister  end");
        }
    }

    @Override
    public void upLogin(String method, String uid, boolean isSuccess) {

    }

    @Override
    public void upActive(JSONObject activeData) {
        try {
            JSONObject actionParam = new JSONObject();
            // A fixed stay length of 1 is sent with every start report.
            actionParam.put("length_of_stay", 1);
            GDTAction.logAction("START_APP", actionParam);
            Log.d("gdt_action", "upActive  end");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the start message is posted even if building the
        // parameters throws.
        EventUtils.postEventBus("upActive", "upActive");
    }

    @Override
    public void upFirstPay(double money, JSONObject udata) {

    }

    @Override
    public void upPay(double pay_money, JSONObject udata) {
        // The order ID only feeds the log line, and optString gives an empty string when it is
        // missing.
        String out_trade_no = udata.optString("order_id");
        // Scales yuan to whole fen: 6.49 becomes 649.
        String money = pay_money + "";
        // Building from the double's printed form keeps its decimal digits. For 1.005 the string
        // gives 100.5, which rounds to 101, while the raw double would give 100.4999… and round to
        // 100. A NaN or infinite amount makes this constructor throw NumberFormatException out of
        // upPay.
        BigDecimal bigmoney = new BigDecimal(money);
        BigDecimal hundred = new BigDecimal("100");
        // HALF_UP sends an exact half fen up, and scale 0 drops the decimals before the value is
        // sent.
        BigDecimal fenmoney = bigmoney.multiply(hundred).setScale(0, BigDecimal.ROUND_HALF_UP);
        JSONObject obj = new JSONObject();
        try {
            // BigDecimal keeps the value free of double rounding, for example 600 rather than
            // 600.0.
            obj.put("value", fenmoney);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Purchases are always reported, even when the amount rounds to 0.
        GDTAction.logAction("PURCHASE", obj);
        EventUtils.postEventBus("upPay", "upPay");
        Log.e(TAG, out_trade_no + "广点通支付已上报: " + obj.toString());
        Log.d("gdt_action", "upActive  end");
    }

    @Override
    public void upGameData(JSONObject enterGameData) {
        EventUtils.postEventBus("upGameData", "upGameData");
    }

    @Override
    public void uplevel(Activity act, String level) {

    }

    @Override
    public void handleLogAction(Context context, String logcat) {
        // Only lines with the success marker update the counters and flags.
        if(logcat.contains("LogAction success")) {
            // && binds tighter than ||, so inside this block a line naming either ACTIVATE_APP or
            // START_APP counts as an activation.
            if (logcat.contains("LogAction success") && logcat.contains("ACTIVATE_APP")
                    || logcat.contains("START_APP")) {
                CommonUtils.saveTimes("active_times", context);
                CommonUtils.savePreference(context, "active", true);
            }
            // The checks are separate, so one success line naming both REGISTER and PURCHASE
            // updates both counters.
            if (logcat.contains("LogAction success") && logcat.contains("REGISTER")) {
                CommonUtils.saveTimes("register_times", context);
                CommonUtils.savePreference(context, "register", true);
            }
            if (logcat.contains("LogAction success") && logcat.contains("PURCHASE")) {
                CommonUtils.saveTimes("purchase_times", context);
                CommonUtils.savePreference(context, "purchase", true);
            }
        }
    }


    @Override
    public void setOaId(String oaid) {

    }

    @Override
    public void onPause(Activity mainActivity) {

    }

    @Override
    public void onResume(Activity mainActivity) {

    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
