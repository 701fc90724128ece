/*
 * Forwards the game's attribution events to the TurboAgent SDK as one IAdSystem back end. init
 * reads KS_APPID and KS_APPNAME from the game_config.properties asset and builds a TurboConfig
 * with the channel given to the constructor. The pay, register, activation and game-data reports
 * each call TurboAgent and then post an event-bus message named after the method. handleLogAction
 * scans log lines for the SDK's success messages, then counts and flags activation, registration
 * and purchase in preferences. Login, first pay, uninstall, level, OAID, permission and exit hooks
 * are left empty.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwai.monitor.log.ServerType;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.plugin.interfaces.IAdSystem;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;

import java.util.Map;

import org.json.JSONObject;

public class KsAd implements IAdSystem {

    private final String TAG = "Kuaishou";

    /**
     * Sent to TurboAgent as the app channel, so each install is attributed to the channel this
     * back end was built with.
     */
    private final String spChannel;
    private Context context;

    public KsAd(String spChannel) {
        this.spChannel = spChannel;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        Log.d(TAG, "initKuaishou  start");
        // A key that is absent from the properties yields null, which is handed to the builder
        // unchanged.
        Map<String, String> channelConfig = CommonUtils.getAssetPropConfig(context, "game_config.properties");

        String KS_APPID = channelConfig.get("KS_APPID");
        String KS_APPNAME = channelConfig.get("KS_APPNAME");

        // Built from the application context, so the config does not hold on to whatever Context
        // init received; debug output is switched on.
        TurboConfig config = TurboConfig.TurboConfigBuilder.create(context.getApplicationContext())
                .setAppId(KS_APPID)
                .setAppName(KS_APPNAME)
                .setAppChannel(spChannel)
                .setEnableDebug(true)
                .build();
        TurboAgent.init(config);

        Log.d(TAG, "init  end");
    }

    @Override
    public void upPay(double amount, JSONObject params) {
        // Only the amount is forwarded; params is not read.
        TurboAgent.onPay(amount);
        EventUtils.postEventBus("upPay", "upPay");
        Log.d(TAG, "onPay  end");
    }

    @Override
    public void upFirstPay(double amount, JSONObject params) {

    }

    @Override
    public void upRegister(String type, String username, boolean isSuccess, JSONObject data) {

        // The call takes no arguments, so type, username, isSuccess and data are not passed on,
        // and it fires even when isSuccess is false.
        TurboAgent.onRegister();
        EventUtils.postEventBus("upRegister", "upRegister");
        Log.d(TAG, "upRegister  end");
    }


    @Override
    public void upLogin(String type, String username, boolean isSuccess) {
    }

    @Override
    public void upActive(JSONObject params) {
        TurboAgent.onAppActive();
        EventUtils.postEventBus("upActive", "upActive");
        Log.d(TAG, "upActive  end");
    }

    @Override
    public void upUnInstall(JSONObject params) {

    }

    @Override
    public void upGameData(JSONObject params) {
        try {
            // roleName is read first for every dataType, so a missing roleName throws
            // JSONException before dispatch, and the catch skips both the report and the bus
            // event.
            String role_name = params.getString("roleName");
            int data_type = params.getInt("dataType");
            if (data_type == 1) {
                //创角上报
                TurboAgent.onGameCreateRole(role_name);
            } else if (data_type == 3) {
                // The level arrives as a string and is parsed here:
                // {"roleName":"a","dataType":3,"level":"12"} reports onGameUpgradeRole(12), while
                // "12a" throws NumberFormatException and is caught.
                String level = params.getString("level");
                TurboAgent.onGameUpgradeRole(Integer.parseInt(level));
                //角色升级上报,level当前等级

            } else if (data_type == 2) {
                TurboAgent.reportGameServer(ServerType.DedicatedServer);
                //游戏中选区上报，DedicatedServer：专服类型
            }
            // Posted for any dataType that reaches here, including unhandled ones such as 4, as
            // long as nothing threw.
            EventUtils.postEventBus("upGameData", "upGameData");
            Log.d(TAG, "upGameData  end");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void uplevel(Activity activity, String level) {
    }

    @Override
    public void onResume(Activity activity) {
        // Lifecycle forwarding; the host activity's onResume and onPause should call these so
        // TurboAgent can track pages.
        TurboAgent.onPageResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TurboAgent.onPagePause(activity);
    }

    @Override
    public void setOaId(String oaId) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void handleLogAction(Context context, String logcat) {
        // Each branch needs both the success text and its event tag, and the checks are
        // independent, so one line naming two events updates both counters and flags.
        if (logcat.contains("report log success") && logcat.contains("EVENT_ACTIVE")) {
            CommonUtils.saveTimes("active_times", context);
            CommonUtils.savePreference(context, "active", true);
        }
        if (logcat.contains("report log success") && logcat.contains("EVENT_REGISTER")) {
            CommonUtils.saveTimes("register_times", context);
            CommonUtils.savePreference(context, "register", true);
        }
        if (logcat.contains("report log success") && logcat.contains("EVENT_PAY")) {
            CommonUtils.saveTimes("purchase_times", context);
            CommonUtils.savePreference(context, "purchase", true);
        }
    }

    @Override
    public void onExitApp() {

    }
}
