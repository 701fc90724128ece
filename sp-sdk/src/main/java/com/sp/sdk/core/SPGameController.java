/*
 * The game calls into the SDK through this stateless singleton. It implements IGameController and
 * forwards calls to the MainController singleton with the same arguments. Login, payment, ads,
 * account, certification, the personal and service centers, and Activity lifecycle events all pass
 * through unchanged, so behaviour and any call order belong to MainController. Only two methods
 * add logic here. accountLogout first checks for a logged-in user name, and an extra
 * getCertificationInfo overload adapts a two-value callback to the three-value one.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.GetCertificationInfoCallback;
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
import com.sp.sdk.master.IGameController;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.ToastUtils;

import org.json.JSONObject;

public class SPGameController implements IGameController {
    /**
     * INSTANCE is created when this nested class is first loaded, which happens on the first
     * getInstance call. JVM class initialization runs that creation once, even across threads.
     */
    private static class UserGameSDKHolder {
        private final static SPGameController INSTANCE = new SPGameController();
    }

    /**
     * Private so callers can only reach the shared instance.
     */
    private SPGameController() {
    }

    public static SPGameController getInstance() {
        return UserGameSDKHolder.INSTANCE;
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState, int screenOrientation, InitCallback initCallback) {
        // Forwarded as is; this class keeps no state of its own, so all setup happens in
        // MainController.onCreate.
        MainController.getInstance().onCreate(context, savedInstanceState, screenOrientation, initCallback);
    }

    @Override
    public void login(LoginCallback loginListener) {
        // Login is routed through MainController.startPermission with the listener as given.
        MainController.getInstance().startPermission(loginListener);
    }

    @Override
    public void logout() {
        MainController.getInstance().logout();
    }

    @Override
    public void accountLogout() {
        // A null or empty user name from MasterAPI counts as not logged in. No logout call is
        // made, and a long toast is shown on the top activity instead.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            MainController.getInstance().accountLogout();
        } else {
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "未登录，请登录后再操作");
        }
    }

    @Override
    public void setAccLogoutListener(AccLogoutCallback accLogoutListener) {
        MainController.getInstance().setAccLogoutListener(accLogoutListener);
    }

    @Override
    public void pay(String price, String extend_info, String productId, String productName, PayCallback payListener)
    {
        // The price is passed as a String and is not parsed or checked here.
        MainController.getInstance().pay(price, extend_info, productId, productName, payListener);
    }

    /**
     * Listener setters keep nothing here; each listener is handed to MainController straight away.
     */
    @Override
    public void setLogoutListener(LogoutCallback logoutCallback) {
        MainController.getInstance().setLogoutListener(logoutCallback);
    }

    @Override
    public void setQuestionListener(QuestionCallback questionCallback) {
        MainController.getInstance().setQuestionListener(questionCallback);
    }

    @Override
    public void setGameData(GameData gameData, int typeData) {
        MainController.getInstance().setGameData(gameData, typeData);
    }

    @Override
    public void getRewardVideo(RewardVideoCallback rewardVideoCallback) {
        // Of the ad calls, only getRewardVideo takes a callback; getBanner forwards its int y
        // unchanged.
        MainController.getInstance().getRewardVideo(rewardVideoCallback);
    }

    @Override
    public void getBanner(int y) {
        MainController.getInstance().getBanner(y);
    }

    @Override
    public void getUnifiedAD() {
        MainController.getInstance().getUnifiedAD();
    }

    @Override
    public void getFullScreenVideo() {
        MainController.getInstance().getFullScreenVideo();
    }

    @Override
    public void getDrawFeed() {
        MainController.getInstance().getDrawFeed();
    }

    @Override
    @Deprecated
    public void getPersonalCenter() {
        MainController.getInstance().getPersonalCenter();
    }

    @Override
    public void getPersonalCenter(GameRoleData userData, PersonalCallback callback) {
        MainController.getInstance().getPersonalCenter(userData, callback);
    }

    @Override
    public void getPackageCenter() {
        MainController.getInstance().getPackageCenter();
    }

    @Override
    public void getServiceCenter() {
        MainController.getInstance().getServiceCenter();
    }

    @Override
    public void validUser(String sid, int valid_user_type) {
        MainController.getInstance().validUser(sid, valid_user_type);
    }

    @Override
    public void showCertification(CertificationCallback callback) {
        MainController.getInstance().showCertification(callback);
    }

    @Override
    public void startSurroundingMalls(Activity context, SPCommonCallback commonCallback) {
        MainController.getInstance().startSurroundingMalls(context, commonCallback);
    }

    @Override
    public void startWorkWechat(Activity context, String guideKey, String sid, String roleId, WorkWxCallback workWxCallback) {
        MainController.getInstance().startWorkWechat(context, guideKey, sid, roleId, workWxCallback);
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        MainController.getInstance().getCertificationInfo(callback);
    }

    /**
     * Not part of IGameController. It wraps the caller's callback so MainController always
     * receives a CertificationInfoCallback. For example, a result of status 1, age 20 and msg ok
     * reaches the caller as onResult(1, ok), with the age dropped.
     */
    public void getCertificationInfo(final GetCertificationInfoCallback callback) {
        MainController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int status, int age, String msg) {
                // A null caller callback is allowed; the result is then discarded.
                if (callback != null) {
                    callback.onResult(status, msg);
                }
            }
        });
    }

    @Override
    public void exit(ExitListener exitListener) {
        MainController.getInstance().exit(exitListener);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // From here on, lifecycle and result hooks take the host activity explicitly and forward
        // it. The host must call each one from its matching Activity callback for MainController
        // to see it.
        MainController.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MainController.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onStart(Activity activity) {
        MainController.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MainController.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        MainController.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        MainController.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        MainController.getInstance().onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MainController.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {
        MainController.getInstance().onBackPressed(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        MainController.getInstance().onDestroy(activity);
    }

    @Override
    public void extendMethod(Activity activity, String methodName, JSONObject jsonParams, ExtendCallback callback) {
        // The method name and JSON parameters are forwarded untouched, so MainController decides
        // which names are supported.
        MainController.getInstance().extendMethod(activity, methodName, jsonParams, callback);
    }
}
