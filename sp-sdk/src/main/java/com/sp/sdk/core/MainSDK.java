/*
 * Sets up the SDK at startup from two asset property files. It keeps both maps, resolves the base
 * server URL and the encryption key, and passes the game identity to MasterAPI. It then starts the
 * push and ad modules as the config directs. Other code reads the loaded maps through the static
 * getters, which return null until init has run.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.plugin.JPushApi;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Map;

public class MainSDK {
    private static Map<String, String> mSdkBaseConfig = null;

    private static Map<String, String> mGameConfig = null;

    private static int jrttStatus = 0;

    private static int gdtStatus = 0;

    private static int kuaishouStatus = 0;

    private static int baiduStatus = 0;

    public static boolean isReview = false;

    public static void init(Context context, IChannelAPI channelAPI, boolean isReview) {
        // Both files are required. A missing one stops init with a RuntimeException before the
        // channel API, URL or keys are set.
        mSdkBaseConfig = CommonUtil.getAssetPropConfig(context, "plugin_config.properties");
        if (mSdkBaseConfig == null)
            throw new RuntimeException("文件'" + "plugin_config.properties" + "'未找到,请添加该文件至Assets目录下");

        mGameConfig = CommonUtil.getAssetPropConfig(context, "game_config.properties");
        if (mGameConfig == null)
            throw new RuntimeException("文件'" + "game_config.properties" + "'未找到,请添加该文件至Assets目录下");

        MainController.getInstance().setChannelAPI(channelAPI);
        String spChannelCode = mGameConfig.get("SP_CHANNEL");
        String game_id = mGameConfig.get("GAME_ID");
        String gsChannelCode = MainSDK.getGameConfig().get("GS_CHANNEL_CODE");

        // A true argument wins; otherwise IS_REVIEW must equal the string 1. init only ever sets
        // the flag to true and never clears it.
        if (isReview) {
            MainSDK.isReview = isReview;
        } else {
            String review = mGameConfig.get("IS_REVIEW");
            if ("1".equals(review)) {
                MainSDK.isReview = true;
            }
        }

        String domain = mSdkBaseConfig.get("SDK_URL");
        String key = context.getResources().getString(XResourceUtil.getStringId(context, "dec_domain_key"));
        // The base URL is stored only in decrypted form, using the key from the dec_domain_key
        // string resource.
        Constant.BASE_URL = InitSdkUrl.decrypt(domain, key);

        AdSystem.getInstance().getAdChannel(context);

        GameParams gameParams = new GameParams();
        gameParams.setGameId(game_id);
        gameParams.setGsChannelCode(gsChannelCode);
        String spChannel = AdSystem.getInstance().getSpChannel(context);
        gameParams.setReferer(spChannel);
        MasterAPI.getInstance().setGameParams(gameParams);

        String clientId = context.getResources().getString(XResourceUtil.getStringId(context, "pupu_client_id"));
        // The encryption key used by ParamsGenerate is taken from the pupu_client_id string
        // resource.
        ParamsGenerate.ENCRYPT_KEY = clientId;


        // SDK_JPUSH must be present and numeric; a missing or non-numeric value makes
        // Integer.parseInt throw.
        int sdk_jpush = Integer.parseInt(mSdkBaseConfig.get("SDK_JPUSH"));
        if (sdk_jpush == 1) {
            JPushApi.getInstance().init(context);
        }
        //非gdt、kuaishou、jrtt渠道时初始化广告
        if(!(spChannel.contains("gdt") || spChannel.contains("kuaishou") || spChannel.contains("jrtt"))){
            AdSystem.getInstance().init(context);
            Log.d("SPSDK","ad+application++====+++init..");
        }
    }

    public static Map<String, String> getSdkBaseConfig() {
        return mSdkBaseConfig;
    }

    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }
    public static int getJrttType() {
        return jrttStatus;
    }

    public static int getGdtType() {
        return gdtStatus;
    }

    public static int getBaiduStatus() {
        return baiduStatus;
    }

    public static int getKuaiShouStatus() {
        return kuaishouStatus;
    }
}
