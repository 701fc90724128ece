/*
 * Keeps one process-wide instance holding the SDK session state: game parameters, the logged-in
 * user name, config, the login listener, pay state and the anti-addiction timer. It passes game
 * calls on to MainModel, dialogs and AdSystem. The expected order is init to build GameParams,
 * then initSDKConfig to resolve the base URL and hand off to MainController, then afterCreate.
 * Login opens SPLogin, and results from another activity come back through onActivityResult. A
 * setGameData call with data type 1 or 2 records the server id and, on SDK channel 0, checks
 * real-name status, which may start a Timer that adds online seconds to a stored AntiAddiction
 * record. Payment goes through paySys, and logout clears the session and reports offline.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.ADConfigCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.InitConfigCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.WXCallback;
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.EmulatorDetector;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.TimeUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAPI {

	/**
	 * Public field; closeNavigation finishes it only when it is non-null, and it is not nulled
	 * afterwards.
	 */
	public Activity navigatorActivity;
	public static final int SDK_VERSION = 3;
	public static final String REGISTER = "REGISTER";
	public static final String PURCHASE = "PURCHASE";
	private static final String ACTIVATE_APP = "ACTIVATE_APP";

	/**
	 * Static, so it is shared by the whole process; logout sets it back to null.
	 */
	public static BoxUser mBoxUser;

	private GameParams mGameParams;
	private CPParams mCpParams;
	public MainModel mMainModel;
	private PayOrder mPayOrder;
	private GameData mGameData;
	private ConfigParams mConfigParams;

	/**
	 * Login type from the server. getLoginSys returns it in review mode, and also whenever it is
	 * nonzero; outside review mode a value of 0 falls back to mLoginSys.
	 */
	public int obtainedStatus = 0;
	/**
	 * Starts at 1, and webviewSupport sets it to 1 again when H5 is not supported, so nothing
	 * shown here lowers it.
	 */
	public int nativeStatus = 1;
	/**
	 * Replaced by every login call; onActivityResult dismisses it when a login from another
	 * activity succeeds.
	 */
	private SPLogin mSPLoginDialog;

	/**
	 * login overwrites this only with a non-null listener, so passing null keeps the listener from
	 * an earlier login. onActivityResult does nothing when it is null.
	 */
	private SPCallback<LoginResult> mLoginListener;
	private MainDialog dialogForceLogout;
	public String currentDate;
	/**
	 * Only getCertification sets this, and only to true on result code 11; logout reads it to
	 * choose between the plain offline report and the anti-addiction bookkeeping.
	 */
	private boolean hasAdult;
	/**
	 * Login type, read from config and cached in a local json file
	 */
	public int mLoginSys = 0;
	/**
	 * An empty string means no user is logged in: thirdPay, updatePayInfo and channelPayInfo
	 * refuse to pay, and the anti-addiction record is looked up by this name.
	 */
	private String userName = "";
	private int mAge = 0;
	/**
	 * The constructor creates an empty ConfigInfo, so getters such as getAdultVerifySkip can be
	 * called before setConfigInfo supplies the server config.
	 */
	private ConfigInfo mConfigInfo;
	private AdvertiseConfig mAdvertiseConfig;
	private boolean isPay = false;
	private boolean isVirtualDevices = false;

	/**
	 * Written by the background task in webviewSupport, so it can still read false for a while
	 * after afterCreate returns.
	 */
	private boolean isSupportH5 = false;
	public boolean isHasVoucher;
	public int vouchersStatus = 0;
	public int mIsIdcardVerify = 0;
	public int buoy = 0;

	public boolean isRealAuth = false;

	private WindowManager mManager;

	public String gameurl = "";

	public static int PHONE_LOGIN = 0;
	/**
	 * A null value means no anti-addiction timer is running. cancelTimer nulls it, and
	 * startAntiAddiction creates a new one because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	public Timer mTimer;
	private TimerTask timerTask;
	/**
	 * logout resets this to -1.
	 */
	public int loginState = -1;
	private String loginVerifyStart;
	private String loginVerifyEnd;

	/**
	 * Becomes true once the player confirms a non-logout limit dialog; after that timerRun shows
	 * no more limit dialogs in this process.
	 */
	public boolean isVerifySkip = false;

	public boolean isMsgCircle = false;

	private GameRoleData mGameRoleData;

	/**
	 * Debug text that timerRun rebuilds on each tick, with the online seconds, the date and the
	 * random offline point.
	 */
	public String strlog;
	public int isOpenStartUpScheme = 1;
	public int qrcode_login = 0;
	public int isADConfig = 0;
	/**
	 * Set only after the remote base-URL request succeeds; the test-environment branch leaves it
	 * false.
	 */
	public boolean isInitConfig = false;
	private boolean isReward = false;


	public GameRoleData getGameRoleData() {
		return mGameRoleData;
	}

	public void setGameRoleData(GameRoleData mGameRoleData) {
		this.mGameRoleData = mGameRoleData;
	}

	/**
	 * isMsgCircle is cleared before the activity is finished. getInstance returns this same
	 * object, so the write lands on this instance.
	 */
	public void closeNavigation() {
		if (navigatorActivity != null) {
			MasterAPI.getInstance().isMsgCircle = false;
			navigatorActivity.finish();
		}
	}

	/**
	 * init must run first, because updateLoginSys reads mGameParams.getGameId() and catches only
	 * JSONException, so a null mGameParams would throw a NullPointerException here.
	 */
	public void afterCreate(Activity activity) {
		updateLoginSys();
		webviewSupport(activity);
	}

	public void updateGame() {
		mMainModel.requestVersionInfo(ActivityManager.getInstance().getTopActivity());
	}

	/**
	 * Only stores the result; webviewSupport logs it, so this must run before afterCreate for that
	 * log to be meaningful.
	 */
	public void checkEmulator(Activity activity) {
		EmulatorDetector detector = EmulatorDetector.with(activity)
				.setDebug(false)
				.setCheckQemuProps(true);
		isVirtualDevices = detector.detect();
	}

	/**
	 * Asks MainModel for a URL and opens it in a new task. The listener is dereferenced on both
	 * paths, so it must not be null, and every failure is reported as code 1 no matter what code
	 * the server returned.
	 */
	public void startWorkWx(Activity activity, String guideKey, String serverId, String roleId, WorkWxCallback listener) {
		mMainModel.requestWechatCode(activity, guideKey, serverId, roleId, new WXCallback() {
			@Override
			public void onResult(String url) {
				Intent intent = new Intent();
				// This string equals Intent.ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets the view
				// intent start from whatever activity context is passed in.
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				listener.onResult("跳转中。。");
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(1, "跳转失败");
			}
		});
	}

	/**
	 * Checks in the background whether the installed WebView can render H5 pages
	 */
	private void webviewSupport(final Activity activity) {
		// Raw AsyncTask with only doInBackground, so the fields are set on a worker thread and no
		// completion callback tells the caller when isSupportH5 is final.
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				InstallAppInfo webViewInfo = XDeviceManager.getInstallAppInfo(ActivityManager.getInstance().getTopActivity(), "com.android.webview");
				InstallAppInfo googleWebViewInfo = XDeviceManager.getInstallAppInfo(ActivityManager.getInstance().getTopActivity(), "com.google.android.webview");
				// Either WebView package can enable H5. The second package counts whenever it is
				// installed; the first counts only when it is installed with a version code at or
				// above the constant. For example, if only the first package is installed and its
				// version code is below the constant, isSupportH5 is false and nativeStatus
				// becomes 1.
				if (googleWebViewInfo.isInstall()) {
					isSupportH5 = true;
				} else {
					isSupportH5 = webViewInfo.isInstall() && webViewInfo.getVersionCode() >= 266108650;
				}
				if (!isSupportH5) {
					nativeStatus = 1;
				}
				LogUtil.i(Constant.TAG, "WebView是否支持H5: " + isSupportH5);
				return null;
			}

		};
		task.execute();
		// This runs on the calling thread right after execute, so it logs whatever checkEmulator
		// stored before, or false if checkEmulator never ran.
		LogUtil.i(Constant.TAG, "是否为模拟器: " + isVirtualDevices);
	}

	/**
	 * The holder class is initialized when getInstance is first called, and the JVM's class
	 * initialization makes that single construction thread-safe.
	 */
	public static MasterAPI getInstance() {
		return SPMasterAPIHolder.INSTANCE;
	}

	private MasterAPI() {
		mMainModel = new MainModel();
		mConfigInfo = new ConfigInfo();
		mAdvertiseConfig = new AdvertiseConfig();
	}

	private static class SPMasterAPIHolder {
		private static final MasterAPI INSTANCE = new MasterAPI();
	}

	/**
	 * ENVIRONMENT nonzero fetches the base URL from the server; 0 switches to the test setup. In
	 * both branches only a successful config call goes on to MainController.initSDK with the given
	 * callback. The failure callbacks are empty, so the InitCallback receives nothing when the
	 * request fails. The activity and isLog arguments are not read here.
	 */
	public void initSDKConfig(final Activity activity, final int screenOrientation, boolean isLog, final InitCallback callback) {
		mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
		if (mConfigParams.getInt("ENVIRONMENT") != 0) {

			mMainModel.requestBaseUrl(ActivityManager.getInstance().getTopActivity(), new InitConfigCallback() {
				@Override
				public void onResult(int code, String msg) {
					isInitConfig = true;
					MainController.getInstance().initSDK(ActivityManager.getInstance().getTopActivity(), screenOrientation, callback);
				}

				@Override
				public void onFailure(int code, String msg) {

				}
			});
		} else {
			LogUtil.e("SPSDK", "==============注意当前为测试环境，仅用于测试使用===========");
			ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "注意当前为测试环境，仅用于测试使用");
			// Constant.BASE_URL and ParamsGenerate.ENCRYPT_KEY are static, so every request made
			// after this uses the test URL and key. The URL is decrypted with a key taken from a
			// string resource, and a trailing slash is appended.
			String testUrl = mConfigParams.getString("SDK_TEST_URL");
			String key = ActivityManager.getInstance().getTopActivity().getResources().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "dec_domain_key"));
			Constant.BASE_URL = InitSdkUrl.decrypt(testUrl, key) + "/";
			ParamsGenerate.ENCRYPT_KEY = ActivityManager.getInstance().getTopActivity().getResources().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "pupu_test_client_id"));
			mMainModel.requestConfig(true, ActivityManager.getInstance().getTopActivity(), new InitConfigCallback() {
				@Override
				public void onResult(int code, String msg) {
					MainController.getInstance().initSDK(ActivityManager.getInstance().getTopActivity(), screenOrientation, callback);
				}

				@Override
				public void onFailure(int code, String msg) {

				}
			});
		}

	}

	/**
	 * Builds GameParams from the game config and the ad channel. Both server fields start as "-1",
	 * which paySys treats as "no server yet" until setGameData supplies a real server id. isLog
	 * sets LogUtil.isDebug for the whole SDK.
	 */
	public void init(Activity activity, int screenOrientation, boolean isLog) {
		LogUtil.isDebug = isLog;
		mGameParams = new GameParams();
		String union = "0";
		String developer_server = "-1";
		String ad_param = "test";
		int platform = 3;
		String game_id = MainSDK.getGameConfig().get("GAME_ID");
		String gs_channelcode = MainSDK.getGameConfig().get("GS_CHANNEL_CODE");
		String referer = AdSystem.getInstance().getSpChannel(activity);

		mGameParams.setGameId(game_id);
		mGameParams.setGsChannelCode(gs_channelcode);
		mGameParams.setReferer(referer);
		mGameParams.setUnion(union);
		mGameParams.setDeveloperServer(developer_server);
		mGameParams.setAd_param(ad_param);
		mGameParams.setPlatform(platform);
		mGameParams.set_server("-1");
		mGameParams.setServer("-1");
		// A screenOrientation of 0 means "use the activity's current configuration orientation";
		// any other value is stored as given.
		if (screenOrientation == 0) {
			mGameParams.setScreenOrientation(activity.getResources().getConfiguration().orientation);
		} else {
			mGameParams.setScreenOrientation(screenOrientation);
		}
		Log.w(Constant.TAG + "_CHANNEL", mGameParams.toString());
		// Integer.parseInt throws NumberFormatException out of init if AD_CONFIG is present but
		// not numeric. Only the value 1 triggers the ad config request.
		String adconfig = MainSDK.getGameConfig().get("AD_CONFIG");
		if (!TextUtils.isEmpty(adconfig)) {
			if (Integer.parseInt(MainSDK.getGameConfig().get("AD_CONFIG")) == 1) {

				mMainModel.getADConfig(ActivityManager.getInstance().getTopActivity(), new ADConfigCallback() {
					@Override
					public void onResult(String msg) {
						// isADConfig is set to 0 whatever message comes back.
						isADConfig = 0;
					}
				});


			}
		}
	}

	/**
	 * A new SPLogin dialog is created for every call, and the reference kept is the one
	 * getLoginDialog and onActivityResult use.
	 */
	public void login(Activity activity, SPCallback<LoginResult> spLoginListener) {
		if (spLoginListener != null) {
			this.mLoginListener = spLoginListener;
		}
		mSPLoginDialog = new SPLogin(activity);
		mSPLoginDialog.show();
	}

	public SPLogin getLoginDialog() {
		return mSPLoginDialog;
	}

	public Activity getActivity() {
		return ActivityManager.getInstance().getTopActivity();
	}

	/**
	 * Clears the session objects and cookies, the floating view, the connection and the timer,
	 * then handles offline reporting. userName is cleared only after the anti-addiction lookup,
	 * because CommonUtil.getAntiAddiction needs the name. The early return for SDK channel 1 also
	 * skips clearing Constant.sessionId.
	 */
	public void logout() {
		loginState = -1;
		mBoxUser = null;
		mCpParams = null;
		OkHttp.cleanCookie();
		closeNavigation();
		FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).removeView();
		FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).clean();
		Log.i(Constant.TAG, "关闭连接:wbsClose 3 ");
		OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).wbsClose();
		// Stops further timerRun ticks, so the reporting below is not followed by more online-time
		// updates.
		cancelTimer();

		// SDK_CHANNEL must be a numeric game-config entry; parseInt throws otherwise.
		int sdkChannel = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
		LogUtil.d(Constant.TAG, "sdkChannel=== " + sdkChannel);
		if (sdkChannel == 1) {
			userName = "";
			return;
		}

		// For a user not known to be adult, and with game data present: when vtreport is set, an
		// already reported record only clears the name. A record with online_time at or below
		// offlineTime is reported with isStop false; any other case, including a null record, is
		// reported with isStop true. For example, offlineTime 4200 and online_time 3000 gives
		// upOffLine(record, false). Without vtreport, a report is made only if none has been made
		// yet.
		if (!hasAdult && mGameData != null) {
			try {
				AntiAddiction antiAddiction = CommonUtil.getAntiAddiction(userName);
				if (vtreport) {
					if (antiAddiction != null && antiAddiction.getIs_upoffline()) {
						userName = "";
					} else if (antiAddiction != null && antiAddiction.getOnline_time() <= offlineTime) {
						upOffLine(antiAddiction, false);
					} else {
						upOffLine(antiAddiction, true);
					}
				} else {
					if (antiAddiction != null && !antiAddiction.getIs_upoffline()) {
						upOffLine(antiAddiction, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			userName = "";
		} else {
			// Adult users, or sessions without game data, skip the record and report offline
			// directly.
			doUpOffline();
			userName = "";
		}
		Constant.sessionId = "";
	}

	/**
	 * The task is cancelled and the Timer purged and cancelled before the field is nulled, so the
	 * next startAntiAddiction builds a fresh Timer. Calling this twice is harmless because of the
	 * null check.
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			if (timerTask != null) {
				timerTask.cancel();
			}
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void setGameParams(GameParams mGameParams) {
		this.mGameParams = mGameParams;
	}

	public void validUser(String sid, int valid_user_type) {
		mMainModel.validUser(ActivityManager.getInstance().getTopActivity(), sid, valid_user_type);
	}

	public SPCallback<LoginResult> getLoginCallback() {
		return mLoginListener;
	}

	public void setPayOrder(PayOrder mPayOrder) {
		this.mPayOrder = mPayOrder;
	}

	public void setConfigInfo(ConfigInfo configInfo) {
		this.mConfigInfo = configInfo;
	}

	public ConfigInfo getConfigInfo() {
		return mConfigInfo;
	}

	public AdvertiseConfig getAdvertiseConfig() {
		return mAdvertiseConfig;
	}

	public void setAdvertiseConfig(AdvertiseConfig mAdvertiseConfig) {
		this.mAdvertiseConfig = mAdvertiseConfig;
	}

	/**
	 * Every call with data type 1 or 2 copies the server id into GameParams, runs the
	 * certification check again on SDK channel 0, and sends the enter data with the current
	 * userName. Other data types only replace mGameData.
	 */
	public void setGameData(final GameData gameData) {
		this.mGameData = gameData;
		Log.d("SPSDK", "_sid:" + gameData.getServerid() + " type:" + gameData.getDataType());
		int sdkChannel = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
		// data types 1 and 2 carry the server id
		if (gameData != null && (gameData.getDataType() == 1 || gameData.getDataType() == 2)) {
			setServerID(gameData.getServerid());
			if (sdkChannel == 0) {
				getCertification();
			}
			mMainModel.enterdata(ActivityManager.getInstance().getTopActivity(), gameData, userName);
		}
	}

	/**
	 * Result codes: 9 means not real-name verified and 10 means verified; both start the
	 * anti-addiction timer. Code 11 means a verified adult: it reports online once and sets
	 * hasAdult with no timer. Any other code is ignored. vtreport is read before the switch so
	 * that startAntiAddiction sees the current value.
	 */
	private void getCertification() {
		getCertificationInfo(new CertificationInfoCallback() {
			@Override
			public void onResult(int code, int age, String des) {
				mAge = age;
				vtreport = mConfigInfo.getAntiAddictionReportMock();
				LogUtil.d("spsdk==  upoffline vtreport== " + vtreport);
				switch (code) {
					case 9:
						MasterAPI.getInstance().isRealAuth = false;
						startAntiAddiction();
						break;
					case 10:
						MasterAPI.getInstance().isRealAuth = true;
						startAntiAddiction();
						break;
					case 11: {
						MasterAPI.getInstance().isRealAuth = true;
						uponline();
						hasAdult = true;
						break;
					}
					default:
						break;
				}
			}
		});
	}

	/**
	 * Copied from the config's anti-addiction report mock flag. When it is true,
	 * startAntiAddiction picks a random offlineTime, and timerRun and logout report offline around
	 * that point.
	 */
	private boolean vtreport;

	/**
	 * If the first lookup throws, the table is created and the lookup retried once; an exception
	 * from the retry is not caught here and goes up to timerRun.
	 */
	private AntiAddiction getAntiAddiction() {
		AntiAddiction antiAddiction;
		try {
			antiAddiction = CommonUtil.getAntiAddiction(userName);
		} catch (Exception e) {
			AntiAddictionDao.createTable(CommonUtil.getDaoSession().getDatabase(), true);
			antiAddiction = CommonUtil.getAntiAddiction(userName);
		}
		return antiAddiction;
	}

	/**
	 * The game data, game parameters and user name are checked in that order, each with its own
	 * toast and early return. After that the real-name rules decide between a dialog, a server
	 * certification check and a direct MainModel.thirdPay.
	 */
	public void thirdPay(final String price, final String productName, final String description) {
		if (mGameData == null) {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
			return;
		}
		if (mGameParams == null) {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
			return;
		}
		if (TextUtils.isEmpty(userName)) {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "您还没登陆,请登陆之后再支付[错误码: 1003]");
			return;
		}

		Log.e("wutest", "!MainSDK.isReview:" + (!MainSDK.isReview));
		Log.e("wutest", "!mConfigInfo.getAntiAddictionReportMock(): " + (!mConfigInfo.getAntiAddictionReportMock()));
		Log.e("wutest", "!isRealAuth: " + (!isRealAuth));
		// The dialog path runs only outside review mode, with the mock flag off, for a user who is
		// not real-name verified. For example, review mode alone sends control to the else branch.
		if (!MainSDK.isReview && !mConfigInfo.getAntiAddictionReportMock() && !isRealAuth) {
			// The dialog is built before the switch but shown only for skip values 0 and 1. Value
			// -1 pays at once, and any other value does nothing.
			final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
			dialog.setCancelIsGone(true);
			dialog.setTitleText("温馨提示");
			dialog.setTipText("根据国家相关规定,不可向未实名用户提供付费服务");
			dialog.setConfirmText("实名认证");
			dialog.setOtherText("稍后认证");
			dialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// A successful certification only sets isRealAuth and shows a toast; it does
					// not start the payment, so the game has to request it again.
					showCertification(new CertificationCallback() {
						@Override
						public void onResult(int errMsg, String message) {
							if (errMsg == 1) {
								ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "认证成功,您已可以进行付费");
								isRealAuth = true;
							}
						}
					});
				}
			});
			// The other button pays without certification; it is visible only when the skip value
			// is 0.
			dialog.setOnOtherListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
					dialog.dismiss();
				}
			});

			// With value 1 the other button is hidden, touches outside the dialog are ignored, and
			// the key listener returns true for every key except search. That consumes back
			// presses, so only the confirm button leaves the dialog.
			int adult_verify_skip = mConfigInfo.getAdultVerifySkip();
			// -1: no verification, 0: skippable, 1: mandatory
			switch (adult_verify_skip) {
				case -1:
					mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
					break;
				case 0:
					dialog.setOtherIsGone(false);
					dialog.show();
					break;
				case 1:
					dialog.setOtherIsGone(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
							return i != KeyEvent.KEYCODE_SEARCH;
						}
					});
					dialog.show();
					break;
			}
		} else {
			if (!mConfigInfo.getAntiAddictionReportMock()){
				// The server check receives the price. Code 9 shows the server's message, 10 and
				// 11 pay, 12 shows a session-expired toast, and any other code does nothing.
				mMainModel.getCertificationInfo(price, new CertificationInfoCallback() {
					@Override
					public void onResult(int errMsg, int age, String des) {
						switch (errMsg) {
							case 9: {
								final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
								dialog.setCancelIsGone(true);
								dialog.setTitleText("温馨提示");
								dialog.setTipText(des);
								dialog.setConfirmText("确定");
								dialog.setOtherText("确定");
								dialog.setOtherIsGone(true);
								dialog.setCanceledOnTouchOutside(false);
								dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
										return i != KeyEvent.KEYCODE_SEARCH;
									}
								});
								// In this path the confirm button pays only when the skip value is
								// 0; with 1 it just closes the dialog. With -1 the payment starts
								// without the dialog.
								int adult_verify_skip = mConfigInfo.getAdultVerifySkip();
								dialog.setOnConfirmListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										if (adult_verify_skip == 0) {
											mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
										}
									}
								});
								switch (adult_verify_skip) {
									case -1:
										mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
										break;
									case 0:
										dialog.show();
										break;
									case 1:
										dialog.show();
										break;
								}

								break;
							}
							case 10: {
								mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
								break;
							}
							case 11: {
								mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
								break;
							}
							case 12: {
								ToastUtils.toastShort(ActivityManager.getInstance().getTopActivity(), "会话过期,请重新登陆");
								break;
							}
							default:
								break;
						}
					}
				});
			}else {
				mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
			}

		}
	}

	/**
	 * For an already verified user only a toast appears and the callback is never called, so
	 * callers waiting on it get no result.
	 */
	public void showCertification(CertificationCallback certificationCallback) {
		if (isRealAuth) {
			ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "您已实名认证!");
		} else {
			AccSecurityDialog accSecurityDialog = new AccSecurityDialog(ActivityManager.getInstance().getTopActivity(), false);
			accSecurityDialog.setCertificationCallback(certificationCallback);
			accSecurityDialog.show();
		}
	}

	public void getCertificationInfo(CertificationInfoCallback certificationInfoCallback) {
		mMainModel.getCertificationInfo(certificationInfoCallback);
	}

	/**
	 * The cancel and other buttons both report 404 and close the dialog. Confirm cleans the
	 * floating view, and only when a listener exists does it notify AdSystem of the exit and
	 * report code 1.
	 */
	public void exit(final ExitListener exitListener) {
		final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
		dialog.setCancelIsGone(true);
		dialog.setTitleText("退出");
		// An empty configured exit text selects the built-in texts; otherwise the configured text
		// is shown with a confirm label taken from a string resource.
		String quit_copywriting = mConfigInfo.getQuitCopywriting();
		if (TextUtils.isEmpty(quit_copywriting)) {
			dialog.setTipText("您累了么,是否要退出游戏休息一下?");
			dialog.setCancelText("继续游玩");
			dialog.setOtherText("继续游玩");
			dialog.setConfirmText("休息一下");
		} else {
			dialog.setTipText(quit_copywriting);
			dialog.setCancelText("取消");
			dialog.setOtherText("取消");
			dialog.setConfirmText(ActivityManager.getInstance().getTopActivity().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "sp_btn_assign")));
		}
		dialog.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(404, "继续游戏");
				}
			}
		});
		dialog.setOnOtherListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(404, "继续游戏");
				}
			}
		});
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).clean();
				dialog.dismiss();
				if (exitListener != null) {
					AdSystem.getInstance().onExitApp();
					exitListener.onExit(1, "游戏正在退出");
				}
			}
		});
		// Not cancelable, so the back key cannot dismiss the dialog without going through one of
		// the buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	public GameParams getGameParams() {
		return mGameParams;
	}

	public GameData getGameData() {
		return mGameData;
	}

	public boolean isVirtualDevices() {
		return isVirtualDevices;
	}

	public boolean isSupportH5() {
		return isSupportH5;
	}

	public String getUserName() {
		return userName;
	}

	public void setCpParams(CPParams mCpParams) {
		this.mCpParams = mCpParams;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}

	/**
	 * Does nothing before init, because mGameParams is still null.
	 */
	private void setServerID(String serverID) {
		if (mGameParams != null) {
			mGameParams.setDeveloperServer(serverID);
			mGameParams.set_server(serverID);
		}
	}

	/**
	 * A value of 1 selects the longer random offline window in startAntiAddiction.
	 */
	private int isHoliday = 0;

	public int getIsHoliday() {
		return isHoliday;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setIsHoliday(int isHoliday) {
		this.isHoliday = isHoliday;
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int mAge) {
		this.mAge = mAge;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	/**
	 * Request code 51426 is passed on as a broadcast for the file-select JS callback. Request code
	 * 618 with result 2 or 3 carries a login result as JSON. The two login branches differ only in
	 * the preference key that records the last username of that login type.
	 */
	public void onActivityResult(Activity context, int requestCode,
								 int resultCode, Intent data) {
		if (requestCode == 51426) {
			Intent intent = new Intent();
			intent.setAction("ACTION_JS_CALLBACK_RESULT");
			intent.putExtra("type", "file_select");
			intent.putExtra("resultCode", resultCode);
			intent.putExtra("data", data);
			ActivityManager.getInstance().getTopActivity().sendBroadcast(intent);
		} else if (requestCode == 618 && resultCode == 2) {
			// data must not be null here, because getStringExtra is called on it directly. Gson
			// turns the JSON extra into LoginUserInfo.
			String loginResult = data.getStringExtra("LoginResult");
			LoginUserInfo loginUserInfo = new Gson().fromJson(loginResult, LoginUserInfo.class);

			if (mLoginListener != null) {
				if (loginUserInfo.getStatus() == 0) {
					if (mSPLoginDialog != null && mSPLoginDialog.isShowing()) {
						mSPLoginDialog.dismiss();
					}
					String phone = loginUserInfo.getUser().getPhone();
					String id_card = loginUserInfo.getUser().getIdCard();
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "phone", phone);
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "id_card", id_card);
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "iscodelogin", false);
					LoginResult resultData = new LoginResult();
					resultData.setStatus(loginUserInfo.getStatus());
					resultData.setUsername(loginUserInfo.getUser().getUsername());
					resultData.setSessionId(loginUserInfo.getSessionId());
					resultData.setToken(loginUserInfo.getUser().getToken());
					resultData.setMsg(loginUserInfo.getMsg());
					resultData.setTimestamp(loginUserInfo.getTimestamp());
					// The listener is called before the last-login preferences are written, so it
					// still sees the earlier LAST_LOGIN values if it reads them.
					mLoginListener.onSuccess(1, resultData);
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "WX_LAST_LOGIN_USERNAME", loginUserInfo.getUser().getUsername());
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_USERNAME", loginUserInfo.getUser().getUsername());
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_TIMESTAMP", Long.valueOf(System.currentTimeMillis()));
				} else {
					ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), loginUserInfo.getMsg());
				}
			}
		} else if (requestCode == 618 && resultCode == 3) {
			// The same flow as result code 2; it stores the username under the other per-type key.
			String loginResult = data.getStringExtra("LoginResult");
			LoginUserInfo loginUserInfo = new Gson().fromJson(loginResult, LoginUserInfo.class);

			if (mLoginListener != null) {
				if (loginUserInfo.getStatus() == 0) {
					if (mSPLoginDialog != null && mSPLoginDialog.isShowing()) {
						mSPLoginDialog.dismiss();
					}
					String phone = loginUserInfo.getUser().getPhone();
					String id_card = loginUserInfo.getUser().getIdCard();
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "phone", phone);
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "id_card", id_card);
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "iscodelogin", false);
					LoginResult resultData = new LoginResult();
					resultData.setStatus(loginUserInfo.getStatus());
					resultData.setUsername(loginUserInfo.getUser().getUsername());
					resultData.setSessionId(loginUserInfo.getSessionId());
					resultData.setToken(loginUserInfo.getUser().getToken());
					resultData.setMsg(loginUserInfo.getMsg());
					resultData.setTimestamp(loginUserInfo.getTimestamp());
					mLoginListener.onSuccess(1, resultData);
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "QQ_LAST_LOGIN_USERNAME", loginUserInfo.getUser().getUsername());
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_USERNAME", loginUserInfo.getUser().getUsername());
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_TIMESTAMP", Long.valueOf(System.currentTimeMillis()));
				} else {
					ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), loginUserInfo.getMsg());
				}
			}
		}

	}

	public void onStart(Activity context) {

	}

	public void onResume(Activity context) {
		AdSystem.getInstance().onResume(context);
	}

	public void onPause(Activity context) {
		AdSystem.getInstance().onPause(context);
	}

	public void onStop(Activity context) {

	}

	public void onRestart(Activity context) {

	}

	public void onDestroy(Activity context) {
		AdSystem.getInstance().onDestroy(context);
		cancelTimer();
	}

	/**
	 * init must have run, because the game id comes from mGameParams. Only an announcement whose
	 * status is 1 is shown, and the callback posts to the UI thread because showScrollText creates
	 * views and dialogs.
	 */
	public void startScrollText() {
		mMainModel.gameAnnouncement(ActivityManager.getInstance().getTopActivity(), mGameParams.getGameId(), 0, new OKHttpCallback<Notice>() {
			@Override
			public void onSuccess(String result, final Notice data) {
				if (data != null) {
					if (data.getData() != null) {
						if (data.getData().getStatus() == 1) {
							ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showScrollText(data.getData());
								}
							});

						}
					}
				}

			}

			@Override
			public void onFailure(Exception e) {

			}

		});
	}

	/**
	 * Start and end times are in seconds, since they are compared with currentTimeMillis divided
	 * by 1000. A notice shows only while start is at or before now and now is before end. For
	 * example, start 1000, end 1600 and now 1300 gives a display time of 300 s. Type 1 shows the
	 * marquee, type 2 a dialog, and any other type nothing.
	 */
	public void showScrollText(final Notice.DataBean noticeData) {
		long nowSeconds = System.currentTimeMillis() / 1000;
		final long time = noticeData.getEndTime() - nowSeconds;
		if (nowSeconds >= noticeData.getStartTime() && nowSeconds < noticeData.getEndTime()) {
			if (noticeData.getType() == 1) {
				showScrollNotice(noticeData, time);
			} else if (noticeData.getType() == 2) {
				final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
				dialog.setCancelIsGone(true);
				dialog.setOtherIsGone(true);
				dialog.setTipText(noticeData.getNotice());
				dialog.setTitleText("公告");
				// Without a link the confirm button only closes the dialog; with a link it opens
				// the bulletin page first.
				if (TextUtils.isEmpty(noticeData.getLink())) {
					dialog.setConfirmText("确认");
				} else {
					dialog.setConfirmText("查看详情");
				}

				dialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(noticeData.getLink())) {
							XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(),
									ActivityManager.getInstance().getTopActivity().getString(
											XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "title_bulletin")),
									noticeData.getLink(), SPWebviewActivity.class);
						}
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}

		}
	}

	/**
	 * Adds a full-width bar at the top of the window and removes it when the close button is
	 * pressed or after time seconds, whichever comes first.
	 */
	void showScrollNotice(final Notice.DataBean noticeData, final long time) {
		final View view = View.inflate(ActivityManager.getInstance().getTopActivity(), XResourceUtil.getLayoutId(ActivityManager.getInstance().getTopActivity(), "sp_marquee_text_layout"), null);
		final MarqueeTextView marqueeTextView = view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "auto_scroll_text"));
		final LinearLayout gotoWebview = view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "goto_webview"));
		final ImageView closeMarquee = view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "close_marquee"));
		// The link area is hidden once the marquee stops scrolling.
		marqueeTextView.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
			@Override
			public void onScrollStatus(boolean isScrolling) {
				if (!isScrolling) {
					gotoWebview.setVisibility(View.GONE);
				}
			}
		});
		String finalText = noticeData.getNotice();
		// For type 3, each segment between CRLF pairs is followed by the same run of spaces, the
		// last segment included. For example, "a\r\nb" becomes "a", the spaces, "b", the spaces.
		if (noticeData.getType() == 3) {
			String[] split = finalText.split("\\r\\n");
			StringBuilder sb = new StringBuilder();
			if (split.length > 0) {
				for (String s : split) {
					sb.append(s + "               ");
				}
			}
			finalText = sb.toString();
		}
		marqueeTextView.setText(finalText);

		marqueeTextView.setCircleTimes(5);
		marqueeTextView.setSpeed(80);
		marqueeTextView.startScrollShow();
		marqueeTextView.run();
		gotoWebview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String gotoUrl = noticeData.getLink();
				XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(), ActivityManager.getInstance().getTopActivity().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "title_bulletin")), gotoUrl, SPWebviewActivity.class);
			}
		});
		closeMarquee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoWebview.setVisibility(View.GONE);
				mManager.removeView(view);
			}
		});
		// mManager is assigned before addView and before any click can happen, so the close
		// listener set above already sees it.
		mManager = (WindowManager) ActivityManager.getInstance().getTopActivity().getSystemService(Context.WINDOW_SERVICE);
		// FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE send touches outside the bar to the game and
		// keep key focus away from the bar.
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layout.width = WindowManager.LayoutParams.MATCH_PARENT;
		layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mManager.addView(view, layout);
		// The countdown lasts time seconds, which is positive because showScrollText calls this
		// only while now is before the end time. The per-second tick does nothing.
		new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				gotoWebview.setVisibility(View.GONE);
				// the user may already have closed the notice
				if (view.getParent() != null) {
					mManager.removeView(view);
				}
			}
		}.start();
	}

	public int getObtainedStatus() {
		return obtainedStatus;
	}

	public int getNativeStatus() {
		return nativeStatus;
	}

	/**
	 * Stores the CP parameters that paySys later requires with a non-empty CP name. mGameParams
	 * must be set for getReferer.
	 */
	public void verificationLogin(final CPParams mCpParams, final LoginCallback callBack) {
		this.mCpParams = mCpParams;
		mMainModel.verificationLogin(ActivityManager.getInstance().getTopActivity(), mCpParams, mGameParams.getReferer(), callBack);
	}


	public void platformLogin(final CPParams mCpParams, final LoginCallback callBack) {
		this.mCpParams = mCpParams;
		mMainModel.platformLogin(ActivityManager.getInstance().getTopActivity(), mCpParams, mGameParams.getReferer(), callBack);
	}

	/**
	 * Delegates with null cpParams; the stored mCpParams still provides the CP name and data.
	 */
	public void reqPayOrder(final String price, final String extend_info, final String game_product_id, final String product_name, final PayCallback payCallback) {
		reqPayOrder(price, extend_info, game_product_id, product_name, null, payCallback);
	}

	public void channelPayOrder(final String price, final String extend_info, final String game_product_id, final String product_name, final String role_name, final String session_id, final PayCallback payCallback) {
		channelPayOrder(price, extend_info, game_product_id, product_name, role_name, session_id, null, payCallback);
	}

	/**
	 * The pay decision runs only inside the paySys callback. If paySys returns early on a failed
	 * check, neither payStatus nor the order is touched.
	 */
	public void reqPayOrder(final String price, final String extend_info, final String game_product_id, final String product_name, final CPParams cpParams, final PayCallback payCallback) {
		paySys(new PaySysResult() {
			@Override
			public void onResult(int value) {
				payStatus = value;
				updatePayInfo(price, extend_info, game_product_id, product_name, cpParams, payCallback);
			}
		});
	}

	public void channelPayOrder(final String price, final String extend_info, final String game_product_id, final String product_name, final String role_name, final String session_id, final CPParams cpParams, final PayCallback payCallback) {
		paySys(new PaySysResult() {
			@Override
			public void onResult(int value) {
				payStatus = value;
				channelPayInfo(price, extend_info, game_product_id, product_name, role_name, session_id, cpParams, payCallback);
			}
		});
	}

	public interface PaySysResult {
		void onResult(int code);
	}

	/**
	 * A missing mGameParams shows a toast and then throws a RuntimeException. Missing CP params or
	 * server info only shows a toast and returns, so the callback is never called.
	 */
	public void paySys(final PaySysResult callback) {
		if (mGameParams == null) {
			ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[错误码: 1002]游戏未能正常初始化,请重启游戏");
			throw new RuntimeException("请初始化SDK");
		}
		if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
			ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[错误码: 1004]无法获取渠道信息,请确认是否登陆");
			return;
		}
		// An empty server, or the "-1" that init stores, means setGameData has not yet reported a
		// type 1 or 2 event. For example, paying right after init shows the 1001 toast.
		if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
			ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[错误码: 1001]无法获取服务器信息,请重新登陆游戏");
			return;
		}
		mMainModel.paySys(ActivityManager.getInstance().getTopActivity(), callback);
	}

	/**
	 * Written in the paySys callback and read at once by updatePayInfo or channelPayInfo, so it
	 * only holds the result of the latest request.
	 */
	private int payStatus = 0;

	private void updatePayInfo(final String price, final String extend_info, final String game_product_id, final String product_name, final CPParams cpParams, final PayCallback payCallback) {
		if (!TextUtils.isEmpty(userName)) {
			// payStatus 0 uses the channel payment, otherwise the third-party payment
			if (payStatus == 0) {
				mMainModel.channelPay(ActivityManager.getInstance().getTopActivity(), price, extend_info,
						game_product_id, product_name, cpParams, mCpParams.getCpName(), mCpParams.getCPData(),
						userName, mGameParams.get_server(), payCallback);
			} else {
				// thirdPay checks the game data and login again itself, and extend_info becomes
				// its description.
				thirdPay(price, product_name, extend_info);
			}
		} else {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "您还没登陆,请登陆之后再支付[错误码: 1003]");
		}
	}

	/**
	 * The same decision as updatePayInfo, with the role name and session id also passed on to the
	 * channel order.
	 */
	private void channelPayInfo(final String price, final String extend_info, final String game_product_id, final String product_name, final String role_name, final String session_id, final CPParams cpParams, final PayCallback payCallback) {
		if (!TextUtils.isEmpty(userName)) {
			if (payStatus == 0) {
				mMainModel.channelPayOrder(ActivityManager.getInstance().getTopActivity(), price, extend_info,
						game_product_id, product_name, role_name, session_id, cpParams, mCpParams.getCpName(),
						mCpParams.getCPData(), userName, mGameParams.get_server(), payCallback);
			} else {
				thirdPay(price, product_name, extend_info);
			}

		} else {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "您还没登陆,请登陆之后再支付[错误码: 1003]");
		}
	}

	/**
	 * In review mode only the server-obtained login type is used
	 */
	public int getLoginSys() {
		if (MainSDK.isReview) {
			return obtainedStatus;
		}
		// Outside review mode a nonzero server value wins, and a server value of 0 falls back to
		// mLoginSys. For example, obtainedStatus 0 and mLoginSys 2 returns 2.
		if (obtainedStatus == 0) {
			return mLoginSys;
		}
		return obtainedStatus;
	}

	/**
	 * Until saveAgainRegister sets its flag, the first three calls add first_login=1, counted in
	 * the recordId preference. For example, recordId values 0, 1 and 2 each add the flag and save
	 * 1, 2 and 3; at 3 nothing more is added.
	 */
	public void checkAndProcessFirstInstall(ParamsGenerate paramsGenerate) {
		boolean hasAgain = XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "againRegister", false);
		int recordId = (Integer) XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "recordId", Integer.valueOf(0));
		if (!hasAgain) {
			if (recordId < 3) {
				paramsGenerate.put("first_login", "1");
				XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "recordId", Integer.valueOf(recordId + 1));
			}
		}
	}

	public void saveAgainRegister() {
		XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "againRegister", true);
	}


	/**
	 * On the first run the config value is written to the file and read back unchanged. On later
	 * runs the file is not rewritten, so an earlier stored value replaces a newer config value.
	 * For example, config 1 with a stored 0 leaves mLoginSys at 0.
	 */
	public void updateLoginSys() {
		try {
			mLoginSys = MasterAPI.getInstance().getConfigInfo().getLoginSwift();
			writeLoginTypeLocal(mLoginSys);
			// the locally cached login type takes precedence
			String gameIdfileName = FileManagerUtils.BASE_FILE_PATH + "/sp_" + mGameParams.getGameId() + "_login_sys.json";
			if (FileManagerUtils.exists(gameIdfileName)) {
				String readFile = FileManagerUtils.readFile(gameIdfileName);
				JSONObject loginJson = new JSONObject(readFile);
				mLoginSys = loginJson.optInt("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The file name includes the game id, so each game id has its own cache, and an existing file
	 * is never overwritten here.
	 */
	private void writeLoginTypeLocal(int loginStatus) throws JSONException {
		String gameIdfileName = FileManagerUtils.BASE_FILE_PATH + "/sp_" + MasterAPI.getInstance().getGameParams().getGameId() + "_login_sys.json";
		if (!FileManagerUtils.exists(gameIdfileName)) {
			JSONObject loginJson = new JSONObject();
			loginJson.put("status", loginStatus);
			mLoginSys = loginStatus;
			loginJson.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
			FileManagerUtils.writeFile(gameIdfileName, loginJson.toString());
		}
	}

	/**
	 * Reports online when the stored record has not been reported offline. When vtreport is set,
	 * it picks offlineTime: nextInt(90)+90 minutes gives 5400 to 10740 s on holidays, and
	 * nextInt(30)+60 minutes gives 3600 to 5340 s otherwise. Then it starts or restarts the tick
	 * task.
	 */
	public void startAntiAddiction() {
		try {
			AntiAddiction antiAddiction = CommonUtil.getAntiAddiction(userName);
			if (antiAddiction != null && !antiAddiction.getIs_upoffline()) {
				uponline();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (vtreport) {
			if (isHoliday == 1) {
				offlineTime = (new Random().nextInt(90) + 90) * 60;
			} else {
				offlineTime = (new Random().nextInt(30) + 60) * 60;
			}
			LogUtil.d(Constant.TAG, "spsdk offlinetime==" + offlineTime);
		}

		int sdkChannel = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
		// On SDK channel 1 with login type 0, no timer is started, so online time is not counted.
		if (sdkChannel == 1) {
			if (getLoginSys() == 0) {
				return;
			}
		}
		// An existing Timer is reused, and its previous task is cancelled so that only one
		// timerRun schedule runs on it.
		if (mTimer == null) {
			mTimer = new Timer();
		} else {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				timerRun();
			}
		};
		// The first tick comes after 1 s, then one every tickSeconds*1000 ms, matching the seconds
		// added per tick.
		mTimer.schedule(timerTask, 1000, tickSeconds * 1000);
	}

	/**
	 * In seconds, compared with online_time. It stays 0 unless startAntiAddiction ran with
	 * vtreport set.
	 */
	private long offlineTime = 0L;
	/**
	 * Used both as the schedule period and as the seconds added per tick, so changing it keeps
	 * online_time in seconds.
	 */
	int tickSeconds = 3;

	/**
	 * Accumulates today's online time on each tick and enforces the anti-addiction rules
	 */
	private void timerRun() {
		// Runs on the Timer thread every tickSeconds seconds and adds tickSeconds to today's
		// online_time, so online_time is kept in seconds. For example, 1200 ticks of 3 s reach the
		// 3600 s limit. currentDate is set only while it is empty, so a session that crosses
		// midnight keeps counting under the earlier date unless setCurrentDate changes it.
		if (TextUtils.isEmpty(currentDate)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			currentDate = formatter.format(curDate);
		}
		// This may recreate the table. An exception from its retry escapes timerRun on the Timer
		// thread.
		AntiAddiction antiAddiction = getAntiAddiction();
		boolean isToday = false;
		long onLineTime = tickSeconds;
		if (antiAddiction != null) {
			boolean upoffline = antiAddiction.getIs_upoffline();
			LogUtil.d("upoffline==" + upoffline);

			if (!TextUtils.isEmpty(antiAddiction.getOnline_date()) && currentDate.equals(antiAddiction.getOnline_date())) {
				isToday = true;
			} else {
				// A stored date that differs from currentDate starts a new day. online_time is
				// reset, and the tip and offline flags are cleared so the limit dialog and the
				// offline report can fire again. The addition below then adds this tick.
				isToday = false;
				antiAddiction.setOnline_date(currentDate);
				antiAddiction.setOnline_time(0);
				antiAddiction.setIs_tip(false);
				antiAddiction.setIs_upoffline(false);
			}
			onLineTime = antiAddiction.getOnline_time() + onLineTime;
			antiAddiction.setOnline_time(onLineTime);
			strlog = "在线时间: " + onLineTime + "    在线日期: " + currentDate + "\n" +
					"    随机时间节点: " + offlineTime + " / " + getLimitedTime() + "\n";
			Log.i(Constant.TAG, "在线时间: " + onLineTime + "    在线日期: " + currentDate);
			// The window defaults are reset on each tick and replaced by non-empty config values
			// only when the config's anti-addiction flag is 1. TimeUtils.isCurrentInTimeScope
			// decides whether now falls inside it.
			loginVerifyStart = "21:00";
			loginVerifyEnd = "20:00";
			if (MasterAPI.getInstance().getConfigInfo().getAntiAddiction() == 1) {
				if (!TextUtils.isEmpty(MasterAPI.getInstance().getConfigInfo().getLoginVerifyStart())) {
					loginVerifyStart = MasterAPI.getInstance().getConfigInfo().getLoginVerifyStart();
				}
				if (!TextUtils.isEmpty(MasterAPI.getInstance().getConfigInfo().getLoginVerifyEnd())) {
					loginVerifyEnd = MasterAPI.getInstance().getConfigInfo().getLoginVerifyEnd();
				}
			}

			// Inside the window: report offline once, show the skip dialog unless the player
			// already confirmed one, and stop the timer. The return skips the save at the end, so
			// this tick's seconds are stored only if upOffLine just saved the record.
			if (TimeUtils.isCurrentInTimeScope(loginVerifyStart, loginVerifyEnd)) {
				Log.i(Constant.TAG, "处于时间段:--==内 ");
				if (!antiAddiction.getIs_upoffline()) {
					upOffLine(antiAddiction, true);
					strlog += "\b已上报下线数据";
				}
				if (!isVerifySkip) {
					verifySkip(antiAddiction);
				}
				cancelTimer();
				strlog += "\n处于早8:00--晚上22:00之内时间段外:";
				return;
			}
			Log.i(Constant.TAG, "处于早8:00--晚上22:00之内时间段外: ");
			strlog += "\n处于早8:00--晚上22:00之内时间段外:";
			long limitedTime = getLimitedTime();
			// Fires once a day. For example, a stored 3597 plus a 3 s tick reaches the 3600 limit
			// while is_tip is false. showVerifySkip then sets is_tip, and the save below keeps the
			// dialog from showing again that day.
			if (isToday && onLineTime >= limitedTime && !antiAddiction.isIs_tip()) {
				if (!antiAddiction.getIs_upoffline()) {
					upOffLine(antiAddiction, true);
				}
				if (!isVerifySkip) {
					verifyOnline(antiAddiction, false);
				}
				cancelTimer();
			}
			// With vtreport, offline is reported once, on the first tick at which online time
			// reaches the random offlineTime; is_upoffline then blocks repeats.
			if (vtreport) {
				if (onLineTime >= offlineTime && !antiAddiction.getIs_upoffline()) {
					upOffLine(antiAddiction, true);
					strlog += "\b已上报下线数据";
				}
			}
		} else {
			// There is no stored record yet, so the first tick creates one holding tickSeconds
			// seconds for currentDate.
			antiAddiction = new AntiAddiction();
			antiAddiction.setUsername(userName);
			antiAddiction.setOnline_date(currentDate);
			antiAddiction.setOnline_time(onLineTime);
			antiAddiction.setIs_upoffline(false);
		}
		// Saved on every tick that does not return early, which keeps the stored online_time
		// current for logout and the next session.
		CommonUtil.saveAntiAddiction(antiAddiction);
	}

	/**
	 * One hour in seconds, matching the one-hour limit in the dialog text.
	 */
	private long getLimitedTime() {
		return 3600;
	}

	/**
	 * isStop is saved as is_upoffline before the report, so later checks treat a true value as
	 * already reported. doUpOffline runs even for a null record, and a false isStop still allows a
	 * later report.
	 */
	private void upOffLine(AntiAddiction antiAddiction, boolean isStop) {
		if (antiAddiction != null) {
			antiAddiction.setIs_upoffline(isStop);
			CommonUtil.saveAntiAddiction(antiAddiction);
		}

		doUpOffline();
	}


	private void uponline() {
		LogUtil.d("upoffline==已上报 上线行为数据了");
		mMainModel.uponline();
	}

	private void doUpOffline() {
		LogUtil.d("upoffline==已上报 下线数据了");
		mMainModel.upoffline();
	}

	/**
	 * adult_verify_skip 0 gives a dialog whose confirm does not log out, and 1 gives one that logs
	 * out. Verified users get the time-window text, others the daily-limit text with a
	 * certification button. Any other skip value shows nothing and leaves is_tip unset.
	 */
	private void verifyOnline(final AntiAddiction antiAddiction, Boolean realAuth) {
		String tip;
		int adult_verify_skip = mConfigInfo.getAdultVerifySkip();
		if (adult_verify_skip == 0) {
			if (isRealAuth) {
				tip = "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。";
				showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", false);
			} else {
				tip = String.format("根据国家相关规定，未实名用户每日游戏时间不得超过%s小时", "1");
				showVerifySkip(antiAddiction, adult_verify_skip, false, true, tip, "稍后认证", "实名认证", false);
			}
		} else if (adult_verify_skip == 1) {
			if (isRealAuth) {
				tip = "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。";
				showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", true);
			} else {
				tip = String.format("根据国家相关规定，未实名用户每日游戏时间不得超过%s小时", "1");
				showVerifySkip(antiAddiction, adult_verify_skip, false, true, tip, "稍后认证", "实名认证", true);
			}
		}
	}

	/**
	 * Both skip values show the same time-window text; only whether confirm logs out differs.
	 */
	private void verifySkip( final AntiAddiction antiAddiction) {
		String tip;
		int adult_verify_skip = mConfigInfo.getAdultVerifySkip();
		if (adult_verify_skip == 0) {
			tip = "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。";
			showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "",false);
		} else if (adult_verify_skip == 1) {
			tip = "未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。";
			showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", true);
		}
	}

	/**
	 * Posts to the UI thread, since callers such as timerRun run on the Timer thread. A single
	 * reused dialog means a request that arrives while it is showing is dropped. is_tip is set
	 * right away on the calling thread, and the caller saves it.
	 */
	private void showVerifySkip(final AntiAddiction antiAddiction, final int adult_verify_skip, final boolean btnOtherIsGone, final boolean btnCancelIsGone, final String tip, final String btnConfirmTip, final String btnOtherTip, final boolean isLogout) {
		ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog keeps the activity that was on top when it was first created.
				if (dialogForceLogout == null) {
					dialogForceLogout = new MainDialog(ActivityManager.getInstance().getTopActivity());
				} else {
					if (dialogForceLogout.isShowing()) {
						return;
					}
				}
				dialogForceLogout.setCancelIsGone(btnCancelIsGone);
				dialogForceLogout.setOtherIsGone(btnOtherIsGone);
				dialogForceLogout.setTitleText("温馨提示");
				dialogForceLogout.setConfirmText(btnConfirmTip);
				dialogForceLogout.setOtherText(btnOtherTip);
				dialogForceLogout.setTipText(tip);
				// A non-logout confirm marks the tip as skipped, reports offline unless vtreport
				// already handles reporting, and stops the timer. A logout confirm hands over to
				// MainController.logout.
				dialogForceLogout.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isLogout) {
							isVerifySkip = true;
							dialogForceLogout.dismiss();
							if (!vtreport) {
								upOffLine(CommonUtil.getAntiAddiction(userName), true);
							}
							cancelTimer();
						} else {
							dialogForceLogout.dismiss();
							MainController.getInstance().logout();
						}
					}
				});
				// For verified users this button logs out. Otherwise it opens certification:
				// success closes the dialog, and a 404 result closes it only when the skip value
				// is not 1.
				dialogForceLogout.setOnOtherListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isRealAuth) {
							dialogForceLogout.dismiss();
							MainController.getInstance().logout();
						} else {
							showCertification(new CertificationCallback() {
								@Override
								public void onResult(int code, String message) {
									switch (code) {
										case 1:
											ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "认证成功");
											dialogForceLogout.dismiss();
											break;
										case 404:
											if (adult_verify_skip != 1) {
												dialogForceLogout.dismiss();
											}
											break;
									}
								}
							});
						}
					}
				});
				// Returning true for every key except search consumes the back key, so the dialog
				// stays until a button is pressed.
				dialogForceLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return keyCode != KeyEvent.KEYCODE_SEARCH;
					}
				});
				dialogForceLogout.show();
			}
		});
		// This runs before the posted dialog is actually shown.
		antiAddiction.setIs_tip(true);
	}

	public void getPushOrder() {
		mMainModel.getPushOrders(ActivityManager.getInstance().getTopActivity());
	}

	public void getIsHadVoucher() {
		mMainModel.getIsHadVoucher(ActivityManager.getInstance().getTopActivity());
	}

	/**
	 * For "ad_register", getString throws JSONException if type or username is missing; isOk
	 * defaults to false. "ad_purchase" goes to uploadPayInfo, and other values are ignored.
	 */
	public void ADPush(String typeValue, JSONObject order_info) throws Exception {

		if ("ad_register".equals(typeValue)) {
			AdSystem.getInstance().upRegister(order_info.getString("type"), order_info.getString("username"), order_info.optBoolean("isOk"));
		} else if ("ad_purchase".equals(typeValue)) {
			uploadPayInfo(order_info);
		}
	}

	/**
	 * status 0 sets isOk. When a register key exists, only a true value reports, with send
	 * defaulting to true when absent, and isRegister is passed as isOk. Without the key, isOk is
	 * reported with send true. For example, {"status":1} reports isOk false. Invalid JSON is
	 * logged and ignored.
	 */
	public void eventUpRegister(String register, String userName) {
		JSONObject object = null;
		try {
			object = new JSONObject(register);
			boolean isOk = false;
			if (object.optInt("status") == 0) {
				isOk = true;
			}
			if (object.has("register")) {
				boolean isRegister = object.optBoolean("register");
				if (isRegister) {
					if (object.has("send")) {
						boolean send = object.optBoolean("send");
						LogUtil.d(Constant.TAG, "send =" + send + ",开始注册上报");
						eventPushRegister(userName, "mobile", isRegister, send);
					} else {
						LogUtil.d(Constant.TAG, "缺少send,开始注册上报");
						eventPushRegister(userName, "mobile", isRegister, true);
					}
				}
			} else {
				eventPushRegister(userName, "mobile", isOk, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A false send skips the report entirely. Otherwise the JSON goes through ADPush, and any
	 * exception is caught and logged.
	 */
	private void eventPushRegister(String userName, String type, boolean isOk, boolean send) {
		if (send) {
			JSONObject userInfo = new JSONObject();
			try {
				userInfo.put("username", userName);
				userInfo.put("isOk", isOk);
				userInfo.put("type", type);
				ADPush("ad_register", userInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.d(Constant.TAG, "send = false,不进行注册上报");
		}
	}

	/**
	 * An empty amount returns before anything is sent, including the final callback. An amount
	 * that does not parse continues as 0.0.
	 */
	private void uploadPayInfo(JSONObject json) throws Exception {
		if (TextUtils.isEmpty(json.optString("amount"))) {
			return;
		}
		double amount = 0.0;
		try {
			amount = Double.parseDouble(json.optString("amount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// optBoolean gives false for a missing send or first_pay, so no ad event is reported in
		// that case.
		boolean isSend = json.optBoolean("send");
		boolean isFirstPay = json.optBoolean("first_pay");
		String order_id = json.optString("order_id");
		OkHttpParams params = new OkHttpParams();
		params.put("username", MasterAPI.getInstance().getUserName());
		params.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
		params.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
		params.put("order_id", order_id);
		params.put("amount", amount);
		params.put("send", isSend);
		params.put("first_pay", isFirstPay);
		params.put("device_imei", XDeviceManager.getInstance().getImei(ActivityManager.getInstance().getApplication()));
		// The post is fire-and-forget: its result is only logged, and the steps below run without
		// waiting for it.
		OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).post(Constant.BASE_URL+ Constant.WEBSOCKET_PAYMSG_URL, params, false, new OKHttpCallback() {
			@Override
			public void onSuccess(String result, Object data) {
				Log.i("SPSDK", "回传成功");
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
		// The caller's JSON object is changed in place, so upPay and upFirstPay receive the status
		// and message. upFirstPay runs only when send and first_pay are both true.
		json.put("status", 1);
		json.put("msg", "支付成功");
		if (isSend) {
			AdSystem.getInstance().upPay(amount, json);
			if (isFirstPay) {
				AdSystem.getInstance().upFirstPay(amount, json);
			}
		}
		// Runs whatever the post result, with the order id from the JSON, which may be empty.
		OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).wsBaseManager.sendCallBack(order_id);

	}

	/**
	 * Creates a PayOrder on first use, so this never returns null even before setPayOrder is
	 * called.
	 */
	public PayOrder getPayOrder() {
		if (mPayOrder == null) {
			mPayOrder = new PayOrder();
		}
		return mPayOrder;
	}

}
