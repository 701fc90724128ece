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

/**
 * Process-wide singleton holding session, game, payment and anti-addiction state. Most UI work
 * uses the top activity from ActivityManager rather than the Activity passed in.
 */
public class MasterAPI {

	public Activity navigatorActivity;
	public static final int SDK_VERSION = 3;
	public static final String REGISTER = "REGISTER";
	public static final String PURCHASE = "PURCHASE";
	private static final String ACTIVATE_APP = "ACTIVATE_APP";

	public static BoxUser mBoxUser;

	private GameParams mGameParams;
	private CPParams mCpParams;
	public MainModel mMainModel;
	private PayOrder mPayOrder;
	private GameData mGameData;
	private ConfigParams mConfigParams;

	public int obtainedStatus = 0;
	public int nativeStatus = 1;
	private SPLogin mSPLoginDialog;

	private SPCallback<LoginResult> mLoginListener;
	private MainDialog dialogForceLogout;
	public String currentDate;
	private boolean hasAdult;
	/**
	 * Login type, read from config and cached in a local json file
	 */
	public int mLoginSys = 0;
	private String userName = "";
	private int mAge = 0;
	private ConfigInfo mConfigInfo;
	private AdvertiseConfig mAdvertiseConfig;
	private boolean isPay = false;
	private boolean isVirtualDevices = false;

	private boolean isSupportH5 = false;
	public boolean isHasVoucher;
	public int vouchersStatus = 0;
	public int mIsIdcardVerify = 0;
	public int buoy = 0;

	public boolean isRealAuth = false;

	private WindowManager mManager;

	public String gameurl = "";

	public static int PHONE_LOGIN = 0;
	public Timer mTimer;
	private TimerTask timerTask;
	public int loginState = -1;
	private String loginVerifyStart;
	private String loginVerifyEnd;

	public boolean isVerifySkip = false;

	public boolean isMsgCircle = false;

	private GameRoleData mGameRoleData;

	public String strlog;
	public int isOpenStartUpScheme = 1;
	public int qrcode_login = 0;
	public int isADConfig = 0;
	public boolean isInitConfig = false;
	private boolean isReward = false;


	public GameRoleData getGameRoleData() {
		return mGameRoleData;
	}

	public void setGameRoleData(GameRoleData mGameRoleData) {
		this.mGameRoleData = mGameRoleData;
	}

	public void closeNavigation() {
		// Also clears isMsgCircle before the activity finishes.
		if (navigatorActivity != null) {
			MasterAPI.getInstance().isMsgCircle = false;
			navigatorActivity.finish();
		}
	}

	public void afterCreate(Activity activity) {
		updateLoginSys();
		webviewSupport(activity);
	}

	public void updateGame() {
		mMainModel.requestVersionInfo(ActivityManager.getInstance().getTopActivity());
	}

	public void checkEmulator(Activity activity) {
		EmulatorDetector detector = EmulatorDetector.with(activity)
				.setDebug(false)
				.setCheckQumeProps(true);
		boolean res_birdge = detector.detect();
		isVirtualDevices = res_birdge;
	}

	public void startWorkWx(Activity activity, String guideKey, String serverId, String roleId, WorkWxCallback listener) {
		mMainModel.requestWechatCode(activity, guideKey, serverId, roleId, new WXCallback() {
			@Override
			public void onResult(String url) {
				// Opens the returned URL in an external viewer in a new task. The listener is told
				// right after the start, not when the page loads.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				listener.onResult("\u8df3\u8f6c\u4e2d\u3002\u3002");
			}

			@Override
			public void onFailure(int errMsg, String msg) {
				listener.onFailure(1, "\u8df3\u8f6c\u5931\u8d25");
			}
		});
	}

	/**
	 * Checks in the background whether the installed WebView can render H5 pages
	 */
	private void webviewSupport(final Activity activity) {
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				InstallAppInfo appInfo = XDeviceManager.getInstallAppInfo(ActivityManager.getInstance().getTopActivity(), "com.android.webview");
				InstallAppInfo appInfo2 = XDeviceManager.getInstallAppInfo(ActivityManager.getInstance().getTopActivity(), "com.google.android.webview");
				// The second package is enough on its own; the first counts only from versionCode
				// 266108650. An unsupported WebView forces nativeStatus to 1. This runs in the
				// background, so isSupportH5 may still be false right after afterCreate returns.
				if (appInfo2.isInstall()) {
					isSupportH5 = true;
				} else {
					isSupportH5 = appInfo.isInstall() && appInfo.getVersionCode() >= 266108650;
				}
				if (!isSupportH5) {
					nativeStatus = 1;
				}
				LogUtil.i(Constant.TAG, "WebView\u662f\u5426\u652f\u6301H5: " + isSupportH5);
				return null;
			}

		};
		task.execute();
		// Logs the result of checkEmulator, or false if it has not run yet.
		LogUtil.i(Constant.TAG, "\u662f\u5426\u4e3a\u6a21\u62df\u5668: " + isVirtualDevices);
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and JVM class
	 * initialisation makes that thread-safe.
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

	public void initSDKConfig(final Activity activity, final int screenOrientation, boolean isLog, final InitCallback callback) {
		mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
		// ENVIRONMENT other than 0 fetches the base URL first and sets isInitConfig. ENVIRONMENT 0
		// instead decrypts SDK_TEST_URL with a resource key and sets ENCRYPT_KEY before
		// requestConfig. Both failure handlers are empty, so callback hears nothing when a request
		// fails.
		if (mConfigParams.getInt("ENVIRONMENT") != 0) {

			mMainModel.requestBaseUrl(ActivityManager.getInstance().getTopActivity(), new InitConfigCallback() {
				@Override
				public void onResult(int errMsg, String msg) {
					isInitConfig = true;
					MainController.getInstance().initSDK(ActivityManager.getInstance().getTopActivity(), screenOrientation, callback);
				}

				@Override
				public void onFailure(int errMsg, String msg) {

				}
			});
		} else {
			LogUtil.e("SPSDK", "==============\u6ce8\u610f\u5f53\u524d\u4e3a\u6d4b\u8bd5\u73af\u5883\uff0c\u4ec5\u7528\u4e8e\u6d4b\u8bd5\u4f7f\u7528===========");
			ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "\u6ce8\u610f\u5f53\u524d\u4e3a\u6d4b\u8bd5\u73af\u5883\uff0c\u4ec5\u7528\u4e8e\u6d4b\u8bd5\u4f7f\u7528");
			String roleUrl = mConfigParams.getString("SDK_TEST_URL");
			String string = ActivityManager.getInstance().getTopActivity().getResources().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "dec_domain_key"));
			Constant.BASE_URL = InitSdkUrl.Decrypt(roleUrl, string) + "/";
			ParamsGenerate.ENCRYPT_KEY = ActivityManager.getInstance().getTopActivity().getResources().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "pupu_test_client_id"));
			mMainModel.requestConfig(true, ActivityManager.getInstance().getTopActivity(), new InitConfigCallback() {
				@Override
				public void onResult(int errMsg, String msg) {
					MainController.getInstance().initSDK(ActivityManager.getInstance().getTopActivity(), screenOrientation, callback);
				}

				@Override
				public void onFailure(int errMsg, String msg) {

				}
			});
		}

	}

	public void init(Activity activity, int screenOrientation, boolean isLog) {
		LogUtil.isDebug = isLog;
		mGameParams = new GameParams();
		String union = "0";
		String developer_server = "-1";
		String ad_param = "test";
		int platform = 3;
		String game_id = (String) MainSDK.getGameConfig().get("GAME_ID");
		String gs_channelcode = (String) MainSDK.getGameConfig().get("GS_CHANNEL_CODE");
		String referer = AdSystem.getInstance().getSpChannel(activity);

		mGameParams.setGameId(game_id);
		mGameParams.setGsChannelCode(gs_channelcode);
		mGameParams.setReferer(referer);
		mGameParams.setUnion(union);
		mGameParams.setDeveloperServer(developer_server);
		mGameParams.setAd_param(ad_param);
		mGameParams.setPlatform(platform);
		// Both server ids start at "-1", which paySys rejects until setGameData supplies a real
		// one.
		mGameParams.set_server("-1");
		mGameParams.setServer("-1");
		// 0 means the activity's current configuration orientation is used.
		if (screenOrientation == 0) {
			mGameParams.setScreenOrientation(activity.getResources().getConfiguration().orientation);
		} else {
			mGameParams.setScreenOrientation(screenOrientation);
		}
		Log.w(Constant.TAG + "_CHANNEL", mGameParams.toString());
		String adconfig = (String) MainSDK.getGameConfig().get("AD_CONFIG");
		if (!TextUtils.isEmpty(adconfig)) {
			// AD_CONFIG must be numeric when present; only the value 1 requests the ad config.
			if (Integer.parseInt((String) MainSDK.getGameConfig().get("AD_CONFIG")) == 1) {

				mMainModel.getADConfig(ActivityManager.getInstance().getTopActivity(), new ADConfigCallback() {
					@Override
					public void onResult(String msg) {
						isADConfig = 0;
					}
				});


			}
		}
	}

	public void login(Activity activity, SPCallback<LoginResult> spLoginListener) {
		// A null listener keeps the previous one. A new login dialog is created on every call.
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

	public void logout() {
		// Session state is cleared and the timer stopped before the offline handling below, so no
		// tick counts time after logout. userName is cleared only after it has been used to look
		// up the local record.
		loginState = -1;
		mBoxUser = null;
		mCpParams = null;
		OkHttp.cleanCookie();
		closeNavigation();
		FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).removeView();
		FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).clean();
		Log.i(Constant.TAG, "\u5173\u95ed\u8fde\u63a5:wbsClose 3 ");
		OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).wbsClose();
		cancelTimer();

		// SDK_CHANNEL must be a numeric string, or parseInt throws. Channel 1 skips offline
		// reporting entirely.
		int sdkChannel = Integer.parseInt((String) MainSDK.getGameConfig().get("SDK_CHANNEL"));
		LogUtil.d(Constant.TAG, "sdkChannel=== " + sdkChannel);
		if (sdkChannel == 1) {
			userName = "";
			return;
		}

		// This branch covers players without hasAdult who have game data. With vtreport: a record
		// already marked as stopped sends nothing; online_time at or under offlineTime reports
		// without marking; anything past it marks as stopped. Without vtreport, only an unmarked
		// record is reported. All other cases send a plain offline report.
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
			doUpOffline();
			userName = "";
		}
		Constant.sessionId = "";
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so the field is cleared and
	 * startAntiAddiction builds a new one.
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

	public void setGameData(final GameData gameData) {
		this.mGameData = gameData;
		Log.d("SPSDK", "_sid:" + gameData.getServerid() + " type:" + gameData.getDataType());
		int SDK_CHANNEL = Integer.parseInt((String) MainSDK.getGameConfig().get("SDK_CHANNEL"));
		// data types 1 and 2 carry the server id
		if (gameData != null && (gameData.getDataType() == 1 || gameData.getDataType() == 2)) {
			setServerID(gameData.getServerid());
			// Channel 0 re-queries certification on every type 1 or 2 call, which can restart the
			// anti-addiction timer.
			if (SDK_CHANNEL == 0) {
				getCertification();
			}
			mMainModel.enterdata(ActivityManager.getInstance().getTopActivity(), gameData, userName);
		}
	}

	private void getCertification() {
		getCertificationInfo(new CertificationInfoCallback() {
			@Override
			public void onResult(int code, int age, String des) {
				mAge = age;
				// Must be set before startAntiAddiction, which reads vtreport to decide whether to
				// pick offlineTime.
				vtreport = mConfigInfo.getAntiAddictionReportMock();
				LogUtil.d("spsdk==  upoffline vtreport== " + vtreport);
				// Codes 9 and 10 set the real-name flag and start online-time tracking. Code 11
				// reports online once, sets hasAdult and starts no timer, so logout sends only a
				// plain offline report. Any other code changes only mAge and vtreport.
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

	private boolean vtreport;

	/**
	 * On a read error the table is recreated and the read retried once; a second failure
	 * propagates to timerRun.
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

	public void thirdPay(final String price, final String productName, final String description) {
		// Checks run in order: game data from setGameData, then params from init, then a logged-in
		// user name.
		if (mGameData == null) {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "\u65e0\u6cd5\u83b7\u53d6\u6e38\u620f\u4fe1\u606f\u8bf7\u786e\u8ba4\u5df2\u7ecf\u8fdb\u5165\u6e38\u620f[\u9519\u8bef\u7801: 1001]");
			return;
		}
		if (mGameParams == null) {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "\u6e38\u620f\u6ca1\u6709\u521d\u59cb\u5316,\u8bf7\u521d\u59cb\u5316\u4e4b\u540e\u518d\u652f\u4ed8[\u9519\u8bef\u7801: 1002]");
			return;
		}
		if (TextUtils.isEmpty(userName)) {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "\u60a8\u8fd8\u6ca1\u767b\u9646,\u8bf7\u767b\u9646\u4e4b\u540e\u518d\u652f\u4ed8[\u9519\u8bef\u7801: 1003]");
			return;
		}

		Log.e("wutest", "!MainSDK.isReview:" + (!MainSDK.isReview));
		Log.e("wutest", "!mConfigInfo.getAntiAddictionReportMock(): " + (!mConfigInfo.getAntiAddictionReportMock()));
		Log.e("wutest", "!isRealAuth: " + (!isRealAuth));
		// The real-name gate applies only outside review, with the mock switch off, and before
		// real-name verification.
		if (!MainSDK.isReview && !mConfigInfo.getAntiAddictionReportMock() && !isRealAuth) {
			final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
			dialog.setCancelIsGone(true);
			dialog.setTitleText("\u6e29\u99a8\u63d0\u793a");
			dialog.setTipText("\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u89c4\u5b9a,\u4e0d\u53ef\u5411\u672a\u5b9e\u540d\u7528\u6237\u63d0\u4f9b\u4ed8\u8d39\u670d\u52a1");
			dialog.setConfimText("\u5b9e\u540d\u8ba4\u8bc1");
			dialog.setOtherText("\u7a0d\u540e\u8ba4\u8bc1");
			dialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showCertification(new CertificationCallback() {
						@Override
						public void onResult(int errMsg, String message) {
							// Success only unlocks later payments; the payment that opened this
							// dialog is not resumed.
							if (errMsg == 1) {
								ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "\u8ba4\u8bc1\u6210\u529f,\u60a8\u5df2\u53ef\u4ee5\u8fdb\u884c\u4ed8\u8d39");
								isRealAuth = true;
							}
						}
					});
				}
			});
			dialog.setOnOhterListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
					dialog.dismiss();
				}
			});

			// Any value other than -1, 0 or 1 shows nothing and does not pay.
			int adult_verify_skip = mConfigInfo.getAdultVerifySkip();
			// -1: no verification, 0: skippable, 1: mandatory
			switch (adult_verify_skip) {
				case -1:
					mMainModel.thirdPay(ActivityManager.getInstance().getTopActivity(), mGameData, userName, price, productName, description);
					break;
				case 0:
					dialog.setOhterIsGone(false);
					dialog.show();
					break;
				case 1:
					dialog.setOhterIsGone(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
							// Consumes every key except search, so back cannot close the dialog.
							return i != KeyEvent.KEYCODE_SEARCH;
						}
					});
					dialog.show();
					break;
			}
		} else {
			// With the mock switch on, the server check is skipped and payment goes ahead.
			if (!mConfigInfo.getAntiAddictionReportMock()){
				mMainModel.getCertificationInfo(price, new CertificationInfoCallback() {
					@Override
					public void onResult(int errMsg, int age, String des) {
						// Server verdict: 9 shows the server text. With 9, -1 pays at once, 0 pays
						// after confirm, and 1 only dismisses. Codes 10 and 11 pay. Code 12 only
						// shows a toast.
						switch (errMsg) {
							case 9: {
								final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
								dialog.setCancelIsGone(true);
								dialog.setTitleText("\u6e29\u99a8\u63d0\u793a");
								dialog.setTipText(des);
								dialog.setConfimText("\u786e\u5b9a");
								dialog.setOtherText("\u786e\u5b9a");
								dialog.setOhterIsGone(true);
								dialog.setCanceledOnTouchOutside(false);
								dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
										return i != KeyEvent.KEYCODE_SEARCH;
									}
								});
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
								ToastUtils.toastShort(ActivityManager.getInstance().getTopActivity(), "\u4f1a\u8bdd\u8fc7\u671f,\u8bf7\u91cd\u65b0\u767b\u9646");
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

	public void showCertification(CertificationCallback certificationCallback) {
		if (isRealAuth) {
			ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "\u60a8\u5df2\u5b9e\u540d\u8ba4\u8bc1!");
		} else {
			AccSecurityDialog accSecurityDialog = new AccSecurityDialog(ActivityManager.getInstance().getTopActivity(), false);
			accSecurityDialog.setCertificationCallback(certificationCallback);
			accSecurityDialog.show();
		}
	}

	public void getCertificationInfo(CertificationInfoCallback certificationInfoCallback) {
		mMainModel.getCertificationInfo(certificationInfoCallback);
	}

	public void exit(final ExitListener exitListener) {
		final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
		dialog.setCancelIsGone(true);
		dialog.setTitleText("\u9000\u51fa");
		String quit_copywriting = mConfigInfo.getQuitCopywriting();
		if (TextUtils.isEmpty(quit_copywriting)) {
			dialog.setTipText("\u60a8\u7d2f\u4e86\u4e48,\u662f\u5426\u8981\u9000\u51fa\u6e38\u620f\u4f11\u606f\u4e00\u4e0b?");
			dialog.setCancelText("\u7ee7\u7eed\u6e38\u73a9");
			dialog.setOtherText("\u7ee7\u7eed\u6e38\u73a9");
			dialog.setConfimText("\u4f11\u606f\u4e00\u4e0b");
		} else {
			dialog.setTipText(quit_copywriting);
			dialog.setCancelText("\u53d6\u6d88");
			dialog.setOtherText("\u53d6\u6d88");
			dialog.setConfimText(ActivityManager.getInstance().getTopActivity().getString(XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "sp_btn_assign")));
		}
		dialog.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(404, "\u7ee7\u7eed\u6e38\u620f");
				}
			}
		});
		dialog.setOnOhterListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(404, "\u7ee7\u7eed\u6e38\u620f");
				}
			}
		});
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The float view is cleaned even without a listener. onExitApp and the exit code 1
				// need one.
				FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).clean();
				dialog.dismiss();
				if (exitListener != null) {
					AdSystem.getInstance().onExitApp();
					exitListener.onExit(1, "\u6e38\u620f\u6b63\u5728\u9000\u51fa");
				}
			}
		});
		// Not cancelable, so back cannot dismiss it. Cancel and the other button both report 404.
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

	private void setServerID(String serverID) {
		if (mGameParams != null) {
			mGameParams.setDeveloperServer(serverID);
			mGameParams.set_server(serverID);
		}
	}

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
	 * 51426 is forwarded as an ACTION_JS_CALLBACK_RESULT broadcast of type file_select with the
	 * raw result. Results 2 and 3 for 618 are handled the same way except for the WX_ or QQ_
	 * last-user key. Any other combination is ignored.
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
			// data must be non-null here, since getStringExtra is called on it directly.
			String loginResult = data.getStringExtra("LoginResult");
			LoginUserInfo loginUserInfo = new Gson().fromJson(loginResult, LoginUserInfo.class);

			// Nothing happens without a login listener, even on success. Status 0 is success, and
			// the listener hears 1 before the last-login preferences are written.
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
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "WX_LAST_LOGIN_USERNAME", loginUserInfo.getUser().getUsername());
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_USERNAME", loginUserInfo.getUser().getUsername());
					XPreferenceUtil.savePreference(ActivityManager.getInstance().getTopActivity(), "LAST_LOGIN_TIMESTAMP", Long.valueOf(System.currentTimeMillis()));
				} else {
					ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), loginUserInfo.getMsg());
				}
			}
		} else if (requestCode == 618 && resultCode == 3) {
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

	public void startScrollText() {
		mMainModel.gameAnnouncement(ActivityManager.getInstance().getTopActivity(), mGameParams.getGameId(), 0, new OKHttpCallback<Notice>() {
			@Override
			public void onSuccess(String result, final Notice data) {
				if (data != null) {
					if (data.getData() != null) {
						// Only status 1 notices are shown. They are shown on the UI thread because
						// they add windows and dialogs.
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

	public void showScrollText(final Notice.DataBean data1) {
		long currentTimeMillis = System.currentTimeMillis() / 1000;
		final long time = data1.getEndTime() - currentTimeMillis;
		// Times are epoch seconds, and the notice shows only while start <= now < end. time is the
		// remaining number of seconds and drives the overlay countdown; an end 1000 s away gives a
		// 1,000,000 ms countdown.
		if (currentTimeMillis >= data1.getStartTime() && currentTimeMillis < data1.getEndTime()) {
			// Type 1 goes to the scrolling overlay and type 2 to a dialog; other types show
			// nothing.
			if (data1.getType() == 1) {
				showScorlNotice(data1, time);
			} else if (data1.getType() == 2) {
				final MainDialog dialog = new MainDialog(ActivityManager.getInstance().getTopActivity());
				dialog.setCancelIsGone(true);
				dialog.setOhterIsGone(true);
				dialog.setTipText(data1.getNotice());
				dialog.setTitleText("\u516c\u544a");
				if (TextUtils.isEmpty(data1.getLink())) {
					dialog.setConfimText("\u786e\u8ba4");
				} else {
					dialog.setConfimText("\u67e5\u770b\u8be6\u60c5");
				}

				dialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(data1.getLink())) {
							XCommUtil.startWebViewActivity(ActivityManager.getInstance().getTopActivity(),
									ActivityManager.getInstance().getTopActivity().getString(
											XResourceUtil.getStringId(ActivityManager.getInstance().getTopActivity(), "title_bulletin")),
									data1.getLink(), SPWebviewActivity.class);
						}
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}

		}
	}

	void showScorlNotice(final Notice.DataBean data1, final long time) {
		final View view = View.inflate(ActivityManager.getInstance().getTopActivity(), XResourceUtil.getLayoutId(ActivityManager.getInstance().getTopActivity(), "sp_marquee_text_layout"), null);
		final MarqueeTextView marqueeTextView = view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "auto_scroll_text"));
		final LinearLayout gotoWebview = view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "goto_webview"));
		final ImageView closeMarquee = view.findViewById(XResourceUtil.getId(ActivityManager.getInstance().getTopActivity(), "close_marquee"));
		marqueeTextView.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
			@Override
			public void onScrollStatus(boolean b) {
				if (!b) {
					gotoWebview.setVisibility(View.GONE);
				}
			}
		});
		String finalText = data1.getNotice();
		// Type 3 text is split on CRLF and each line, including the last, gets a run of spaces
		// appended, so the lines scroll as one line. For example, "a\r\nb" becomes "a", spaces,
		// "b", spaces.
		if (data1.getType() == 3) {
			String[] split = finalText.split("\\r\\n");
			StringBuilder sb = new StringBuilder();
			if (split.length > 0) {
				for (String s : split) {
					String s1 = s + "               ";
					sb.append(s1);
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
				String gotoUrl = data1.getLink();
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
		// mManager is a field overwritten on each call, and the close listener reads it at click
		// time.
		mManager = (WindowManager) ActivityManager.getInstance().getTopActivity().getSystemService(Context.WINDOW_SERVICE);
		// The overlay spans the width at the top of the current activity's window. It takes no
		// focus and lets touches outside it reach the game.
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layout.width = WindowManager.LayoutParams.MATCH_PARENT;
		layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mManager.addView(view, layout);
		// Removes the overlay once the notice's remaining lifetime has passed; close may already
		// have removed it.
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

	public void verificationLogin(final CPParams mCpParams, final LoginCallback callBack) {
		this.mCpParams = mCpParams;
		mMainModel.verificationLogin(ActivityManager.getInstance().getTopActivity(), mCpParams, mGameParams.getReferer(), callBack);
	}


	public void platformLogin(final CPParams mCpParams, final LoginCallback callBack) {
		this.mCpParams = mCpParams;
		mMainModel.platformLogin(ActivityManager.getInstance().getTopActivity(), mCpParams, mGameParams.getReferer(), callBack);
	}

	public void reqPayOrder(final String price, final String extend_info, final String game_product_id, final String product_name, final PayCallback payCallback) {
		reqPayOrder(price, extend_info, game_product_id, product_name, null, payCallback);
	}

	public void channelPayOrder(final String price, final String extend_info, final String game_product_id, final String product_name, final String role_name, final String session_id, final PayCallback payCallback) {
		channelPayOrder(price, extend_info, game_product_id, product_name, role_name, session_id, null, payCallback);
	}

	public void reqPayOrder(final String price, final String extend_info, final String game_product_id, final String product_name, final CPParams cpParams, final PayCallback payCallback) {
		// payStatus must be stored before updatePayInfo runs, because that method reads it to
		// choose the payment route.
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

	public void paySys(final PaySysResult callback) {
		// A missing init throws after the toast. The other two checks only toast and return. In
		// all three cases callback is never called.
		if (mGameParams == null) {
			ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[\u9519\u8bef\u7801: 1002]\u6e38\u620f\u672a\u80fd\u6b63\u5e38\u521d\u59cb\u5316,\u8bf7\u91cd\u542f\u6e38\u620f");
			throw new RuntimeException("\u8bf7\u521d\u59cb\u5316SDK");
		}
		if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
			ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[\u9519\u8bef\u7801: 1004]\u65e0\u6cd5\u83b7\u53d6\u6e20\u9053\u4fe1\u606f,\u8bf7\u786e\u8ba4\u662f\u5426\u767b\u9646");
			return;
		}
		// _server stays "-1" from init until setGameData receives data type 1 or 2.
		if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
			ToastUtils.clientToastShort(ActivityManager.getInstance().getTopActivity(), "[\u9519\u8bef\u7801: 1001]\u65e0\u6cd5\u83b7\u53d6\u670d\u52a1\u5668\u4fe1\u606f,\u8bf7\u91cd\u65b0\u767b\u9646\u6e38\u620f");
			return;
		}
		mMainModel.paySys(ActivityManager.getInstance().getTopActivity(), callback);
	}

	private int payStatus = 0;

	private void updatePayInfo(final String price, final String extend_info, final String game_product_id, final String product_name, final CPParams cpParams, final PayCallback payCallback) {
		if (!TextUtils.isEmpty(userName)) {
			// payStatus 0 uses the channel payment, otherwise the third-party payment
			if (payStatus == 0) {
				mMainModel.channelPay(ActivityManager.getInstance().getTopActivity(), price, extend_info,
						game_product_id, product_name, cpParams, mCpParams.getCpName(), mCpParams.getCPData(),
						userName, mGameParams.get_server(), payCallback);
			} else {
				thirdPay(price, product_name, extend_info);
			}
		} else {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "\u60a8\u8fd8\u6ca1\u767b\u9646,\u8bf7\u767b\u9646\u4e4b\u540e\u518d\u652f\u4ed8[\u9519\u8bef\u7801: 1003]");
		}
	}

	private void channelPayInfo(final String price, final String extend_info, final String game_product_id, final String product_name, final String role_name, final String session_id, final CPParams cpParams, final PayCallback payCallback) {
		if (!TextUtils.isEmpty(userName)) {
			// Same payStatus rule as updatePayInfo; the channel order also carries role_name and
			// session_id.
			if (payStatus == 0) {
				mMainModel.channelPayOrder(ActivityManager.getInstance().getTopActivity(), price, extend_info,
						game_product_id, product_name, role_name, session_id, cpParams, mCpParams.getCpName(),
						mCpParams.getCPData(), userName, mGameParams.get_server(), payCallback);
			} else {
				thirdPay(price, product_name, extend_info);
			}

		} else {
			ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "\u60a8\u8fd8\u6ca1\u767b\u9646,\u8bf7\u767b\u9646\u4e4b\u540e\u518d\u652f\u4ed8[\u9519\u8bef\u7801: 1003]");
		}
	}

	/**
	 * In review mode only the server-obtained login type is used
	 */
	public int getLoginSys() {
		// obtainedStatus 0 means the server gave no choice, so outside review the locally cached
		// mLoginSys applies.
		if (MainSDK.isReview) {
			return obtainedStatus;
		}
		if (obtainedStatus == 0) {
			return mLoginSys;
		}
		return obtainedStatus;
	}

	public void checkAndProcessFirstInstall(ParamsGenerate xXParamsGenerate) {
		boolean hasAgain = (boolean) XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "againRegister", false);
		int recordId = (Integer) XPreferenceUtil.getPreference(ActivityManager.getInstance().getApplication(), "recordId", Integer.valueOf(0));
		// Until saveAgainRegister is called, the first three calls (recordId 0, 1 and 2) add
		// first_login=1. From the fourth call on, nothing is added.
		if (!hasAgain) {
			if (recordId < 3) {
				xXParamsGenerate.put("first_login", "1");
				XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "recordId", Integer.valueOf(recordId + 1));
			}
		}
	}

	public void saveAgainRegister() {
		XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "againRegister", true);
	}


	public void updateLoginSys() {
		try {
			// The config value is written only when the file is absent, and the file is then read
			// back, so the first value stored for a game id wins over later config changes.
			// mGameParams must already be set by init.
			mLoginSys = MasterAPI.getInstance().getConfigInfo().getLoginSwift();
			writeLoginTypeLocal(mLoginSys);
			// the locally cached login type takes precedence
			String gameIdfileName = FileManagerUtils.BASE_FILE_PATH + "/sp_" + mGameParams.getGameId() + "_login_sys.json";
			if (FileManagerUtils.exists(gameIdfileName)) {
				String readFile = FileManagerUtils.readFile(gameIdfileName);
				JSONObject loginJosn = new JSONObject(readFile);
				mLoginSys = loginJosn.optInt("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void writeLoginTypeLocal(int loginStatus) throws JSONException {
		String gameIdfileName = FileManagerUtils.BASE_FILE_PATH + "/sp_" + MasterAPI.getInstance().getGameParams().getGameId() + "_login_sys.json";
		// An existing file is never overwritten.
		if (!FileManagerUtils.exists(gameIdfileName)) {
			JSONObject loginJosn = new JSONObject();
			loginJosn.put("status", loginStatus);
			mLoginSys = loginStatus;
			loginJosn.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
			FileManagerUtils.writeFile(gameIdfileName, loginJosn.toString());
		}
	}

	public void startAntiAddiction() {
		try {
			AntiAddiction antiAddiction = CommonUtil.getAntiAddiction(userName);
			// Reports online only while the stored record is not marked as stopped. A failure here
			// is only logged, and the timer still starts.
			if (antiAddiction != null && !antiAddiction.getIs_upoffline()) {
				uponline();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (vtreport) {
			if (isHoliday == 1) {
				// offlineTime is in seconds, to match online_time. On a holiday, nextInt(90) gives
				// 0..89, so the value is 90..179 minutes, or 5400..10740 s. Otherwise it is 60..89
				// minutes, or 3600..5340 s. It is only computed when vtreport is set; otherwise it
				// keeps its previous value, 0 at start.
				offlineTime = (new Random().nextInt(90) + 90) * 60;
			} else {
				offlineTime = (new Random().nextInt(30) + 60) * 60;
			}
			LogUtil.d(Constant.TAG, "spsdk offlinetime==" + offlineTime);
		}

		int sdkChannel = Integer.parseInt((String) MainSDK.getGameConfig().get("SDK_CHANNEL"));
		// SDK_CHANNEL 1 with login type 0 starts no timer; the online report above has already
		// been sent.
		if (sdkChannel == 1) {
			if (getLoginSys() == 0) {
				return;
			}
		}
		// One Timer is reused. Cancelling the old task before scheduling keeps a single counter;
		// two live tasks would each add seconds every period.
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
		// The first tick comes after 1 s, then one every litmitTimes*1000 ms, matching the seconds
		// added per tick.
		mTimer.schedule(timerTask, 1000, litmitTimes * 1000);
	}

	private long offlineTime = 0L;
	int litmitTimes = 3;

	/**
	 * Accumulates today's online time on each tick and enforces the anti-addiction rules
	 */
	private void timerRun() {
		// Runs on the Timer thread every litmitTimes seconds and adds litmitTimes to today's
		// online_time, so online_time is kept in seconds. For example, 1200 ticks of 3 s reach the
		// 3600 s limit. currentDate is set only while it is empty, so a session that crosses
		// midnight keeps counting under the earlier date unless setCurrentDate changes it.
		if (TextUtils.isEmpty(currentDate)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			currentDate = formatter.format(curDate);
		}
		AntiAddiction antiAddiction = getAntiAddiction();
		boolean isToday = false;
		long onLineTime = litmitTimes;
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
			strlog = "\u5728\u7ebf\u65f6\u95f4: " + onLineTime + "    \u5728\u7ebf\u65e5\u671f: " + currentDate + "\n" +
					"    \u968f\u673a\u65f6\u95f4\u8282\u70b9: " + offlineTime + " / " + getLimitedTime() + "\n";
			Log.i(Constant.TAG, "\u5728\u7ebf\u65f6\u95f4: " + onLineTime + "    \u5728\u7ebf\u65e5\u671f: " + currentDate);
			// These are defaults. They are replaced by the server values only when the config's
			// anti-addiction switch is 1 and the value is non-empty.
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

			// Inside the configured window, the tick reports offline once, asks for verification
			// unless it was already skipped, and stops the timer. The return skips the save at the
			// end, so the record reaches storage only through upOffLine's own save.
			if (TimeUtils.isCurrentInTimeScope(loginVerifyStart, loginVerifyEnd)) {
				Log.i(Constant.TAG, "\u5904\u4e8e\u65f6\u95f4\u6bb5:--==\u5185 ");
				if (!antiAddiction.getIs_upoffline()) {
					upOffLine(antiAddiction, true);
					strlog += "\b\u5df2\u4e0a\u62a5\u4e0b\u7ebf\u6570\u636e";
				}
				if (!isVerifySkip) {
					verifySkip(antiAddiction);
				}
				cancelTimer();
				strlog += "\n\u5904\u4e8e\u65e98:00--\u665a\u4e0a22:00\u4e4b\u5185\u65f6\u95f4\u6bb5\u5916:";
				return;
			}
			Log.i(Constant.TAG, "\u5904\u4e8e\u65e98:00--\u665a\u4e0a22:00\u4e4b\u5185\u65f6\u95f4\u6bb5\u5916: ");
			strlog += "\n\u5904\u4e8e\u65e98:00--\u665a\u4e0a22:00\u4e4b\u5185\u65f6\u95f4\u6bb5\u5916:";
			long limitedTime = getLimitedTime();
			// This requires isToday, so the first tick after a date change never triggers it.
			// is_tip, set by showVerifySkip and cleared on a new day, limits it to once per day.
			if (isToday && onLineTime >= limitedTime && !antiAddiction.isIs_tip()) {
				if (!antiAddiction.getIs_upoffline()) {
					upOffLine(antiAddiction, true);
				}
				if (!isVerifySkip) {
					verifyOnline(antiAddiction, false);
				}
				cancelTimer();
			}
			// With vtreport, the offline report also fires once online_time reaches the random
			// offlineTime, and the timer keeps running.
			if (vtreport) {
				if (onLineTime >= offlineTime && !antiAddiction.getIs_upoffline()) {
					upOffLine(antiAddiction, true);
					strlog += "\b\u5df2\u4e0a\u62a5\u4e0b\u7ebf\u6570\u636e";
				}
			}
		} else {
			// There is no stored record yet, so the first tick creates one holding litmitTimes
			// seconds for currentDate.
			antiAddiction = new AntiAddiction();
			antiAddiction.setUsername(userName);
			antiAddiction.setOnline_date(currentDate);
			antiAddiction.setOnline_time(onLineTime);
			antiAddiction.setIs_upoffline(false);
		}
		CommonUtil.saveAntiAddiction(antiAddiction);
	}

	private long getLimitedTime() {
		long limitedTime = 3600;
		return limitedTime;
	}

	private void upOffLine(AntiAddiction antiAddiction, boolean isStop) {
		// Saves the record with isStop before reporting. A null record still sends the report.
		if (antiAddiction != null) {
			antiAddiction.setIs_upoffline(isStop);
			CommonUtil.saveAntiAddiction(antiAddiction);
		}

		doUpOffline();
	}


	private void uponline() {
		LogUtil.d("upoffline==\u5df2\u4e0a\u62a5 \u4e0a\u7ebf\u884c\u4e3a\u6570\u636e\u4e86");
		mMainModel.uponline();
	}

	private void doUpOffline() {
		LogUtil.d("upoffline==\u5df2\u4e0a\u62a5 \u4e0b\u7ebf\u6570\u636e\u4e86");
		mMainModel.upoffline();
	}

	private void verifyOnline(final AntiAddiction antiAddiction, Boolean realAuth) {
		String tip;
		int adult_verify_skip = mConfigInfo.getAdultVerifySkip();
		// Value 0 lets play continue because confirm only dismisses; value 1 logs out on confirm;
		// any other value shows nothing. Players without real-name verification also get the
		// certification button.
		if (adult_verify_skip == 0) {
			if (isRealAuth) {
				tip = "\u672a\u6210\u5e74\u4eba\u8d26\u53f7\u4ec5\u53ef\u5728\u5468\u4e94\u3001\u5468\u516d\u3001\u5468\u65e5\u548c\u6cd5\u5b9a\u8282\u5047\u65e5\u768420:00-21:00\u767b\u5f55\u6e38\u620f\u3002";
				showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "\u786e\u5b9a", "", false);
			} else {
				tip = String.format("\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u89c4\u5b9a\uff0c\u672a\u5b9e\u540d\u7528\u6237\u6bcf\u65e5\u6e38\u620f\u65f6\u95f4\u4e0d\u5f97\u8d85\u8fc7%s\u5c0f\u65f6", "1");
				showVerifySkip(antiAddiction, adult_verify_skip, false, true, tip, "\u7a0d\u540e\u8ba4\u8bc1", "\u5b9e\u540d\u8ba4\u8bc1", false);
			}
		} else if (adult_verify_skip == 1) {
			if (isRealAuth) {
				tip = "\u672a\u6210\u5e74\u4eba\u8d26\u53f7\u4ec5\u53ef\u5728\u5468\u4e94\u3001\u5468\u516d\u3001\u5468\u65e5\u548c\u6cd5\u5b9a\u8282\u5047\u65e5\u768420:00-21:00\u767b\u5f55\u6e38\u620f\u3002";
				showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "\u786e\u5b9a", "", true);
			} else {
				tip = String.format("\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u89c4\u5b9a\uff0c\u672a\u5b9e\u540d\u7528\u6237\u6bcf\u65e5\u6e38\u620f\u65f6\u95f4\u4e0d\u5f97\u8d85\u8fc7%s\u5c0f\u65f6", "1");
				showVerifySkip(antiAddiction, adult_verify_skip, false, true, tip, "\u7a0d\u540e\u8ba4\u8bc1", "\u5b9e\u540d\u8ba4\u8bc1", true);
			}
		}
	}

	private void verifySkip( final AntiAddiction antiAddiction) {
		String tip;
		int adult_verify_skip = mConfigInfo.getAdultVerifySkip();
		// Same 0/1 rule as verifyOnline, but it always shows the confirm-only dialog.
		if (adult_verify_skip == 0) {
			tip = "\u672a\u6210\u5e74\u4eba\u8d26\u53f7\u4ec5\u53ef\u5728\u5468\u4e94\u3001\u5468\u516d\u3001\u5468\u65e5\u548c\u6cd5\u5b9a\u8282\u5047\u65e5\u768420:00-21:00\u767b\u5f55\u6e38\u620f\u3002";
			showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "\u786e\u5b9a", "",false);
		} else if (adult_verify_skip == 1) {
			tip = "\u672a\u6210\u5e74\u4eba\u8d26\u53f7\u4ec5\u53ef\u5728\u5468\u4e94\u3001\u5468\u516d\u3001\u5468\u65e5\u548c\u6cd5\u5b9a\u8282\u5047\u65e5\u768420:00-21:00\u767b\u5f55\u6e38\u620f\u3002";
			showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "\u786e\u5b9a", "", true);
		}
	}

	private void showVerifySkip(final AntiAddiction antiAddiction, final int adult_verify_skip, final boolean btnOhterIsGone, final boolean btnCancelIsGone, final String tip, final String btnConfimTip, final String btnOhterTip, final boolean isLogout) {
		ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog instance is reused. If it is already showing, the call returns
				// without rebinding text or listeners, so the first caller's buttons stay in
				// effect.
				if (dialogForceLogout == null) {
					dialogForceLogout = new MainDialog(ActivityManager.getInstance().getTopActivity());
				} else {
					if (dialogForceLogout.isShowing()) {
						return;
					}
				}
				dialogForceLogout.setCancelIsGone(btnCancelIsGone);
				dialogForceLogout.setOhterIsGone(btnOhterIsGone);
				dialogForceLogout.setTitleText("\u6e29\u99a8\u63d0\u793a");
				dialogForceLogout.setConfimText(btnConfimTip);
				dialogForceLogout.setOtherText(btnOhterTip);
				dialogForceLogout.setTipText(tip);
				dialogForceLogout.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When isLogout is false, confirm marks the check as skipped so timerRun
						// does not ask again, reports offline unless vtreport is set, and stops
						// the timer. When isLogout is true, the only way out is logout.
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
				dialogForceLogout.setOnOhterListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isRealAuth) {
							dialogForceLogout.dismiss();
							MainController.getInstance().logout();
						} else {
							showCertification(new CertificationCallback() {
								@Override
								public void onResult(int errMsg, String message) {
									switch (errMsg) {
										case 1:
											ToastUtils.toastLong(ActivityManager.getInstance().getTopActivity(), "\u8ba4\u8bc1\u6210\u529f");
											dialogForceLogout.dismiss();
											break;
										// 404 closes the dialog only when verification is not
										// mandatory. With adult_verify_skip 1, the player must
										// certify or log out.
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
				// Returning true consumes every key except search, so back cannot close the
				// dialog.
				dialogForceLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return keyCode != KeyEvent.KEYCODE_SEARCH;
					}
				});
				dialogForceLogout.show();
			}
		});
		// Set on the calling thread at once, even when the dialog was already showing. It stops
		// timerRun from asking again, but it is stored only if the caller saves the record
		// afterwards.
		antiAddiction.setIs_tip(true);
	}

	public void getPushOrder() {
		mMainModel.getPushOrders(ActivityManager.getInstance().getTopActivity());
	}

	public void getIsHadVoucher() {
		mMainModel.getIsHadVoucher(ActivityManager.getInstance().getTopActivity());
	}

	public void ADPush(String typeValue, JSONObject order_info) throws Exception {

		// ad_register needs "type" and "username", and getString throws JSONException if either is
		// missing. Unknown types are ignored.
		if ("ad_register".equals(typeValue)) {
			AdSystem.getInstance().upRegister(order_info.getString("type"), order_info.getString("username"), order_info.optBoolean("isOk"));
		} else if ("ad_purchase".equals(typeValue)) {
			uploadPayInfo(order_info);
		}
	}

	public void eventUpRegister(String register, String userName) {
		JSONObject object = null;
		try {
			object = new JSONObject(register);
			boolean isOk = false;
			// When the "register" key is present, it decides whether anything is reported;
			// otherwise status decides isOk. {"status":0} reports isOk true with send true.
			// {"register":true} without send also reports. {"register":false} reports nothing.
			if (object.optInt("status") == 0) {
				isOk = true;
			}
			if (object.has("register")) {
				boolean isRegister = object.optBoolean("register");
				if (isRegister) {
					if (object.has("send")) {
						boolean send = object.optBoolean("send");
						LogUtil.d(Constant.TAG, "send =" + send + ",\u5f00\u59cb\u6ce8\u518c\u4e0a\u62a5");
						eventPushRegister(userName, "mobile", isRegister, send);
					} else {
						LogUtil.d(Constant.TAG, "\u7f3a\u5c11send,\u5f00\u59cb\u6ce8\u518c\u4e0a\u62a5");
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
			LogUtil.d(Constant.TAG, "send = false,\u4e0d\u8fdb\u884c\u6ce8\u518c\u4e0a\u62a5");
		}
	}

	private void uploadPayInfo(JSONObject json) throws Exception {
		// An empty amount skips the upload, the ad events and the socket callback. An unparsable
		// amount goes on as 0.0.
		if (TextUtils.isEmpty(json.optString("amount"))) {
			return;
		}
		double amount = 0.0;
		try {
			amount = Double.parseDouble(json.optString("amount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).post(Constant.BASE_URL+ Constant.WEBSOCKET_PAYMSG_URL, params, false, new OKHttpCallback() {
			@Override
			public void onSuccess(String result, Object data) {
				Log.i("SPSDK", "\u56de\u4f20\u6210\u529f");
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
		// status and msg are written into the caller's json before it is passed to the ad system.
		json.put("status", 1);
		json.put("msg", "\u652f\u4ed8\u6210\u529f");
		// Pay events are sent only when send is true, and first_pay is reported only together with
		// it.
		if (isSend) {
			AdSystem.getInstance().upPay(amount, json);
			if (isFirstPay) {
				AdSystem.getInstance().upFirstPay(amount, json);
			}
		}
		// Runs right after the post is queued, without waiting for its result.
		OkHttp.getInstance(ActivityManager.getInstance().getTopActivity()).wsBaseManager.sendCallBack(order_id);

	}

	public PayOrder getPayOrder() {
		// Created lazily, so callers never get null.
		if (mPayOrder == null) {
			mPayOrder = new PayOrder();
		}
		return mPayOrder;
	}

}
