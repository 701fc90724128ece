/*
 * Declares the calls a game makes on the SDK. onCreate takes the activity, saved state, screen
 * orientation and an InitCallback; login, logout, pay, game data and exit follow. There are also
 * listeners for logout, account logout and questions. Compared with IChannelAPI it adds SDK pages
 * such as the personal, package and service centers, plus certification, user validation, the
 * surrounding mall and work WeChat. Lifecycle methods pass on the activity's events, and
 * extendMethod reaches features named by a string.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.PersonalCallback;
import com.sp.sdk.core.callback.QuestionCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameRoleData;

import org.json.JSONObject;

/**
 * 游戏调用的SDK接口
 */
public interface IGameController {
    /**
     * Takes a screen orientation where IChannelAPI.onCreate takes ConfigParams.
     */
    void onCreate(Activity activity, Bundle savedInstanceState, int screenOrientation, InitCallback initCallback);

    void login(LoginCallback loginCallback);

    void logout();

    void accountLogout();

    void setAccLogoutListener(AccLogoutCallback accLogoutCallback);

    void setLogoutListener(LogoutCallback logoutCallback);

    void setQuestionListener(QuestionCallback questionCallback);

    void pay(String price, String extendInfo, String productId, String productName, PayCallback payCallback);

    /**
     * dataType comes with the GameData here; IChannelAPI.setGameData takes no such argument.
     */
    void setGameData(GameData gameData, int dataType);

    void getRewardVideo(RewardVideoCallback rewardVideoCallback);

    void getBanner(int y);

    void getUnifiedAD();

    void getFullScreenVideo();

    void getDrawFeed();

    /**
     * Marked deprecated; the overload below also takes role data and a PersonalCallback.
     */
    @Deprecated
    void getPersonalCenter();

    void getPersonalCenter(GameRoleData gameRoleData, PersonalCallback personalCallback);

    void getPackageCenter();

    void getServiceCenter();

    void validUser(String sid, int validUserType);

    void showCertification(CertificationCallback callback);

    void startSurroundingMalls(Activity activity, SPCommonCallback commonCallback);

    void startWorkWechat(Activity activity, String guideKey, String sid, String roleId, WorkWxCallback workWxCallback);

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

    void extendMethod(Activity activity, String methodName, JSONObject jsonParams, ExtendCallback callback);
}
