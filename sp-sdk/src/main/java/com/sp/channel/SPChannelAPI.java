/*
 * Adapts the game-facing channel interface to MasterAPI: login and payment requests are forwarded
 * there, and their results are passed back through callbacks kept in fields. Login stores the
 * session id that each later pay call sends with its channel order. The current Activity is kept
 * from onCreate and refreshed by every lifecycle hook, and exit() builds its dialog on it. Callers
 * must run onCreate first, then setGameData before any pay call.
 */
package com.sp.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.IChannelAPI;

import org.json.JSONObject;

/**
 * 渠道的实现
 */
public class SPChannelAPI implements IChannelAPI {

    //是否初始化成功
    private boolean isChannelInit = false;
    //渠道初始化回调
    private InitCallback mChInitCallback;
    //当前设备上下文对象
    private Activity mGameActivity;
    //登入回调
    private LoginCallback mChLoginCallback;
    //配置参数
    private ConfigParams mConfigParams;
    //支付回调
    private PayCallback mChPayCallback;
    //登出回调
    private LogoutCallback mChLogoutCallback;
    //游戏信息
    private GameData mXGameData;

    /**
     * Stays "" until platformLogin returns. A pay call made before that sends an empty session.
     */
    private String session_id = "";


    @Override
    public void onCreate(Activity context, Bundle savedInstanceState, ConfigParams configParams, InitCallback initcallback) {
        mGameActivity = context;
        mConfigParams = configParams;
        mChInitCallback = initcallback;
        // Reports success (code 1) at once; no channel setup happens before this.
        initcallback.onResult(1, "初始化成功");
    }

    @Override
    public void login(LoginCallback lcallback) {
        // The inner callback reads this field when the response arrives, not when login is called,
        // so a second login before the first answers sends both responses to the newer callback.
        mChLoginCallback = lcallback;
        // One login request, whose result (with the session) goes to the game callback once.
        MasterAPI.getInstance().platformLogin(
                new CPParams("sp"),
                new LoginCallback() {
                    @Override
                    public void onResult(LoginResult response) {
                        // The session is stored before the game is notified, so a pay call made
                        // from inside the callback already sees it.
                        session_id = response.getSessionId();
                        // A null lcallback drops the result, but the session id is still stored
                        // above.
                        if (mChLoginCallback != null) {
                            mChLoginCallback.onResult(response);
                        }
                    }
                }
        );
    }

    @Override
    public void logout() {
        // Only notifies the listener given to setLogoutListener; nothing happens if none was set.
        if (mChLogoutCallback != null)
            mChLogoutCallback.onResult();
    }

    @Override
    public void accountLogout() {

    }


    @Override
    public void pay(String price, String extend_info, String productId, String productName, PayCallback payCallback) {

        // Both inner callbacks read this shared field when they fire, so a second pay before the
        // first one's responses arrive routes the earlier responses to the newer callback too.
        mChPayCallback = payCallback;

        // Two requests go out per pay call, reqPayOrder first and then channelPayOrder, and each
        // answers through mChPayCallback, so the caller can get two results for one purchase.
        MasterAPI.getInstance().reqPayOrder(
                price,
                extend_info,
                productId,
                productName,
                new PayCallback() {
                    @Override
                    public void onResult(PayOrder response) {
                        // payCallback is called here without a null check, so callers must pass a
                        // non-null one.
                        mChPayCallback.onResult(response);
                    }
                }
        );

        // setGameData must have been called before pay, since mXGameData is dereferenced here.
        MasterAPI.getInstance().channelPayOrder(
                price,
                extend_info,
                productId,
                productName,
                mXGameData.getRoleName(),
                session_id,
                new PayCallback() {
                    @Override
                    public void onResult(PayOrder response) {
                        mChPayCallback.onResult(response);
                    }
                }
        );
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutListener) {
        // Replaces any earlier listener; passing null makes logout() do nothing.
        this.mChLogoutCallback = logoutListener;
    }

    @Override
    public void setAccLogoutListener(AccLogoutCallback accountLogoutListener) {

    }

    @Override
    public void setGameData(GameData xGameData) {
        // Only the reference is kept, and the role name is read from it at each pay call, so the
        // latest setGameData call decides what is sent.
        mXGameData = xGameData;
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        // A null callback is skipped without error.
        if (callback != null) {
            // Always reports the same fixed values, whatever the account.
            callback.onResult(11, 18, "已成年");
        }
    }

    @Override
    public void exit(final ExitListener exitCallBack) {
        // The dialog is built on the stored activity, so onCreate or a lifecycle hook must have
        // set it before exit is called.
        final MainDialog mainDialog = new MainDialog(mGameActivity);
        mainDialog.setCancelIsGone(true);
        mainDialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        mainDialog.setCancelText("继续游玩");
        mainDialog.setOtherText("继续游玩");
        mainDialog.setConfirmText("休息一下");
        mainDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both non-confirm buttons report 404. Only confirm reports 1.
                exitCallBack.onExit(404, "取消退出");
                // The callback runs before dismiss, so the dialog is still showing while the game
                // handles the result.
                mainDialog.dismiss();
            }
        });
        mainDialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitCallBack.onExit(404, "取消退出");
                mainDialog.dismiss();
            }
        });
        mainDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 only tells the game the player chose to quit; nothing in this method ends
                // the activity.
                exitCallBack.onExit(1, "退出游戏");
                mainDialog.dismiss();
            }
        });
        // After show, the choice arrives only through the three listeners set above, each of which
        // reports once and then dismisses the dialog.
        mainDialog.setCancelable(true);
        mainDialog.show();
    }

    @Override
    public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // Each lifecycle hook just records the activity passed in, so exit() uses the latest one.
        // onDestroy also stores the activity being destroyed.
        mGameActivity = currentActivity;
    }

    @Override
    public void onRequestPermissionsResult(Activity currentActivity, int requestCode, String[] permissions, int[] grantResults) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onStart(Activity currentActivity) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onResume(Activity currentActivity) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onPause(Activity currentActivity) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onStop(Activity currentActivity) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onRestart(Activity currentActivity) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onNewIntent(Activity currentActivity, Intent intent) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onBackPressed(Activity currentActivity) {
        mGameActivity = currentActivity;
    }

    @Override
    public void onDestroy(Activity currentActivity) {
        mGameActivity = currentActivity;
    }

    /**
     * context and params are not read, so any method name or payload gets the same answer.
     */
    @Override
    public void extendMethod(Activity context, String methName, JSONObject params, ExtendCallback callBack) {

        // Answers 1 with an empty message whatever methName is. callBack must not be null.
        callBack.onResult(1,"");
    }

    /**
     * Empty, so rewardVideoCallback is never called.
     */
    @Override
    public void getRewardVideo(RewardVideoCallback rewardVideoCallback) {

    }

    /**
     * Like getRewardVideo, the ad entry points from here to the end do nothing and report nothing.
     */
    @Override
    public void getUnifiedAD() {

    }

    @Override
    public void getDrawFeed() {

    }

    @Override
    public void getFullScreenVideo() {

    }

    @Override
    public void getBanner(int orientation) {

    }
}
