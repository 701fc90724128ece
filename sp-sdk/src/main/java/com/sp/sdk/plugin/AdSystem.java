/*
 * Picks one ad reporting plugin at runtime, creates it by reflection from the class names
 * registered in the constructor, and forwards register, active, pay, level, game-data and
 * lifecycle events to it. getAdChannel must run before init, because init chooses the plugin from
 * the jrtt, gdt and ks channel values it caches, and otherwise falls back to matching the SP
 * channel string against the map keys. Most forwarders do nothing while adModel is null, so events
 * sent before init, or when the plugin class cannot be loaded, are dropped. getJson stamps fields
 * loaded by init onto most payloads.
 */
package com.sp.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.meituan.android.walle.WalleChannelReader;
import com.plugin.interfaces.IAdSystem;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.GDTReaderUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告上传类
 */

public class AdSystem {
    /**
     * Static and written by init, so every caller sees the chosen key. It stays "" before init.
     * After a fallback search with no match, it holds whichever key the HashMap iterated last,
     * even though no plugin was created.
     */
    public static String channel = "";
    public static String jrtt = "jrtt";
    public static String gdt = "gdt";
    public static String baidu = "baidu";
    public static String kuaishou = "kuaishou";
    public static String uc = "uc";
    private String packageName;
    private String gameName;
    private String accountId;
    private String userActionId;
    private String channelId;
    private boolean isUpMkt;
    private String ip = "";
    private String userAgent = "";
    private Context mContext;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Keyed by the channel constants. Each entry gives the plugin class to load, the log tag for
     * LogUtil.logControl, and two config names.
     */
    private Map<String, ChannelCfgInfo> mChannelInfo = new HashMap<>();
    private String jrttChannel;
    private String gdtChannel;
    private String ksChannel;
    private IAdSystem adModel;
    private String logcatTag = "";

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final AdSystem INSTANCE = new AdSystem();
    }

    public static AdSystem getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the live map, so changes made by a caller affect later lookups in init.
     */
    public Map<String, ChannelCfgInfo> getADCfgBeanMap() {
        return mChannelInfo;
    }

    private AdSystem() {
        /**
         * ChannelCfgInfo对象名放在这里统一管理：此处注意
         * CHANNEL与className相互对应
         */
        mChannelInfo.put(jrtt, new ChannelCfgInfo()
                .setClassName("com.plugin.adstm.JrttAD")
                .setLogcatTag("Tea_log")
                .setAppId("JRTT_APPID")
                .setAppKey("JRTT_CHANNEL"));
        mChannelInfo.put(gdt, new ChannelCfgInfo()
                .setClassName("com.plugin.adstm.GdtAD")
                .setLogcatTag("gdt_action")
                .setAppId("GDT_ACTIONSETID")
                .setAppKey("GDT_APPSECRETKEY"));
        mChannelInfo.put(baidu, new ChannelCfgInfo()
                .setClassName("com.plugin.adstm.BdAD")
                .setLogcatTag("baidu_action")
                .setAppId("BAIDU_USER_ACTION_SET_ID")
                .setAppKey("BAIDU_APP_SECRET_KEY"));
        // The kuaishou and uc plugins are built through a String constructor in init; the others
        // use the no-argument constructor.
        mChannelInfo.put(kuaishou, new ChannelCfgInfo()
                .setClassName("com.plugin.adstm.KsAd")
                .setLogcatTag("[KS_LOG_1.0.12]")
                .setAppId("KS_APPID")
                .setAppKey("KS_APPNAME"));
        mChannelInfo.put(uc, new ChannelCfgInfo()
                .setClassName("com.plugin.adstm.UCAD")
                .setLogcatTag("GISM-LOGGER")
                .setAppId("UC_APP_ID")
                .setAppKey("UC_APP_NAME"));
    }

    /**
     * 百度权限回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards only when MainSDK reports baidu status 1.
        if (MainSDK.getBaiduStatus() == 1) {
            Log.d("baidu_action", "onRequestPermissionsResult");
            adModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setUserUniqueID(String uid) {
        // Only the jrtt plugin receives the unique id. It is sent through upRegister with type
        // "setUserUniqueID", isRegister false and the common getJson fields.
        if (channel.equals(jrtt) && adModel != null) {
            JSONObject jsonObject = new JSONObject();
            adModel.upRegister("setUserUniqueID", uid, false, getJson(jsonObject, 0));
        }
    }

    public void setOaId(String oaId) {
        if (adModel != null) {
            adModel.setOaId(oaId);
        }
    }

    /**
     * 游戏数据上传
     */
    public void upGameData(JSONObject jsonObject) {
        if (adModel != null) {
            adModel.upGameData(getJson(jsonObject, 0));
        }
    }

    /**
     * 获取渠道号
     */
    public void getAdChannel(Context context) {
        // Caches the three reader results for init and getSpChannel. If this is not called first
        // they stay null, which TextUtils.isEmpty treats as empty.
        jrttChannel = HumeSDK.getChannel(context);
        gdtChannel = GDTReaderUtil.getChannel(context);
        ksChannel = TurboHelper.getChannel(context);
        Log.d(TAG, "init: jrttChannel=" + jrttChannel);
        Log.d(TAG, "init: gdtChannel=" + gdtChannel);
        Log.d(TAG, "init: ksChannel=" + ksChannel);
    }

    /**
     * 库信息初始化：
     * 注意会先从广告商渠道列表找，如果没有就从sp提供的渠道文件去找
     */
    public void init(final Context context) {
        mContext = context;
        try {
            // Checked in the order jrtt, gdt, ks; the first non-empty value wins. Each of these
            // branches returns right after adInit, so the config, package, app name, IP and user
            // agent loading below runs only on the fallback path. In these branches getJson sends
            // the defaults (null, false, "").
            if (!TextUtils.isEmpty(jrttChannel)) {
                //极速头条
                channel = jrtt;
                logcatTag = mChannelInfo.get(channel).getLogcatTag();
                String className = mChannelInfo.get(channel).getClassName();
                adModel = (IAdSystem) Class.forName(className).newInstance();
                adInit();
                return;
            } else if (!TextUtils.isEmpty(gdtChannel)) {
                //广点通
                channel = gdt;
                logcatTag = mChannelInfo.get(channel).getLogcatTag();
                String className = mChannelInfo.get(channel).getClassName();
                adModel = (IAdSystem) Class.forName(className).newInstance();
                adInit();
                return;
            } else if (!TextUtils.isEmpty(ksChannel)) {
                //快手
                channel = kuaishou;
                logcatTag = mChannelInfo.get(channel).getLogcatTag();
                String className = mChannelInfo.get(channel).getClassName();
                Constructor<?> c = Class.forName(className).getConstructor(String.class);
                // Here ksChannel is non-empty and it is the last override in getSpChannel, so the
                // plugin receives ksChannel itself.
                adModel = (IAdSystem) c.newInstance(getSpChannel(context));
                adInit();
                return;
            } else {
                // jrtt, gdt and ks are all empty here, so this is the embedded APK channel if
                // present, else SP_CHANNEL from config. For example, "sp_gdt_01" contains "gdt"
                // and loads GdtAD with its no-argument constructor. Matching is by substring and
                // HashMap order is unspecified, so a string containing two keys may pick either. A
                // null channel makes contains throw, and the catch below handles it.
                String adSpChannel = getSpChannel(context);
                Log.d(TAG, "init: Channel=" + adSpChannel);
                // The first key contained in the SP channel picks adModel and stays in channel. If
                // nothing matches, adModel stays as it was and adInit does nothing while it is null.
                for (Map.Entry<String, ChannelCfgInfo> entry : mChannelInfo.entrySet()) {
                    channel = entry.getKey();
                    if (adSpChannel.contains(channel)) {
                        logcatTag = mChannelInfo.get(channel).getLogcatTag();
                        String className = mChannelInfo.get(channel).getClassName();
                        if (channel.equals(uc) || channel.equals(kuaishou)) {
                            Constructor<?> c = Class.forName(className).getConstructor(String.class);
                            adModel = (IAdSystem) c.newInstance(adSpChannel);
                        } else {
                            Class<?> clazz = Class.forName(className);
                            adModel = (IAdSystem) clazz.newInstance();
                        }
                        break;
                    }
                }
                adInit();
            }
            // Marketing ids come from game config and are sent by getJson as account_id,
            // user_action_set_id and channel.
            accountId = MainSDK.getGameConfig().get("MKT_ACCOUNT_ID");
            userActionId = MainSDK.getGameConfig().get("MKT_USER_ACTION_SET_ID");
            channelId = MainSDK.getGameConfig().get("MKT_CHANNEL");
            String adIsUpMkt = MainSDK.getGameConfig().get("IS_UP_MKT");
            // Only the integer 1 turns isUpMkt on, and init never resets it to false. A
            // non-numeric value throws NumberFormatException into the catch, which skips the
            // package, app name, IP and user agent steps.
            if (!TextUtils.isEmpty(adIsUpMkt)) {
                int upMkt = Integer.parseInt(MainSDK.getGameConfig().get("IS_UP_MKT"));
                if (upMkt == 1) {
                    isUpMkt = true;
                }
            }
            packageName = mContext.getPackageName();
            gameName = XDeviceManager.getAppName(mContext);
            // IP and user agent are collected only after the user has agreed to the login scheme;
            // otherwise they stay "".
            boolean loginScheme = XPreferenceUtil.getPreference(context, Constant.IS_AGREE_LOGIN_SCHEME, false);
            if (loginScheme) {
                ip = XDevicesUtil.getPhoneIp();
                userAgent = XDevicesUtil.getUserAgent(mContext);
            }
        } catch (Exception e) {
            Log.d(TAG, "广告系统异常：请检查是否依赖ad system adstm模块 ");
            e.printStackTrace();
        }
    }

    /**
     * Initialises the plugin with the stored context, then passes it, the channel's log tag and
     * the context to LogUtil.logControl.
     */
    private void adInit() {
        if (adModel != null) {
            adModel.init(mContext);
            //验证数据上传是否正常（只有打印没有error信息说明正常）
            LogUtil.logControl(adModel, logcatTag, mContext);
        }
    }

    /**
     * Later assignments override earlier ones, so precedence is ks over gdt over jrtt over the APK
     * channel over SP_CHANNEL. For example, APK channel "a1" with gdtChannel "g2" and no ks value
     * returns "g2".
     */
    public String getSpChannel(Context context) {
        String curChannel = MainSDK.getGameConfig().get("SP_CHANNEL");
        // The second argument is Walle's default, so an APK with no embedded channel yields "" and
        // the config value is kept.
        String apkChannel = WalleChannelReader.getChannel(context.getApplicationContext(), "");
        if (!TextUtils.isEmpty(apkChannel)) {
            curChannel = apkChannel;
        }
        if (!TextUtils.isEmpty(jrttChannel)) {
            curChannel = jrttChannel;
        }
        if (!TextUtils.isEmpty(gdtChannel)) {
            curChannel = gdtChannel;
        }
        if (!TextUtils.isEmpty(ksChannel)) {
            curChannel = ksChannel;
        }
        Log.e(Constant.TAG, "渠道号：" + curChannel);
        return curChannel;
    }

    /**
     * 支付数据上传
     */
    public void upPay(double amount, JSONObject jsonObject) {
        if (adModel != null) {
            // The amount goes both as an argument and into the payload's "amount" field.
            adModel.upPay(amount, getJson(jsonObject, amount));
            // For jrtt and kuaishou, each purchase also updates the "purchase_times" counter
            // through LogUtil.saveTimes.
            if (channel.equals(jrtt) || channel.equals(kuaishou)) {
                LogUtil.saveTimes("purchase_times", mContext);
            }
        }
    }

    /**
     * 首次支付数据上传
     */
    public void upFirstPay(double amount, JSONObject jsonObject) {
        if (adModel != null) {
            // The object is passed unchanged, without the common getJson fields that upPay adds.
            adModel.upFirstPay(amount, jsonObject);
        }
    }

    /**
     * 注册数据上传
     */
    public void upRegister(String type, String uid, boolean isRegister) {
        if (adModel != null) {
            JSONObject jsonObject = new JSONObject();
            // A bare JSONObject is sent here, also without getJson fields.
            adModel.upRegister(type, uid, isRegister, jsonObject);
            if (channel.equals(jrtt) || channel.equals(kuaishou)) {
                LogUtil.saveTimes("register_times", mContext);
            }
        }
    }

    /**
     * 激活数据上传
     */
    public void upActive(Context context) {
        if (adModel != null) {
            JSONObject jsonObject = new JSONObject();
            // The context parameter is used only for the counter; the plugin keeps the one given
            // in init.
            adModel.upActive(getJson(jsonObject, 0));
            if (channel.equals(jrtt) || channel.equals(kuaishou)) {
                //激活回传
                LogUtil.saveTimes("active_times", context);
            }
        }
    }

    public void onPause(Activity context) {
        if (adModel != null) {
            adModel.onPause(context);
        }
    }

    public void onResume(Activity context) {
        if (adModel != null) {
            adModel.onResume(context);
        }
    }

    public void onStart(Activity context) {
    }

    /**
     * Destroy ends the plugin through onExitApp, the same call made by the public onExitApp.
     */
    public void onDestroy(Activity context) {
        if (adModel != null) {
            adModel.onExitApp();
        }
    }

    public void onExitApp() {
        if (adModel != null) {
            adModel.onExitApp();
        }
    }

    public void uplevel(Activity context, String level) {
        if (adModel != null) {
            adModel.uplevel(context, level);
        }
    }

    public void unInstall(Activity context) {
        if (adModel != null) {
            JSONObject jsonObject = new JSONObject();
            adModel.upUnInstall(getJson(jsonObject, 0));
        }
    }

    /**
     * Writes into and returns the passed object, overwriting any keys with these names. With
     * org.json, putting a null value removes the key, so fields that init did not load are left
     * out rather than sent as null. amount is 0 for non-payment events.
     */
    public JSONObject getJson(JSONObject jsonObject, double amount) {
        try {
            jsonObject.put("package_name", packageName);
            jsonObject.put("game_name", gameName);
            jsonObject.put("account_id", accountId);
            jsonObject.put("user_action_set_id", userActionId);
            jsonObject.put("channel", channelId);
            jsonObject.put("ip", ip);
            jsonObject.put("user_agent", userAgent);
            jsonObject.put("isUpMkt", isUpMkt);
            jsonObject.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
