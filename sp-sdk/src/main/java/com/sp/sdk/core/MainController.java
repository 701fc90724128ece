/*
 * Acts as the single entry object the game calls for SDK startup, login, payment, account pages,
 * ads, lifecycle forwarding and exit, and routes each call either to the platform's own MasterAPI
 * or to the plugged-in IChannelAPI. Two values choose the route: the game config's SDK_CHANNEL and
 * MasterAPI's login system. With channel 0 the platform handles the call; otherwise login system 0
 * goes to the channel, and 1 or 2 goes to the platform's own login. setChannelAPI and then
 * onCreate must run first, and the channel's init result sets isInit, which login and pay check. A
 * successful login leaves its session id in Constant.sessionId, and the mall, account-deletion and
 * information-list pages put that id into their URLs.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.interfaces.PluginListener;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.SplashActivity;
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
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.plugin.BuglyApi;
import com.sp.sdk.plugin.OaIdApi;
import com.sp.sdk.plugin.TapApi;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.SensorManagerHelper;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.FloatManager;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements IGameController; getInstance hands out one shared instance through the holder class,
 * and all state lives in fields of that instance.
 */
public class MainController implements IGameController {

    /**
     * Channel implementation injected by setChannelAPI. Most methods call it without a null check,
     * so it must be set before onCreate, the lifecycle methods, login, logout and the listener
     * setters.
     */
    private IChannelAPI mIChannelAPI;
    /**
     * Receiver for "com.sp.msg" broadcasts. onCreate creates it if absent and registers it with
     * the activity given there; onDestroy unregisters it from the activity given there and clears
     * the field, so a later onCreate builds a new one.
     */
    private MsgBroadcastReceiver mMsgBroadcastReceiver;
    /**
     * Becomes true once the splash activity is started. While it is true, initSuccessCallBack
     * withholds the init result from the game, and the preference-driven splash rule in
     * startRunSplash will not start a second splash.
     */
    private boolean isRunSplash = false;
    private Activity mActivity;
    /**
     * Orientation from onCreate; initSDK and the MasterAPI config load use this stored value
     * rather than their own parameter.
     */
    private int mScreenOrientation = 0;
    /**
     * Set only when the channel reports init code 1; until then login and pay answer with status
     * 404 and do nothing else.
     */
    private boolean isInit = false;
    /**
     * Parsed from the game config in onCreate; 1 until then. Value 0 means the platform's own SDK
     * handles login, pay, exit and certification info, while any other value lets the login system
     * decide between channel and platform.
     */
    private int SDK_CHANNEL = 1;
    /**
     * Login callback remembered by startPermission, so permission results, which arrive through
     * onRequestPermissionsResult without it, can resume the login flow.
     */
    private LoginCallback mLoginCallback;
    private Bundle mSavedInstanceState;
    private ConfigParams mConfigParams;
    private LogoutCallback mLogoutListener;
    private QuestionCallback mQuestionCallback;
    private AccLogoutCallback mAccLogoutCallback;
    private PersonalCallback mPersonalCallback;
    /**
     * Launch counter kept in the "start_times" preference. onCreate increments and stores it, and
     * permission() retries the login flow only while it is below 10.
     */
    private int startTimes;
    /**
     * True when the game config's SDK_CHANNEL text equals "0". It sets the order of the init
     * result relative to plugin setup in initChannel, and it enables the retry in permission().
     */
    private boolean  isSpChannel;
    private String TAG;
    /**
     * Game's init callback from onCreate. It receives the channel init result and is exposed by
     * getSPInitCallback.
     */
    private InitCallback mSPInitCallback;


    // 私有化类构造器
    private MainController() {
    }


    /**
     * Returns the activity from the most recent onCreate, or null before the first call.
     */
    public Activity getActivity() {
        return mActivity;
    }


    /*
    * 周边商城
    * */
    @Override
    public void startSurroundingMalls(final Activity activity, final SPCommonCallback spCommonCallback) {
        // The mall needs a session id, and only a successful login stores one in
        // Constant.sessionId; otherwise the callback gets an error asking the user to log in
        // first.
        if (!TextUtils.isEmpty(Constant.sessionId)) {
            // Example: session "abc" and GAME_ID 12 give
            // BASE_MALL_HOME_URL?session_id=abc&game_id=12. Once setGameData has stored game data,
            // "&_sid=" plus its server id is appended.
            String url = Constant.BASE_MALL_HOME_URL +
                    "?session_id=" + Constant.sessionId + "&game_id=" + MainSDK.getGameConfig().get("GAME_ID");
            if (MasterAPI.getInstance().getGameData() != null) {
                url += "&_sid=" + MasterAPI.getInstance().getGameData().getServerid();
            }
            Intent intent = new Intent();
            intent.setClass(activity, SPWebviewActivity.class);
            //传参
            intent.putExtra("URL", url);
            // These extras mark the page as a mall page for SPWebviewActivity and name "spsdk" as
            // the JavaScript interface.
            intent.putExtra("webview_ismalls", true);
            intent.putExtra("JAVASCRIPT_INTERFACE", "spsdk");
            //启动
            activity.startActivity(intent);
            // Success, with an empty string, is reported as soon as the activity is started, not
            // when the page has loaded.
            spCommonCallback.onSuccess("");
        } else {
            spCommonCallback.onError("请先登录");
        }
    }

    /*
    * 企业微信
    * */
    @Override
    public void startWorkWechat(Activity activity, String guideKey, String sid, String roleId, WorkWxCallback workWxCallback) {
        // Passes all arguments through unchanged; MasterAPI does the work and reports through
        // workWxCallback.
        MasterAPI.getInstance().startWorkWx(activity, guideKey, sid, roleId, workWxCallback);
    }

    /*
    * 设置渠道
    */
    public void setChannelAPI(IChannelAPI iChannelAPI) {
        // Must run before onCreate, because initChannel calls onCreate on this object to start the
        // channel.
        mIChannelAPI = iChannelAPI;
    }


    /**
     * Reaching SPGameControllerHolder here is what first builds the instance.
     */
    public static MainController getInstance() {
        return SPGameControllerHolder.INSTANCE;
    }

    /**
     * 静态内部类实现单例模式
     * 调用时，初始化MainController对象
     */
    private static class SPGameControllerHolder {
        /**
         * The JVM initializes this holder class on first use, so the instance is created lazily
         * and exactly once, even with concurrent callers.
         */
        private static final MainController INSTANCE = new MainController();
    }

    /**
     * 整体SDK初始化
     *
     * @param activity
     * @param screenOrientation
     * @param callback
     */
    private void init(final Activity activity, int screenOrientation, final InitCallback callback) {

        //检查是否配置基础信息
        if (MainSDK.getSdkBaseConfig() == null) {
            // Fails fast with the package name when the SDK base configuration was never loaded,
            // before any config value is read.
            throw new RuntimeException("包名:" + ActivityManager.getInstance().getApplication().getPackageName()
                    + "--请检查MainSDK的init方法是否调用,其次是检查文件'plugin_config.properties'是否在Assets目录下");
        }

        //检查是否配置游戏信息
        if (MainSDK.getGameConfig() == null) {
            throw new RuntimeException("包名:" + ActivityManager.getInstance().getApplication().getPackageName()
                    + "--请检查MainSDK的init方法是否调用,其次是检查文件'game_config.properties'是否在Assets目录下");
        }

        //获取参数文件
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        // DEBUG_TAG is copied to Constant.TAG for other SDK classes and to TAG for this class.
        Constant.TAG = mConfigParams.getString("DEBUG_TAG");

        //处理启动闪图
        startRunSplash(screenOrientation);

        // The splash has already been started by this point, so isRunSplash is already set when
        // initChannel's result arrives and decides whether the game hears of it.
        TAG = mConfigParams.getString("DEBUG_TAG");
        Log.i(TAG, "start sp init...");

        // Cached as a flag so initChannel and permission() can test the channel type without
        // rereading the config.
        isSpChannel = MainSDK.getGameConfig().get("SDK_CHANNEL").equals("0");

        // The channel starts only after both configs are checked and the splash is launched.
        initChannel();
    }

    private static void initBuglyTbs() {
        // Initializes the BuglyApi plugin with the Application; initChannel calls it only after
        // the channel reports success.
        BuglyApi.getInstance().init(ActivityManager.getInstance().getApplication());
    }

    private static void initTap() {
        // Initializes the TapApi plugin with the Application; like initBuglyTbs, it runs only
        // after a successful channel init.
        TapApi.getInstance().init(ActivityManager.getInstance().getApplication());
    }


    /**
     * The OAID arrives asynchronously. The listener reads the value back from OaIdApi rather than
     * its parameter and always passes it to AdSystem, even when empty, but stores it in
     * XDeviceManager only when non-empty.
     */
    private void getOaid() {
        try{
            OaIdApi.getInstance().init(ActivityManager.getInstance().getApplication(), new PluginListener() {
                @Override
                public void onOaIdInitResult(String oaid) {
                    String deviceOaid = OaIdApi.getInstance().getOAID();
                    LogUtil.i(Constant.TAG, "oid=" + deviceOaid);
                    AdSystem.getInstance().setOaId(deviceOaid);
                    if (!TextUtils.isEmpty(deviceOaid)) {
                        XDeviceManager.getInstance().setOAID(deviceOaid);
                    }
                }
            });
        }catch (Exception e){
            // Any exception while starting the OAID lookup is printed and swallowed, so
            // initialization carries on without an OAID.
            e.printStackTrace();
        }

    }

    /**
     * Starts the channel with the current top activity, the saved state and the config; the result
     * is handled on that top activity's UI thread. onActivityResult also calls this again for
     * REQUEST_ASK_AGAIN_STATE.
     */
    private void initChannel() {
        Log.i(TAG, "start sp initChannel...");
        //第三方渠道初始化
        mIChannelAPI.onCreate(ActivityManager.getInstance().getTopActivity(), mSavedInstanceState, mConfigParams, new InitCallback() {
            @Override
            public void onResult(final int code, final String msg) {
                ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1 is the only success code; any other code goes straight to the
                        // game's callback, if one was given.
                        if (code == 1) {
                            isInit = true;
                            XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), Constant.IS_AGREE_LOGIN_SCHEME, true);
                            // For a third-party channel the game hears the result before BuglyApi
                            // and TapApi start; for the platform's own channel it hears it after.
                            // Both paths go through initSuccessCallBack, which stays silent while
                            // a splash is running.
                            if(!isSpChannel){
                                initSuccessCallBack(code, msg);
                            }
                            MainController.initBuglyTbs();
                            //tap
                            MainController.initTap();

                            if(isSpChannel){
                                initSuccessCallBack(code, msg);
                            }

                            // The Handler is made on the UI thread, so activation runs there 2000
                            // ms later, using whichever activity is on top at that moment.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MasterAPI.getInstance().mMainModel.active(ActivityManager.getInstance().getTopActivity());

                                }
                            },2000);
                        } else if (mSPInitCallback != null) {
                            // A failed channel init is reported to the game with its code.
                            mSPInitCallback.onResult(code, msg);
                        }

                        // Runs after both success and failure.
                        MasterAPI.getInstance().updateGame();
                    }
                });

            }
        });
    }

    private void initSuccessCallBack(int code, String msg) {
        // Delivers the result only when no splash was started and a callback exists; otherwise
        // nothing is sent from here.
        if (!isRunSplash && mSPInitCallback != null) {
            mSPInitCallback.onResult(code, msg);
        }
    }

    /**
     * 内部init接口
     *
     * @param activity
     * @param savedInstanceState
     * @param screenOrientation
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, int screenOrientation, InitCallback callback) {
        // TAG is still unset on the first call, because init assigns it later.
        Log.i(TAG, "start sp onCreate");

        // Fields are stored before anything else, because initSDK, init and initChannel read them
        // rather than their parameters.
        MasterAPI masterAPI = MasterAPI.getInstance();
        //初始化一些参数
        mSavedInstanceState = savedInstanceState;
        mActivity = activity;
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        mSPInitCallback = callback;
        mScreenOrientation = screenOrientation;
        // Example: a stored count of 4 becomes 5 and 5 is saved, so the first launch gives 1. The
        // preference defaults to 0 when it was never written.
        startTimes = (int) XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "start_times", 0);
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "start_times", ++startTimes);


        // SDK_CHANNEL must be numeric text; parseInt throws NumberFormatException otherwise, and
        // this happens before any init work.
        SDK_CHANNEL = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));

        MasterAPI.getInstance().checkEmulator(activity);
        //重置apihost
        InitSdkUrl.getInstance().reset();

        String spChannel = AdSystem.getInstance().getSpChannel(ActivityManager.getInstance().getApplication());

        // If MasterAPI already holds its configuration, initialization runs now. Otherwise
        // MasterAPI.initSDKConfig gets the stored orientation, the flag true and the game
        // callback.
        if (masterAPI.isInitConfig) {
            initSDK(activity, screenOrientation, callback);
        } else {
            masterAPI.initSDKConfig(ActivityManager.getInstance().getTopActivity(), mScreenOrientation, true, callback);
        }

        // Ads are initialized here only when the channel marker read from AdSystem contains one of
        // the three listed substrings; other channels skip AdSystem.init in onCreate.
        if (spChannel.contains("gdt") || spChannel.contains("kuaishou") || spChannel.contains("jrtt")) {
            //如果有广告自己，在oncreate里面就初始化广告
            AdSystem.getInstance().init(ActivityManager.getInstance().getApplication());
            Log.d("SPSDK", "ad+onCreate++====+++init..");
        }

        // An existing receiver is reused; it is null only before the first onCreate or after
        // onDestroy.
        if (mMsgBroadcastReceiver == null) {
            mMsgBroadcastReceiver = new MsgBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sp.msg");
        // Registered with the activity passed in; onDestroy unregisters from the activity it
        // receives.
        activity.registerReceiver(mMsgBroadcastReceiver, filter);
        XPreferenceUtil.savePreference(activity, "onCreate", "已调用");


    }

    /**
     * Order matters: the OAID lookup starts, MasterAPI is initialized with the stored orientation,
     * and only then does init check configs, show the splash and start the channel.
     */
    public void initSDK(Activity activity, int screenOrientation, final InitCallback callback) {
        getOaid();

        // Uses the top activity and mScreenOrientation set in onCreate, not the activity and
        // orientation parameters.
        MasterAPI.getInstance().init(ActivityManager.getInstance().getTopActivity(), mScreenOrientation, true);
        //初始化第三方sdk
        init(activity, screenOrientation, callback);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sp.msg");
        activity.registerReceiver(mMsgBroadcastReceiver, filter);
        XPreferenceUtil.savePreference(activity, "onCreate", "已调用");
    }


    /**
     * 闪图初始化
     *
     * @param screenOrientation 游戏竖屏横屏
     */
    private void startRunSplash(int screenOrientation) {

        // SDK_SPLASH 1, 2 or 3 always shows the splash. Otherwise the "animation_switch"
        // preference equal to 1 shows it, but only if no splash ran yet in this instance. Example:
        // SDK_SPLASH 0 and switch 1 show it on the first call only, while SDK_SPLASH 2 shows it on
        // every call.
        int isSplash = mConfigParams.getInt("SDK_SPLASH");
        boolean isNeedSplash = false;
        // -1 means the switch was never stored, which counts as off.
        int splash = (int) XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "animation_switch", -1);

        if ((!isRunSplash && splash == 1) || isSplash == 1 || isSplash == 2 || isSplash == 3) {
            isNeedSplash = true;
        }
        if (isNeedSplash) {
            isRunSplash = true;
            Intent intent = new Intent();
            // The intent targets SplashActivity through the Application context but is started
            // from the current top activity.
            intent.setClass(ActivityManager.getInstance().getApplication(), SplashActivity.class);

            // The splash image resource name and the game's orientation go to SplashActivity as
            // extras.
            intent.putExtra("splashImgName", "sp_splash_img");
            intent.putExtra("orientation", screenOrientation);
            ActivityManager.getInstance().getTopActivity().startActivity(intent);
        }
    }


    /**
     * Only the platform's own channel (SDK_CHANNEL 0) passes through the storage notice and
     * permission gate. Every other channel goes straight to the DAO setup, afterCreate and login.
     */
    public void startPermission(LoginCallback callBack) {
        mLoginCallback = callBack;

        if (SDK_CHANNEL == 0) {
            // On first use a notice dialog explains the storage request. Tapping its button stores
            // "permission" = true and re-enters this method, which then skips the dialog. The
            // return makes login wait for the dialog.
            boolean isPermission = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "permission", false);
            if (!isPermission) {
                String content = "我们将申请\"存储权限\"帮助我们读取本地账号信息进行登录，并用于账号信息本地存储。\n";

                final AlertDialog alertDialog = new AlertDialog.Builder(ActivityManager.getInstance()
                        .getTopActivity()).content(content).positiveText("了解").onPositive(new AlertDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "permission", true);
                        dialog.dismiss();
                        startPermission(callBack);
                    }
                }).build();
                alertDialog.show();

                return;
            }

            // Write access alone is requested below API 16; from API 16 on, read access is
            // requested too.
            String[] permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            }
            // The "102" preference becomes 1 after a storage denial. From then on no request is
            // made and login proceeds without storage access.
            int request_external_storage = (int) XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "102", 0);
            if (request_external_storage == 0) {
                // A false result means a request is pending. Its outcome comes back through
                // onRequestPermissionsResult, which re-enters this method with mLoginCallback.
                if (!PermissionUtils.checkMorePermissionAndRequest(ActivityManager.getInstance().getTopActivity(),
                        permission, PermissionUtils.REQUEST_EXTERNAL_STORAGE)) {
                    return;
                }
            }
        }

        try{
            // A failure to open the account database is printed and ignored, so login still
            // proceeds; the account-saving code later relies on CommonUtil.getDaoSession.
            CommonUtil.initDaoSession(ActivityManager.getInstance().getApplication());
        }catch (Exception e){
            e.printStackTrace();
        }


        //登录之前调用afterCreate
        MasterAPI.getInstance().afterCreate(ActivityManager.getInstance().getTopActivity());

        // Reached only after the gate has passed and afterCreate has run.
        login(callBack);
    }


    /**
     * 默认登陆函数(登陆控制逻辑)
     *
     * @param callBack 回调
     */
    @Override
    public void login(final LoginCallback callBack) {
        // Entry point for login. startPermission also ends here after its checks.
        Log.i(TAG, "start sp doLogin...");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "login", "已调用");

        // Until the channel reports init success and MasterAPI holds game params, login answers
        // status 404 with a restart message; with a null callback it only logs.
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
            if (callBack != null) {
                LoginResult loginResponse = new LoginResult();
                loginResponse.setMsg("SDK未能正常初始化,请重启游戏");
                loginResponse.setStatus(404);
                callBack.onResult(loginResponse);
            }

            Log.i(TAG, "Login error: SDK未能初始化");
            return;
        }

        if (SDK_CHANNEL == 0) {
            // With the platform's own SDK, its login screen is used directly and the login system
            // is not consulted.
            ppLogin(callBack);
        } else {
            //自定义登录回调处理
            LoginCallback chLoginCallback = new LoginCallback() {
                @Override
                public void onResult(final LoginResult response) {
                    //sp平台账号
                    MasterAPI.getInstance().setUserName(response.getUsername());
                    // Before the game hears of it, a status of 1 stores the session id and starts
                    // the scrolling-text request on the channel's calling thread.
                    if (response.getStatus() == 1) {
                        Constant.sessionId = response.getSessionId();
                        //开启滚动字幕接口
                        MasterAPI.getInstance().startScrollText();
                    }
                    // With a null callback nothing further happens, including the account saving
                    // and the status-8 switch below.
                    if (callBack != null) {
                        ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Game id comes from MasterAPI's game params and must be numeric
                                // text, or parseInt throws here on the UI thread.
                                int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
                                //渠道返回8，更新登录sp登录，SP登录成功，是否保存账号信息
                                if (response.getStatus() == 8) {
                                    // Status 8 means the channel hands login over to the platform.
                                    // The login system is updated, every stored account of this
                                    // game without a password gets one, all are written back, and
                                    // ppLogin starts. The game gets no result for this channel
                                    // attempt, only ppLogin's later one.
                                    MasterAPI.getInstance().updateLoginSys();
                                    List<Account> accounts = CommonUtil.getGameAllAccount(gameId);
                                    for (Account account : accounts) {
                                        if (TextUtils.isEmpty(account.getPassword())) {
                                            // The filled-in password is AESEncryptor's encryption
                                            // of the device IMEI under ParamsGenerate.ENCRYPT_KEY
                                            // and the fixed second argument.
                                            String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                    "1234567890123456",
                                                    XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));
                                            account.setPassword(password);
                                        }
                                    }
                                    // Writes the whole list in one transaction, replacing rows
                                    // that already existed, including accounts whose password was
                                    // already set.
                                    CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
                                    ppLogin(callBack);
                                } else {
                                    // The game receives a fresh copy of seven fields (username,
                                    // session id, token, money, timestamp, message and status);
                                    // realAuth is not copied in this path.
                                    LoginResult loginResponse = new LoginResult();
                                    loginResponse.setUsername(response.getUsername());
                                    loginResponse.setSessionId(response.getSessionId());
                                    loginResponse.setToken(response.getToken());
                                    loginResponse.setMoney(response.getMoney());
                                    loginResponse.setTimestamp(response.getTimestamp());
                                    loginResponse.setMsg(response.getMsg());
                                    loginResponse.setStatus(response.getStatus());
                                    callBack.onResult(loginResponse);
                                    // Saving happens after the game's callback and only for status
                                    // 1 logins that are not code logins. An account already stored
                                    // keeps its password; a new one gets the encrypted-IMEI
                                    // password.
                                    if (response.getStatus() == 1) {
                                        if (!response.isCodeLogin()) {
                                            Account account = CommonUtil.getLoginAccount(response.getUsername());
                                            if (account == null) {
                                                String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                        "1234567890123456",
                                                        XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));
                                                CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(), response.getUsername(), password, gameId);
                                            } else {
                                                CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(), response.getUsername(), account.getPassword(), gameId);
                                            }
                                        }
                                    }
                                }
                            }
                        });

                    }
                }
            };

            // Login system 0 and any unknown value use the channel's login with the wrapper above;
            // 1 and 2 use the platform's own login screen.
            int loginSys = MasterAPI.getInstance().getLoginSys();
            switch (loginSys) {
                case 0:
                    //渠道登录
                    mIChannelAPI.login(chLoginCallback);
                    break;
                case 1:
                    ppLogin(callBack);
                    break;
                case 2:
                    ppLogin(callBack);
                    break;
                default:
                    mIChannelAPI.login(chLoginCallback);
                    break;
            }
        }

    }

    /**
     * The CP name from the config is set on MasterAPI before its login UI opens, and the game's
     * callback is reached only through the listener below.
     */
    private void ppLogin(final LoginCallback callBack) {
        MasterAPI masterAPI = MasterAPI.getInstance();
        masterAPI.setCpParams(new CPParams(mConfigParams.getString("CP_NAME")));

        //Sp账号登录(有界面)
        masterAPI.login(ActivityManager.getInstance().getTopActivity(), new SPCallback<LoginResult>() {
            @Override
            public void onStartLogin(int errorCode, String msg) {
                //开始登录
            }

            @Override
            public void onSuccess(int code, LoginResult data) {
                //sp平台账号
                masterAPI.setUserName(data.getUsername());
                //开启滚动字幕接口
                masterAPI.startScrollText();
                //获取推送平台指令
                masterAPI.getPushOrder();
                //回调给游戏
                if (callBack != null) {
                    LoginResult xLoginResponse = new LoginResult();
                    // The game always sees status 1, the message "登录成功" and money 0, whatever the
                    // platform returned. Unlike the channel path, realAuth is copied here.
                    xLoginResponse.setStatus(1);
                    xLoginResponse.setMsg("登录成功");
                    xLoginResponse.setMoney(0);
                    xLoginResponse.setSessionId(data.getSessionId());
                    xLoginResponse.setTimestamp(data.getTimestamp());
                    xLoginResponse.setToken(data.getToken());
                    xLoginResponse.setUsername(data.getUsername());
                    xLoginResponse.setRealAuth(data.isRealAuth());
                    //保存会话id, before the game hears of the login and may open the mall or account pages
                    Constant.sessionId = data.getSessionId();
                    callBack.onResult(xLoginResponse);
                    ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //创建悬浮按钮
                            FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).updateWindowManager(ActivityManager.getInstance().getTopActivity());
                            FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).createView();


                            // Each successful login registers a new shake helper. A shake
                            // re-creates the float view only while a user name is set, so it does
                            // nothing after logout clears the name.
                            SensorManagerHelper sensorHelper = new SensorManagerHelper(ActivityManager.getInstance().getTopActivity());
                            sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                                @Override
                                public void onShake() {
                                    if (!TextUtils.isEmpty(masterAPI.getUserName())) {
                                        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).createView();
                                    }
                                }
                            });

                        }
                    });

                    //调用可用优惠卷
                    masterAPI.getIsHadVoucher();
                }

            }

            @Override
            public void onFailure(int reason) {
                // Reason 8 switches login to the channel. The login system is updated, the float
                // button is removed, and the channel's login runs with the same result handling as
                // login's channel branch.
                if (reason == 8) {
                    //更新登录sp的登录逻辑
                    masterAPI.updateLoginSys();
                    //隐藏悬浮按钮
                    FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).removeView();
                    //改用第三方渠道登录
                    mIChannelAPI.login(new LoginCallback() {
                        @Override
                        public void onResult(final LoginResult response) {
                            //sp平台账号
                            masterAPI.setUserName(response.getUsername());
                            // A status of 1 stores the session id, but unlike login's channel
                            // branch, scrolling text is not started here.
                            if (response.getStatus() == 1) {
                                Constant.sessionId = response.getSessionId();
                            }
                            if (callBack != null) {
                                ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int gameId = Integer.parseInt(masterAPI.getGameParams().getGameId());
                                        //渠道返回8，更新登录sp登录，SP登录成功，是否保存账号信息
                                        if (response.getStatus() == 8) {
                                            // Status 8 from the channel sends login back to the
                                            // platform screen after stored accounts receive the
                                            // encrypted-IMEI password.
                                            masterAPI.updateLoginSys();
                                            List<Account> accounts = CommonUtil.getGameAllAccount(gameId);
                                            for (Account account : accounts) {
                                                if (TextUtils.isEmpty(account.getPassword())) {
                                                    String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                            "1234567890123456",
                                                            XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));
                                                    account.setPassword(password);
                                                }
                                            }
                                            CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
                                            ppLogin(callBack);
                                        } else {
                                            LoginResult loginResponse = new LoginResult();
                                            loginResponse.setUsername(response.getUsername());
                                            loginResponse.setSessionId(response.getSessionId());
                                            loginResponse.setToken(response.getToken());
                                            loginResponse.setMoney(response.getMoney());
                                            loginResponse.setTimestamp(response.getTimestamp());
                                            loginResponse.setMsg(response.getMsg());
                                            loginResponse.setStatus(response.getStatus());
                                            callBack.onResult(loginResponse);
                                        }
                                        // This check sits outside the else, but status 1 and
                                        // status 8 exclude each other, so accounts are saved only
                                        // on the non-8 path, as in login.
                                        if (response.getStatus() == 1) {
                                            if (!response.isCodeLogin()) {
                                                Account account = CommonUtil.getLoginAccount(response.getUsername());
                                                if (account == null) {
                                                    String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                                                            "1234567890123456",
                                                            XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));
                                                    CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(), response.getUsername(), password, gameId);
                                                } else {
                                                    CommonUtil.saveLoginAccount(ActivityManager.getInstance().getApplication(), response.getUsername(), account.getPassword(), gameId);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Any other reason gives the game status 404. Reason 202 carries a cancel
                    // message; every other reason carries the uninitialized-SDK message.
                    if (callBack != null) {
                        LoginResult xLoginResponse = new LoginResult();
                        xLoginResponse.setStatus(404);
                        String msg = "登陆失败--SDK未初始化";
                        if (reason == 202) {
                            msg = "用户取消登陆";
                        }
                        xLoginResponse.setMsg(msg);
                        callBack.onResult(xLoginResponse);
                    }

                }
            }
        });
    }


    /**
     * 注销
     */
    @Override
    public void logout() {
        // The game's logout listener is called first, before the channel and the platform log out.
        // It is called without a null check, so setLogoutListener must have run earlier.
        Log.i(TAG, "start sp doLogout...");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "logout", "已调用");

        mLogoutListener.onResult();

        // The channel logs out only when a third-party channel is in use and its own login (login
        // system 0) was used.
        if (SDK_CHANNEL != 0) {
            if (MasterAPI.getInstance().getLoginSys() == 0) {
                //渠道登录
                mIChannelAPI.logout();
            }
        }

        // MasterAPI logs out only when a platform user name is set.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            MasterAPI.getInstance().logout();
        }

    }

    /**
     * 注销
     */
    @Override
    public void accountLogout() {

        // sdk_type tells the account-deletion page which login was used: "2" for channel login
        // (system 0), "1" for everything else.
        String sdkType;

        if (MasterAPI.getInstance().getLoginSys() == 0) {
            //第三方登录
            sdkType = "2";
        } else {
            //sp登录
            sdkType = "1";
        }
        try {
            // Example: session "a b", GAME_ID 7 and type 1 give the deletion URL plus
            // ?session_id=a+b&game_id=7&sdk_type=1. With no session id, encode throws and the
            // exception is only printed.
            XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(), "",
                    MasterAPI.getInstance().getConfigInfo().getLogOffUserUrl() +
                            "?session_id=" + URLEncoder.encode(Constant.sessionId, "UTF-8") + "&game_id="
                            + MainSDK.getGameConfig().get("GAME_ID") + "&sdk_type=" + sdkType,
                    "spsdk", false, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置账号注销回调
     *
     * @param accLogoutCallback
     */
    @Override
    public void setAccLogoutListener(AccLogoutCallback accLogoutCallback) {
        // The callback is kept locally for getAccLogoutListener and also handed to the channel, so
        // both can report account deletion.
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "setAccLogoutListener", "已调用");
        mAccLogoutCallback = accLogoutCallback;
        mIChannelAPI.setAccLogoutListener(accLogoutCallback);
    }

    /**
     * 设置登出回调
     *
     * @param logoutListener
     */
    @Override
    public void setLogoutListener(LogoutCallback logoutListener) {
        // Stored for logout() and getLogoutListener, and also given to the channel.
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "setLogoutListener", "已调用");
        mLogoutListener = logoutListener;
        mIChannelAPI.setLogoutListener(logoutListener);

    }

    /**
     * 设置问卷回调
     *
     * @param questionCallback
     */
    @Override
    public void setQuestionListener(QuestionCallback questionCallback) {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "setQuestionListener", "已调用");
        // Only stored; getQuestionListener exposes it to other code.
        mQuestionCallback = questionCallback;
    }

    /**
     * 获取注销回调
     */
    public LogoutCallback getLogoutListener() {
        return mLogoutListener;
    }

    public AccLogoutCallback getAccLogoutListener() {
        return mAccLogoutCallback;
    }

    /**
     * 获取问卷回调
     */
    public QuestionCallback getQuestionListener() {
        return mQuestionCallback;
    }

    /**
     * 默认支付函数(支付控制逻辑)
     *
     * @param price         充值金额(cp传送)
     * @param extend_info   商品透传信息(cp传送)
     * @param productId     商品ID(计费id,可以为空)
     * @param productName   商品名称(cp传送)
     * @param callBack      回调
     */
    @Override
    public void pay(final String price, final String extend_info, final String productId, final String productName, final PayCallback callBack) {
        // Entry point for payment; the guard below mirrors login's.
        Log.i(TAG, "start sp doPay...");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "pay", "已调用");

        // Until init succeeds and game params exist, the callback gets status 404 with a restart
        // message and no payment starts.
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
            if (callBack != null) {
                PayOrder payOrder = new PayOrder();
                payOrder.setMsg("SDK未能正常初始化,请重启游戏");
                payOrder.setStatus(404);
                callBack.onResult(payOrder);
            }

            Log.i(TAG, "Pay error: SDK未能初始化");
            return;
        }

        if (SDK_CHANNEL == 0) {
            // MasterAPI's thirdPay starts the platform payment, and status 7 is reported at once
            // rather than when payment ends. This branch calls the callback without a null check,
            // so a callback is required.
            MasterAPI.getInstance().thirdPay(price, productName, extend_info);

            PayOrder xPayOrder = new PayOrder();
            xPayOrder.setStatus(7);
            callBack.onResult(xPayOrder);
        } else {
            // With channel login, payment goes to the channel. Its result is copied on the UI
            // thread into a new PayOrder with eleven fields, so the game never holds the channel's
            // own object.
            if (MasterAPI.getInstance().getLoginSys() == 0) {
                //渠道独立支付
                mIChannelAPI.pay(price, extend_info, productId, productName, new PayCallback() {
                    @Override
                    public void onResult(final PayOrder response) {
                        if (callBack != null) {

                            ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PayOrder payOrder = new PayOrder();
                                    payOrder.setMoney(response.getMoney());
                                    payOrder.setExtendInfo(response.getExtendInfo());
                                    payOrder.setAccount(response.getAccount());
                                    payOrder.setAccountname(response.getAccountname());
                                    payOrder.setOrderid(response.getOrderid());
                                    payOrder.setProcessing(response.isProcessing());
                                    payOrder.setProductid(response.getProductid());
                                    payOrder.setProductname(response.getProductname());
                                    payOrder.setProductdesc(response.getProductdesc());
                                    payOrder.setStatus(response.getStatus());
                                    payOrder.setMsg(response.getMsg());
                                    callBack.onResult(payOrder);
                                }
                            });

                        }
                    }
                });
            } else {
                // Any platform login system pays through MasterAPI, exactly as with the platform's
                // own SDK, including the immediate status 7.
                MasterAPI.getInstance().thirdPay(price, productName, extend_info);

                PayOrder xPayOrder = new PayOrder();
                xPayOrder.setStatus(7);
                callBack.onResult(xPayOrder);
            }
        }


    }


    @Override
    public void setGameData(GameData gameData, int dataType) {
        Log.i(TAG, "start sp set gameData...");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "setGameData", "已调用");
        // The caller's object is changed in place: the data type and the config's game_name are
        // set on it before it is stored.
        gameData.setDataType(dataType);
        gameData.setGameName(mConfigParams.getString("game_name"));
        MasterAPI.getInstance().setGameData(gameData);

        // The same enriched object also goes to the channel when a third-party channel is used.
        if (SDK_CHANNEL != 0) {
            mIChannelAPI.setGameData(gameData);
        }

    }


    /**
     * 获取激励视频
     *
     * @param rewardVideoCallback 回调
     */
    @Override
    public void getRewardVideo(RewardVideoCallback rewardVideoCallback) {
        // Ad requests are forwarded only when a channel is set; otherwise nothing happens and the
        // callback is never called.
        if (mIChannelAPI != null) {
            mIChannelAPI.getRewardVideo(rewardVideoCallback);
        }
    }

    @Override
    public void getBanner(int y) {
        if (mIChannelAPI != null) {
            // The y argument passes through unchanged; only the channel interprets it.
            mIChannelAPI.getBanner(y);
        }
    }

    @Override
    public void getUnifiedAD() {
        if (mIChannelAPI != null) {
            mIChannelAPI.getUnifiedAD();
        }
    }

    @Override
    public void getFullScreenVideo() {
        if (mIChannelAPI != null) {
            mIChannelAPI.getFullScreenVideo();
        }
    }

    @Override
    public void getDrawFeed() {
        if (mIChannelAPI != null) {
            mIChannelAPI.getDrawFeed();
        }
    }


    /**
     * 调用用户中心
     */
    @Deprecated
    @Override
    public void getPersonalCenter() {
        // The older account-center entry point just simulates a tap on the float button's account
        // item.
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).onFloatAccountClick();

    }

    /**
     * 获取personal回调
     */
    public PersonalCallback getPersonalCallback() {
        return mPersonalCallback;
    }

    public InitCallback getSPInitCallback() {
        return mSPInitCallback;
    }

    /**
     * 调用用户中心
     *
     * @param gameRoleData     角色数据
     * @param personalCallback 回调
     */
    @Override
    public void getPersonalCenter(GameRoleData gameRoleData, PersonalCallback personalCallback) {

        // The callback and role data are stored even when nobody is logged in, so a later page can
        // use them.
        mPersonalCallback = personalCallback;
        MasterAPI.getInstance().setGameRoleData(gameRoleData);

        // A non-empty platform user name is the login check; without it, a toast asks the user to
        // log in.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            try {
                XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(), "",
                        Constant.BASE_URL + Constant.BASE_USER_PERSONAL_CENTER,
                        "spsdk", false, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "未登录，请登录后再操作");
        }
    }

    @Override
    public void getPackageCenter() {
        // Same as a tap on the float button's package item.
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).onFloatPackageClick();

    }

    @Override
    public void getServiceCenter() {
        // Same as a tap on the float button's service item.
        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).onFloatServiceClick();

    }

    @Override
    public void validUser(String sid, int valid_user_type) {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "validUser", "已调用");
        // The call is recorded and then passed unchanged to MasterAPI.
        MasterAPI.getInstance().validUser(sid, valid_user_type);

    }

    /**
     * 防沉迷
     *
     * @param callback 回调
     */
    @Override
    public void showCertification(CertificationCallback callback) {
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "showCertification", "已调用");
        // Records the call and lets MasterAPI show the verification flow.
        MasterAPI.getInstance().showCertification(callback);
    }

    /**
     * 获取防沉迷实名制用户的年龄和消费额
     */
    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {

        // When MasterAPI's config enables the mock, the callback immediately gets 11, 18 and "已成年"
        // without asking anyone. Otherwise the platform or the channel answers, chosen by
        // SDK_CHANNEL alone.
        if (!MasterAPI.getInstance().getConfigInfo().getAntiAddictionReportMock()) {

            if (SDK_CHANNEL == 0) {
                MasterAPI.getInstance().getCertificationInfo(callback);
            } else {
                mIChannelAPI.getCertificationInfo(callback);
            }
        } else {
            if (callback != null) {
                callback.onResult(11, 18, "已成年");
            }
        }
    }


    /**
     * 接口处理
     *
     * @param requestCode 请求标识
     * @param resultCode  返回结果标识
     * @param data        返回参数
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "start sp onActivityResult");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onActivityResult", "已调用");

        // The channel sees the result first, then MasterAPI; both always receive it.
        mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
        MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        // Returning from the ask-again screen retries the channel start.
        if (requestCode == PermissionUtils.REQUEST_ASK_AGAIN_STATE) {
            initChannel();
        }
    }

    /**
     * 接口处理
     *
     * @param requestCode  请求标识
     * @param permissions  对应的权限
     * @param grantResults 返回结果
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, final String[] permissions, int[] grantResults) {
        Log.i(TAG, "start sp onRequestPermissionsResult");
        XPreferenceUtil.savePreference(activity, "onRequestPermissionsResult", "已调用");
        // A channel is told of the result only when one is set; AdSystem is always told.
        if (mIChannelAPI != null) {
            mIChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }

        AdSystem.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        //当是6.0以上用户选中[禁止所有授权申请的选项]，请求权限时，onRequestPermissionsResult返回的是该权限拒绝，且ActivityCompat.shouldShowRequestPermissionRationale返回的是 false.
        //当是6.0以上用户没有选中[禁止所有授权申请的选项]，用户点击'拒绝'，再次请求权限时，onRequestPermissionsResult返回的是该权限拒绝，且ActivityCompat.shouldShowRequestPermissionRationale返回的是 true.
        //当是6.0以上用户没有选中[禁止所有授权申请的选项]，用户点击'同意'，onRequestPermissionsResult返回的是该权限通过，且ActivityCompat.shouldShowRequestPermissionRationale返回的是 true.
        //当是6.0以下用户点击'拒绝'，onRequestPermissionsResult返回的是该权限拒绝，且ActivityCompat.shouldShowRequestPermissionRationale返回的是 false.
        //当是6.0以下用户点击'同意'，onRequestPermissionsResult返回的是该权限通过，且ActivityCompat.shouldShowRequestPermissionRationale返回的是 false.

        boolean is_ban = false;
        // Only the first permission is examined. is_ban becomes true whenever the rationale check
        // returns false, which per the notes above includes "never ask again" and all pre-6.0
        // denials.
        if (permissions.length > 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityManager.getInstance().getTopActivity(), permissions[0])) {
                //还可以再次请求
                is_ban = false;
            } else {
                //用户选了不再提示
                is_ban = true;
            }
        }


        switch (requestCode) {
            case PermissionUtils.REQUEST_EXTERNAL_STORAGE:
                // Granted storage resumes the login flow with the stored callback. A denial stores
                // "102" = 1, so the next startPermission skips the request, and then hands over to
                // permission().
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPermission(mLoginCallback);
                } else {
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "102", 1);
                    permission(is_ban, requestCode, "需要获取手机存储权限用于账号保存和新版本下载等功能", "无法自动登陆,若要自动登陆请在设置中开启读写权限");
                }
                break;
            case PermissionUtils.REQUEST_READ_PHONE_STATE:
                // The phone-state case also resumes the login flow on grant. A denial stores "107"
                // = 1, which startPermission does not read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPermission(mLoginCallback);
                } else {
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "107", 1);
                    permission(is_ban, requestCode, "需要获取手机状态用于提供更优质的游戏服务", "无法初始化SDK,请在设置里启用读取手机权限");

                }
                break;

            case PermissionUtils.REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the camera granted, the float manager starts its code-login scan;
                    // otherwise a toast explains how to enable it.
                    FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).codeLogin();
                } else {
                    ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "无法使用扫一扫功能,若要使用扫码功能请在设置中开启相机权限");
                }
                break;


            default:
                break;
        }


    }

    private void permission(boolean is_ban, int requestCode, String tips, String tells) {
        // Retries the login flow only for the platform's own channel during its first nine
        // launches. Example: startTimes 3 retries, and with "102" set login proceeds without
        // storage; at 10 or more nothing happens.
        if(isSpChannel && startTimes < 10){
            startPermission(mLoginCallback);
            return;
        }
    }

    /**
     * 接口处理
     */
    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "start sp onStart");
        XPreferenceUtil.savePreference(activity, "onStart", "已调用");
        // Each lifecycle call is recorded, then passed to the channel first and MasterAPI second;
        // both must tolerate any activity.
        mIChannelAPI.onStart(activity);
        MasterAPI.getInstance().onStart(activity);
    }

    /**
     * 接口处理
     */
    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "start sp onResume");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onResume", "已调用");

        // Same order as onStart: channel first, then MasterAPI.
        mIChannelAPI.onResume(activity);
        MasterAPI.getInstance().onResume(activity);
    }

    /**
     * 接口处理
     */
    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "start sp onPause");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onPause", "已调用");

        // Same order as onStart: channel first, then MasterAPI.
        mIChannelAPI.onPause(activity);
        MasterAPI.getInstance().onPause(activity);
    }

    /**
     * 接口处理
     */
    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "start sp onStop");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onStop", "已调用");

        // Same order as onStart: channel first, then MasterAPI.
        mIChannelAPI.onStop(activity);
        MasterAPI.getInstance().onStop(activity);
    }

    /**
     * 接口处理
     */
    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "start sp onRestart");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onRestart", "已调用");

        // Same order as onStart: channel first, then MasterAPI.
        mIChannelAPI.onRestart(activity);
        MasterAPI.getInstance().onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        Log.i(TAG, "start sp onNewIntent");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onNewIntent", "已调用");

        // Only the channel receives new intents; MasterAPI is not told.
        mIChannelAPI.onNewIntent(activity, newIntent);

    }


    @Override
    public void onBackPressed(Activity activity) {
        Log.i(TAG, "start sp onBackPressed");

        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onBackPressed", "已调用");
        // The channel hears every back press first. Then, if the float popup is showing, it is
        // dismissed; the return has nothing after it.
        mIChannelAPI.onBackPressed(activity);

        if (FloatManager.getInstance(activity).getFloatIsShowing()) {
            FloatManager.getInstance(activity).getPopupWindow().dismiss();
            return;
        }

    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "start sp onDestroy");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "onDestroy", "已调用");
        mIChannelAPI.onDestroy(activity);
        MasterAPI.getInstance().onDestroy(activity);
        // The receiver is unregistered from this activity and the field cleared, so a second
        // onDestroy does not unregister again.
        if (mMsgBroadcastReceiver != null) {
            activity.unregisterReceiver(mMsgBroadcastReceiver);
            mMsgBroadcastReceiver = null;
        }

    }

    @Override
    public void extendMethod(Activity activity, String methodName, JSONObject jsonObjectParams, ExtendCallback extendCallback) {
        // When a channel is set, it receives every method name first, including the two handled
        // below, so both sides may act on them.
        if (mIChannelAPI != null) {
            Log.d(TAG, "start sp extendMethod");
            XPreferenceUtil.savePreference(activity, "extendMethod", "已调用");
            mIChannelAPI.extendMethod(activity, methodName, jsonObjectParams, extendCallback);
        }
        // The user information-list page needs a logged-in user name. Its URL carries the encoded
        // session id and the same sdk_type rule as accountLogout.
        if (methodName.equals("startUserManifest")) {
            if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
                String sdkType;

                if (MasterAPI.getInstance().getLoginSys() == 0) {
                    //第三方登录
                    sdkType = "2";
                } else {
                    //sp登录
                    sdkType = "1";
                }

                try {
                    XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(), "",
                            Constant.BASE_URL + Constant.BASE_USER_PERSONAL_INFORMATION_LIST +
                                    "?session_id=" + URLEncoder.encode(Constant.sessionId, "UTF-8")
                                    + "&sdk_type=" + sdkType,
                            "spsdk", false, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "未登录，请登录后再操作");
            }
        }
        // This name is handed to TapApi's share with the top activity, the parameters and the
        // game's callback.
        if (methodName.equals("TapTapShare")) {
            TapApi.getInstance().tapShare(ActivityManager.getInstance().getTopActivity(), jsonObjectParams, extendCallback);
        }
    }

    @Override
    public void exit(ExitListener exitListener) {
        Log.i(TAG, "start sp exit...");
        XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "exit", "已调用");

        // With the platform's own SDK, MasterAPI exits and receives the listener as given.
        if (SDK_CHANNEL == 0) {
            MasterAPI.getInstance().exit(exitListener);
        } else {
            if (MasterAPI.getInstance().getLoginSys() == 0) {
                //渠道登录
                mIChannelAPI.exit(new ExitListener() {
                    @Override
                    public void onExit(int code, String msg) {
                        if (exitListener != null) {
                            exitListener.onExit(code, msg);
                        }
                    }
                });
            } else {
                MasterAPI.getInstance().exit(exitListener);
            }
        }
    }


}
