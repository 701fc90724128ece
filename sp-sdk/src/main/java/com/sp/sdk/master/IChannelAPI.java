/*
 * Declares what a channel implementation provides. Setup happens in onCreate with the activity,
 * saved state, ConfigParams and an InitCallback. Login, pay, certification info and exit report
 * through their callbacks, and logout and game data calls are also declared. The Activity
 * lifecycle and result methods receive the host activity's events, extendMethod carries calls
 * named by a string, and the get* methods request ad formats.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;

import org.json.JSONObject;

/**
 * 渠道接口
 */
public interface IChannelAPI {
    void onCreate(Activity context, Bundle savedInstanceState, ConfigParams configParams, InitCallback initCallback);

    void login(LoginCallback loginCallback);

    void logout();

    void accountLogout();

    void pay(String price, String extendInfo, String productId, String productName, PayCallback payCallback);

    void setLogoutListener(LogoutCallback logoutCallback);

    void setAccLogoutListener(AccLogoutCallback accLogoutCallback);

    void setGameData(GameData gameData);

    void getCertificationInfo(CertificationInfoCallback callback);

    void exit(ExitListener exitListener);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Reaches a channel feature that has no method of its own, by name with JSON parameters; the
     * result comes back through callback.
     */
    void extendMethod(Activity context, String methName, JSONObject params, ExtendCallback callback);

    void getRewardVideo(RewardVideoCallback rewardVideoCallback);

    void getUnifiedAD();

    void getDrawFeed();

    void getFullScreenVideo();

    /**
     * Takes an orientation here, where IGameController.getBanner takes a value named y.
     */
    void getBanner(int orientation);
}
