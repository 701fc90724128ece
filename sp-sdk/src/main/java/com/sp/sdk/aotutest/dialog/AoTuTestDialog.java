/*
 * A test dialog with three tabs, each showing text rows in one ListView: which SDK interfaces have
 * been called, package and configuration details, and the ad-report state. loadLayout runs first
 * and sets isAD, interFaceParam and packageParam; findViewById then reads them, so it must run
 * after loadLayout. Every tab builds JSON shaped {"data":[{"text":...}]}. setListData passes it
 * through replaceAll, parses it with Gson into AoTuBean and installs a new AoTuAdapter.
 * CaseCallBack callbacks raise the case flags, and the back button unregisters, resets the three
 * report preferences and closes the dialog.
 */
package com.sp.sdk.aotutest.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.plugin.utils.CommonUtils;
import com.sp.sdk.aotutest.adapter.AoTuAdapter;
import com.sp.sdk.aotutest.bean.AoTuBean;
import com.sp.sdk.aotutest.manager.ADTestManager;
import com.sp.sdk.aotutest.minterface.CaseCallBack;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.plugin.ChannelCfgInfo;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AoTuTestDialog extends BaseDialog {
    /**
     * These case flags start false and are only ever set to true by the CaseCallBack in
     * initAdTest; the ad tab shows their current values.
     */
    private boolean isUpActiveCase = false;
    private boolean isUpGameDataCase = false;
    private boolean isUpPayCase = false;
    private boolean isUpRegisterCase = false;
    private boolean isWsConnect = false;
    /**
     * Set when SP_CHANNEL contains any ad-config key; findViewById uses it to show or hide the ad
     * tab.
     */
    private boolean isAD = false;
    private Activity mActivity;
    private JSONObject interFaceParam;
    private JSONObject packageParam;
    private JSONObject ADParam;
    private ImageView mIvBack;
    private ListView lvSpAuto;
    private TextView mTvTbInterface;
    private TextView mTvTbConfig;
    private AoTuAdapter aoTuAdapter;
    private String spChannel;
    private String adAppKey;
    private String adAppId;
    /**
     * The initial empty map is replaced in loadLayout by the map AdSystem returns.
     */
    private Map<String, ChannelCfgInfo> adConfigBeanMap = new HashMap<String, ChannelCfgInfo>();
    private TextView mTvTbAd;


    public AoTuTestDialog(Activity context) {
        super(context, true);
        this.mActivity = context;
    }

    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(mActivity, "sp_aotu_test"));
        setCancelable(false);
        // The loop below calls spChannel.contains, so SP_CHANNEL must be present in the game
        // config.
        spChannel = MainSDK.getGameConfig().get("SP_CHANNEL");
        adConfigBeanMap = AdSystem.getInstance().getADCfgBeanMap();
        for (Map.Entry<String, ChannelCfgInfo> entry : adConfigBeanMap.entrySet()) {
            String channelKey = entry.getKey();
            // The match is by substring: a channel "ab_x" matches a key "x". Each matching key
            // starts another auto test, and the last match decides adAppId and adAppKey.
            if (spChannel.contains(channelKey)) {
                // The config entry holds the names of game-config keys; the actual app id and key
                // are read from the game config on the next lines.
                String appIdKey = adConfigBeanMap.get(channelKey).getAppId();
                String appKeyKey = adConfigBeanMap.get(channelKey).getAppKey();
                adAppId = MainSDK.getGameConfig().get(appIdKey);
                adAppKey = MainSDK.getGameConfig().get(appKeyKey);
                isAD = true;
                initAdTest();
            }
        }
        // This runs after the ad lookup so that package info can include adAppId and adAppKey,
        // which remain null when no channel matched.
        initInterFaceData();
        initPackageInfo();

    }

    @Override
    protected void findViewById() {
        mIvBack = findViewById(XResourceUtil.getId(mActivity, "iv_back"));
        mTvTbInterface = findViewById(XResourceUtil.getId(mActivity, "tv_tb_interface"));
        mTvTbConfig = findViewById(XResourceUtil.getId(mActivity, "tv_tb_config"));
        mTvTbAd = findViewById(XResourceUtil.getId(mActivity, "tv_tb_ad"));
        if (isAD) {
            mTvTbAd.setVisibility(View.VISIBLE);
        } else {
            mTvTbAd.setVisibility(View.GONE);
        }
        lvSpAuto = findViewById(XResourceUtil.getId(mActivity, "lv_sp_auto"));
        // The interface tab is the default view, which requires initInterFaceData to have built
        // interFaceParam in loadLayout.
        setListData(interFaceParam.toString());


        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ADTestManager.getInstance().ebsUnregister(mActivity);
                // Resetting the active, register and purchase preferences means a later test run
                // starts with all three reports shown as false.
                cleanCache(mActivity);
                dismiss();
            }
        });
        mTvTbInterface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvTbConfig.setBackground(null);
                mTvTbAd.setBackground(null);
                // Each tab handler clears the other two tab backgrounds and puts the selector
                // drawable on itself, so exactly one tab looks selected.
                mTvTbInterface.setBackground(mActivity.getResources().getDrawable(XResourceUtil.getDrawableId(mActivity, "sp_btn_baseline_seletor")));
                setListData(interFaceParam.toString());
            }
        });


        mTvTbConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvTbInterface.setBackground(null);
                mTvTbAd.setBackground(null);
                mTvTbConfig.setBackground(mActivity.getResources().getDrawable(XResourceUtil.getDrawableId(mActivity, "sp_btn_baseline_seletor")));
                setListData(packageParam.toString());
            }
        });
        mTvTbAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvTbInterface.setBackground(null);
                mTvTbConfig.setBackground(null);
                mTvTbAd.setBackground(mActivity.getResources().getDrawable(XResourceUtil.getDrawableId(mActivity, "sp_btn_baseline_seletor")));
                // The ad list is rebuilt on every click, so it reflects flags and preferences that
                // changed after the dialog opened.
                getADState();
            }
        });
    }

    /**
     * Each call parses the JSON again and replaces the adapter, so the ListView always shows only
     * the latest tab's rows.
     */
    private void setListData(String jsonString) {
        String strJson = replaceAll(jsonString);
        Gson gson = new Gson();
        AoTuBean adBean = gson.fromJson(strJson, AoTuBean.class);
        aoTuAdapter = new AoTuAdapter(mActivity, XResourceUtil.getLayoutId(getContext(), "sp_item_interface"), adBean.getData());
        lvSpAuto.setAdapter(aoTuAdapter);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View view) {

    }


    /**
     * The callbacks only ever set flags to true; nothing in this dialog sets them back. onFail is
     * ignored.
     */
    private void initAdTest() {
        // This is called from loadLayout once for each matching channel key.
        ADTestManager.getInstance().startAutoTest(mActivity, new CaseCallBack() {
            @Override
            public void onActiveCase() {
                isUpActiveCase = true;
            }

            @Override
            public void onGameDataCase() {
                isUpGameDataCase = true;
            }

            @Override
            public void onPayCase() {
                isUpPayCase = true;
            }

            @Override
            public void onRegisterCase() {
                isUpRegisterCase = true;
            }

            @Override
            public void onWsStatus() {
                isWsConnect = true;
            }

            @Override
            public void onFail() {

            }
        });

    }

    /**
     * Values are concatenated into labeled strings, so a missing value appears as the text "null".
     */
    private void initPackageInfo() {
        String pkgName = mActivity.getPackageName();
        String appName = XDeviceManager.getAppName(mActivity);
        String versionName = XDeviceManager.getVersionName(mActivity);
        int versionCode = XDeviceManager.getVersionCode(mActivity);
        String gameVersion = MainSDK.getGameConfig().get("GAME_VERSION");
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        String referer = MasterAPI.getInstance().getGameParams().getReferer();
        String gsChannelCode = MasterAPI.getInstance().getGameParams().getGsChannelCode();
        try {
            JSONArray pkgInfo = new JSONArray();
            pkgInfo.put(getJson("应用包名:    " + pkgName));
            pkgInfo.put(getJson("应用名称:    " + appName));
            pkgInfo.put(getJson("versionCode:    " + versionCode));
            pkgInfo.put(getJson("versionName:    " + versionName));
            pkgInfo.put(getJson("gameVersion:    " + gameVersion));
            pkgInfo.put(getJson("GameId:  " + gameId));
            pkgInfo.put(getJson("渠道号: " + referer));
            pkgInfo.put(getJson("广告参数AppID: " + adAppId));
            pkgInfo.put(getJson("广告参数AppSecretKey: " + adAppKey));
            pkgInfo.put(getJson("中控渠道标识: " + gsChannelCode));


            packageParam = new JSONObject();
            // accumulate on a new object with no "data" key stores the array directly, the same as
            // put.
            packageParam.accumulate("data", pkgInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getADState() {
        // These read persisted booleans that default to false; cleanCache writes them back to
        // false.
        boolean active = isUp(mActivity, "active");
        boolean register = isUp(mActivity, "register");
        boolean purchase = isUp(mActivity, "purchase");
        try {
            JSONArray adArray = new JSONArray();
            adArray.put(getJson("是否执行了激活上报示例:    " + isUpActiveCase));
            adArray.put(getJson("是否执行了注册上报示例:    " + isUpRegisterCase));
            adArray.put(getJson("是否执行了支付上报示例:    " + isUpPayCase));
            adArray.put(getJson("WebSocket连接结果:    " + isWsConnect));
            adArray.put(getJson("激活上报结果:    " + active));
            adArray.put(getJson("注册上报结果:    " + register));
            adArray.put(getJson("支付上报结果:    " + purchase));

            ADParam = new JSONObject();
            ADParam.accumulate("data", adArray);
            setListData(ADParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * This returns the preference stored under key, or false when none is stored.
     */
    private static boolean isUp(Activity activity, String key) {
        return CommonUtils.getPreference(activity, key, false);
    }

    private void cleanCache(Activity activity) {
        CommonUtils.savePreference(activity, "active", false);
        CommonUtils.savePreference(activity, "register", false);
        CommonUtils.savePreference(activity, "purchase", false);

    }

    /**
     * The row order here is the order shown on the interface tab, one row per method name.
     */
    private void initInterFaceData() {
        try {
            JSONArray interfaceArray = new JSONArray();
            interfaceArray.put(getJson(getPreference(mActivity, "onCreate")));
            interfaceArray.put(getJson(getPreference(mActivity, "login")));
            interfaceArray.put(getJson(getPreference(mActivity, "logout")));
            interfaceArray.put(getJson(getPreference(mActivity, "pay")));
            interfaceArray.put(getJson(getPreference(mActivity, "setLogoutListener")));
            interfaceArray.put(getJson(getPreference(mActivity, "setQuestionListener")));
            interfaceArray.put(getJson(getPreference(mActivity, "setGameData")));
            interfaceArray.put(getJson(getPreference(mActivity, "validUser")));
            interfaceArray.put(getJson(getPreference(mActivity, "showCertification")));
            interfaceArray.put(getJson(getPreference(mActivity, "onActivityResult")));
            interfaceArray.put(getJson(getPreference(mActivity, "onRequestPermissionsResult")));
            interfaceArray.put(getJson(getPreference(mActivity, "onStart")));
            interfaceArray.put(getJson(getPreference(mActivity, "onResume")));
            interfaceArray.put(getJson(getPreference(mActivity, "onPause")));
            interfaceArray.put(getJson(getPreference(mActivity, "onStop")));
            interfaceArray.put(getJson(getPreference(mActivity, "onRestart")));
            interfaceArray.put(getJson(getPreference(mActivity, "onNewIntent")));
            interfaceArray.put(getJson(getPreference(mActivity, "onBackPressed")));
            interfaceArray.put(getJson(getPreference(mActivity, "onDestroy")));
            interfaceArray.put(getJson(getPreference(mActivity, "exit")));
            // If building the array fails, the exception is caught, interFaceParam stays null and
            // findViewById cannot render the default tab.
            Log.e(Constant.TAG, interfaceArray.toString());
            interFaceParam = new JSONObject();
            interFaceParam.accumulate("data", interfaceArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getPreference(Activity activity, String key) {
        // The stored value must be a String or the cast fails. When the key was never saved, the
        // default label appears instead, giving rows like "login:  " followed by that label.
        String parameter = (String) XPreferenceUtil.getPreference(activity, key, "未调用");
        return key + ":  " + parameter;
    }


    /**
     * Wraps one line of text as {"text": content}, the shape each DataBean row is parsed from.
     */
    private static JSONObject getJson(String content) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("text", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Strips every backslash, then unquotes braces, so "data":"{"k":1}" becomes "data":{"k":1}.
     * Row text must not contain quotes or backslashes, because their escapes are removed too.
     * Blank input returns null.
     */
    public static String replaceAll(String str) {
        String result = null;
        if (!isBlank(str)) {
            // 去除所有反斜杠
            String unescaped = str.replaceAll("\\\\", "");
            System.out.println(unescaped);

            // 去除{"{ ...}" 只保留{ .... }
            result = unescaped.replaceAll("\"[{]", "{").replaceAll("[}]\"", "}");

        }
        return result;
    }

    /**
     * Null, empty or whitespace-only strings all count as blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }


}
