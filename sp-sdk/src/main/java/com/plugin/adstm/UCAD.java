/*
 * Reports the game's attribution events through GismSDK as another IAdSystem back end. init passes
 * the application context to initUC, which reads UC_APP_ID and UC_APP_NAME from
 * game_config.properties, starts GismSDK with the channel, turns on debug and requests the OAID
 * only to log it. Pay, register, login and level reports become Gism events, activation and exit
 * map to launch and exit calls, and most reports then post an event-bus message. handleLogAction
 * matches the SDK's log text to count and flag activation, registration and purchase. Level-ups
 * come through uplevel here, while upGameData is empty.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elsavia.sdk.GismConfig;
import com.elsavia.sdk.GismEventBuilder;
import com.elsavia.sdk.GismSDK;
import com.elsavia.sdk.callback.onOaidGetCallback;
import com.elsavia.sdk.event.PayGismEvent;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;

import java.util.Map;

import org.json.JSONObject;

public class UCAD implements IAdSystem {

    public static final String TAG = UCAD.class.getSimpleName();
    private final String spChannel;

    public UCAD(String spChannel) {
        this.spChannel = spChannel;
    }

    @Override
    public void upPay(double amount, JSONObject params) {
        // The paid amount comes from the params "amount" (the amount argument when that is missing
        // or not a number) and is narrowed to float before it is sent.
        String order_id = params.optString("order_id");
        double db_amount = params.optDouble("amount", amount);
        // The cast restores the pay builder type after putKeyValue so that moneyType can still be
        // chained; the currency is fixed to RMB and success is always true.
        GismSDK.onEvent(((PayGismEvent.Builder) GismEventBuilder.onPayEvent()
                .isPaySuccess(true)
                .payAmount((float) db_amount)
                .payChannelName(spChannel)
                .putKeyValue("order_id", order_id))
                .moneyType("RMB")
                .build());
        EventUtils.postEventBus("upPay", "upPay");
        Log.e(TAG, "UC支付已上报: " + order_id);
        Log.e("uc_action", "upPay  end");
    }

    @Override
    public void init(Context context) {
        initUC(context.getApplicationContext());
    }

    @Override
    public void upRegister(String type, String username, boolean isSuccess, JSONObject data) {
        // A null or empty type becomes "def": "" is sent as "def", while "phone" is sent
        // unchanged.
        String registerType = type;
        if (TextUtils.isEmpty(registerType)) {
            registerType = "def";
        }

        GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                .isRegisterSuccess(isSuccess)
                .registerType(registerType)
                .build());
        EventUtils.postEventBus("upRegister", "upRegister");
        Log.e("uc_action", "upRegister  end");
    }

    @Override
    public void upLogin(String type, String username, boolean isSuccess) {
        // Login is sent as a custom LOGIN event with type and username only; isSuccess is not sent
        // and, unlike the other reports, no event-bus message follows.
        GismSDK.onEvent(GismEventBuilder.onCustomEvent()
                .action("LOGIN")
                .putKeyValue("type", type)
                .putKeyValue("username", username)
                .build());
        Log.e("uc_action", "upLogin  end");
    }

    @Override
    public void upActive(JSONObject params) {
        // params is not read; the launch call alone marks activation.
        GismSDK.onLaunchApp();
        EventUtils.postEventBus("upActive", "upActive");
        Log.e("uc_action", "upActive  end");
    }

    @Override
    public void upGameData(JSONObject params) {
    }

    @Override
    public void uplevel(Activity activity, String level) {
        try {
            // A non-numeric level such as "abc" throws NumberFormatException, which is caught, so
            // neither the event nor the bus message is sent.
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent()
                    .level(Integer.parseInt(level))
                    .build());
            // The bus event reuses the upGameData name, with "uplevel" as its payload.
            EventUtils.postEventBus("upGameData", "uplevel");
            Log.e("uc_action", "uplevel  end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void setOaId(String oaId) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void handleLogAction(Context context, String logcat) {
        // Only the first launch of the day is counted, going by the SDK's isTodayFirst log text.
        if (logcat.contains("App launch: isTodayFirst = true")) {
            CommonUtils.saveTimes("active_times", context);
            CommonUtils.savePreference(context, "active", true);
        }
        // Any line that contains both "register" and "success=1" counts, whatever else it holds.
        if (logcat.contains("register") && logcat.contains("success=1")) {
            CommonUtils.saveTimes("register_times", context);
            CommonUtils.savePreference(context, "register", true);
        }
        if (logcat.contains("ev_ac=pay") && logcat.contains("success=1")) {
            CommonUtils.saveTimes("purchase_times", context);
            CommonUtils.savePreference(context, "purchase", true);
        }
    }

    @Override
    public void upFirstPay(double amount, JSONObject params) {

    }

    @Override
    public void upUnInstall(JSONObject params) {

    }

    @Override
    public void onExitApp() {
        // The other back ends leave this empty, so only this one forwards app exit.
        GismSDK.onExitApp();
    }

    /**
     * Receives the application context from init, so the Application cast below holds when that
     * context is an Application.
     */
    private void initUC(Context context) {
        Log.e(TAG, "initUC  start");
        Map<String, String> channelConfig = CommonUtils.getAssetPropConfig(context.getApplicationContext(), "game_config.properties");

        String UC_APP_ID = channelConfig.get("UC_APP_ID");
        String UC_APP_NAME = channelConfig.get("UC_APP_NAME");

        GismSDK.init(GismConfig.newBuilder((Application) context.getApplicationContext())
                .appID(UC_APP_ID)
                .appName(UC_APP_NAME)
                .appChannel(spChannel)
                .build());

        // Turned on after init, so debug output covers every later event.
        GismSDK.debug();

        // The OAID is only logged here; it is not stored, and setOaId does nothing in this class.
        GismSDK.getOaid(new onOaidGetCallback() {
            @Override
            public void onOaidGet(String oaid) {
                Log.e(TAG, "onOaidGet  oaid=  " + oaid);
            }
        });

        Log.e("uc_action", "initUC  end");
    }

}
