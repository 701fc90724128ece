/*
 * An Android activity that exercises the game SDK through SPGameController with a set of buttons:
 * login, logout, user validation, real-name certification and its status, payment, game-data
 * reporting, the personal center, a trade web page, SDK re-initialisation, WebView storage
 * clearing, screenshot sharing and an extension call. onCreate initialises the SDK, binds the
 * views through findViews and registers the two logout listeners. Every click then reaches
 * onClick, which switches on the view id and passes the form fields to the matching controller
 * call. onCreate, onStart, onResume, onPause, onStop, onRestart, onNewIntent and onDestroy each
 * forward to the controller, as do activity results, permission results and the back key.
 */
package cc.sp.app_spgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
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
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameRoleData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdkmake.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test screen that drives the SDK. The username field is the only local login state: it is
 * non-empty while logged in and cleared by both logout callbacks.
 */
public class MasterActivity extends Activity implements View.OnClickListener {
    /**
     * Action buttons. findViews gives each one this activity as its click listener, and onClick
     * has a case for each of their ids.
     */
    private Button login, logout, valid_user, certification, certificationInfo, pay, personal_center, init,btn_transaction,
            updateGamedate, wecom;
    /**
     * Form fields read by onClick when it builds a request. guide_key, sid and roleId also get
     * this activity as click listener, but their ids have no case in onClick, so taps on them fall
     * to the default branch and do nothing.
     */
    private EditText price, name, serverid, partyName, guide_key, level, edt_url, gameidInput, sid, roleId, serveridName;

    /**
     * Tapping this text clears WebView storage through the neutral_text case.
     */
    private TextView refresh;

    /**
     * Starts empty, so the pay case refuses to run until a login callback reports status 1.
     */
    private String username = "";

    /**
     * Last screenshot drawn by the share runnable. Each share replaces it with a new bitmap.
     */
    private Bitmap bm;

    /**
     * File path of the last saved screenshot, written by the share runnable.
     */
    private String path = "";

    /**
     * Share button. Its click goes through onClick to saveBitmap.
     */
    private Button mTapShare;

    /**
     * Container that is drawn into the screenshot. Its current width and height set the bitmap
     * size. It gets no click listener.
     */
    private LinearLayout ll_test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order matters: the layout is set before findViews, findViews runs before the
        // fields are prefilled, and the SDK is initialised before its listeners are registered.
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, otherwise findViewById finds nothing and the
        // later setText and setOnClickListener calls throw NullPointerException.
        setContentView(R.layout.activity_main);
        // Hides the status bar for a full-screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stops the screen from turning off while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be bound before the init callback below, because that callback writes into
        // the role fields.
        findViews();
        // Prefills the game id from the SDK config entry GAME_ID. The re-initialise button later
        // reads whatever this field holds, so an untouched field re-initialises with the
        // configured id.
        gameidInput.setText(MainSDK.getGameConfig().get("GAME_ID"));
        // LogcatHelper is started once per onCreate with this activity as context.
        LogcatHelper.getInstance(this).start();

        //*********主动调用SDK初始化**********
        SPGameController.getInstance().onCreate(this, savedInstanceState, 1, new InitCallback() {
            // Init result handler for the startup onCreate call, which is given the saved instance
            // state and the literal 1.
            @Override
            public void onResult(int code, String msg) {
                Log.i("init", "  :" + msg);
                // Only code 1 fills the role fields. Any other code just logs the message, and the
                // fields stay as the layout left them.
                if (code == 1) {
                    //SDK初始化完成  游戏合规角色信息
                    name.setText("恶魔猎人");
                    serverid.setText("1");
                    serveridName.setText("沙城1服");
                    // The prefilled 1 in partyName is what the game-data button parses as the
                    // report type, so a report sent right after init uses type 1.
                    partyName.setText("1");
                    level.setText("1");
                }
            }
        });
        //*********注销回调**********
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            // Fires when the SDK reports a logout. Clearing username lets the login case run again
            // and makes pay refuse until the next successful login.
            @Override
            public void onResult(){
                // Toast confirming the logout.
                ToastUtils.toastLong(MasterActivity.this, "登出成功");
                username = "";
            }
        });

        //*********冻结回调**********
        SPGameController.getInstance().setAccLogoutListener(new AccLogoutCallback() {
            // Code and message are not checked, so any account report from the SDK clears the
            // local login state.
            @Override
            public void onResult(int code, String msg) {
                // Toast that the account was closed. The username is cleared right after.
                ToastUtils.toastLong(MasterActivity.this, "账号已注销");
                username = "";
            }
        });
    }


    /**
     * Capturing and sharing run on the UI thread, because a view may only be drawn there.
     */
    private void saveBitmap() {
        // runOnUiThread runs the runnable at once when called from the UI thread, as it is from
        // onClick. From another thread it is queued.
        runOnUiThread(shareScreenshotRunnable); // 截图并分享
    }
    /**
     * Draws ll_test into a bitmap, saves it as a JPEG and turns the file into a URI. It then
     * builds a JSON payload with fixed text and that URI and passes it to extendMethod under the
     * name TapTapShare.
     */
    private Runnable shareScreenshotRunnable = new Runnable() {
        @Override
        public void run() {
            // ll_test must already be laid out. A width or height of 0 makes Bitmap.createBitmap
            // throw IllegalArgumentException.
            bm = Bitmap.createBitmap(ll_test.getWidth(), ll_test.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // The canvas draws straight into bm, so ll_test.draw puts the view's current pixels
            // into the bitmap.
            Canvas canvas = new Canvas(bm);
            ll_test.draw(canvas);
            path = saveBitmapToCache(MasterActivity.this, bm);
            // saveBitmapToCache returns the path it built, so this branch does not depend on
            // whether the JPEG bytes were written.
            if (!TextUtils.isEmpty(path)) {
                Log.e("SPSDK", "保存图片成功");
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus ".fileprovider". It must match the
                    // authority of a FileProvider declared for the app, and the file's directory
                    // must be covered by that provider's paths, or getUriForFile throws
                    // IllegalArgumentException.
                    imageUri = FileProvider.getUriForFile(MasterActivity.this,getPackageName()+".fileprovider",new File(path));
                } else {
                    // Below API 24 a plain file URI can be shared.
                    imageUri = Uri.fromFile(new File(path));
                }
                Log.e("share","uri:"+path);
                try {
                    // The payload has the keys title, contents, hashtag_ids, group_label_id and
                    // footer_image_urls. All values except the image array are fixed literal text.
                    JSONObject jsonObject =new JSONObject();
                    jsonObject.put("title","标题");
                    jsonObject.put("contents","内容");
                    jsonObject.put("hashtag_ids","活动和hashtag");
                    jsonObject.put("group_label_id","论坛标签Id");
                    JSONArray imageUrl = new JSONArray();
                    // The URI goes into the array as an object, so JSONArray serialises it with
                    // its toString() form.
                    imageUrl.put(imageUri);
                    jsonObject.put("footer_image_urls",imageUrl);
                    // The extension call is keyed by the string name. The callback ignores the
                    // code and message it gets back, so the share result is not shown.
                    SPGameController.getInstance().extendMethod(MasterActivity.this, "TapTapShare", jsonObject, new ExtendCallback() {
                        @Override
                        public void onResult(int code, String msg) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("SPSDK", "保存图片失败");
            }
        }
    };
    /**
     * Writes the bitmap under the app's external files directory and returns the file path. The
     * name is the current time in milliseconds, so two saves in the same millisecond write to the
     * same file.
     */
    public static String saveBitmapToCache(Context context, Bitmap bitmap) {
        // The file name is the current millisecond count plus ".jpg", so a save at 1234567890123
        // ms writes 1234567890123.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        // getExternalFilesDir(null) returns null when shared storage is unavailable, and toString
        // then throws NullPointerException. java.io.File folds the doubled slash, so the directory
        // is <external files>/DCIM/Camera.
        String path = context.getExternalFilesDir(null).toString() + "/DCIM//Camera/";
        File filePath = new File(path);
        // The mkdirs result is not checked. If it fails, opening the stream throws
        // FileNotFoundException, which the IOException catch below handles.
        if (!filePath.exists()) {
            // Creates any missing parent directories before the stream is opened.
            filePath.mkdirs();
        }
        // Concatenation works because path ends with a separator.
        File imageFile = new File(path + fileName);
        try {
            // Opening the stream creates the file, or truncates it if a save in the same
            // millisecond already wrote it.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            // JPEG at quality 50 is lossy and has no alpha channel, so transparent parts of the
            // view are not kept as transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            bos.flush();
            bos.close();
        } catch (IOException io) {
            // The error is only printed, and the method still returns the path.
            io.printStackTrace();
        }
        // The same path is returned whether or not the write succeeded. The share runnable builds
        // its URI from it.
        return imageFile.getPath();
    }
    /**
     * Binds every control and routes all clicks to onClick, which switches on the view id.
     */
    private void findViews() {
        // Each field is bound to the same id that its onClick case matches. For example, login is
        // R.id.line3 and the login case is case R.id.line3, so changing one id means changing both
        // places.
        login = findViewById(R.id.line3);
        logout = findViewById(R.id.ll_auto);
        valid_user = findViewById(R.id.txt_touser_login);
        certification = findViewById(R.id.bottom);
        certificationInfo = findViewById(R.id.bt_send_verification_code);
        btn_transaction =findViewById(R.id.text);
        price = findViewById(R.id.lv_sp_redpack_detailed);
        pay = findViewById(R.id.login_rlayout_username);
        name = findViewById(R.id.ll_float_red_packet);
        serverid = findViewById(R.id.rlayout_qq_group);
        serveridName = findViewById(R.id.screen);
        partyName = findViewById(R.id.login_rlayout_password);
        guide_key = findViewById(R.id.disableHome);
        level = findViewById(R.id.icon);
        edt_url = findViewById(R.id.cbg_guest_title);
        gameidInput = findViewById(R.id.dance_view);
        sid = findViewById(R.id.search_bar);
        roleId = findViewById(R.id.progress_horizontal);
        refresh = findViewById(R.id.neutral_text);
        updateGamedate = findViewById(R.id.txt_rl_cash_coupon);
        mTapShare = findViewById(R.id.src_in);
        personal_center = findViewById(R.id.lv_history_account);
        init = findViewById(R.id.et_verification_code);
        wecom = findViewById(R.id.txt_user_safe_setting);
        // ll_test gets no listener. It is only read as the screenshot source.
        ll_test = findViewById(R.id.iv_user_icon);

        // All clickable controls share this activity as listener, so every tap goes to onClick and
        // is told apart by v.getId().
        login.setOnClickListener(this);
        logout.setOnClickListener(this);
        valid_user.setOnClickListener(this);
        certification.setOnClickListener(this);
        btn_transaction.setOnClickListener(this);
        certificationInfo.setOnClickListener(this);
        pay.setOnClickListener(this);
        updateGamedate.setOnClickListener(this);
        personal_center.setOnClickListener(this);
        refresh.setOnClickListener(this);
        init.setOnClickListener(this);
        wecom.setOnClickListener(this);
        guide_key.setOnClickListener(this);
        sid.setOnClickListener(this);
        roleId.setOnClickListener(this);
        mTapShare.setOnClickListener(this);
    }


    /**
     * Each case does one SDK action. Cases that check input return early with a toast instead of
     * calling the SDK.
     */
    @Override
    public void onClick(View v) {
        // Ids with no case here, such as guide_key, sid and roleId, reach default and do nothing.
        switch (v.getId()) {
            case R.id.line3:
                //*********登录合作方*********
                if (!TextUtils.isEmpty(username)) {
                    // A non-empty username means a login already succeeded and no logout callback
                    // has cleared it, so a second login is refused.
                    ToastUtils.toastLong(this, "您已经登录,请先登出再登录");
                    return;
                }
                // Only the callback changes username. The request itself returns at once, and a
                // second tap before the callback arrives passes the guard again.
                SPGameController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(final LoginResult response) {
                        // The result is handled on the UI thread, so username and toasts are
                        // touched there whatever thread the SDK calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Status 1 is success and stores the username. Status 404 shows
                                // the SDK message. Any other status is ignored.
                                switch (response.getStatus()) {
                                    // The SDK's own message is shown for 404.
                                    case 404:
                                        ToastUtils.toastLong(MasterActivity.this, response.getMsg());
                                        break;
                                    // Only this case records the login, which unlocks pay and
                                    // blocks further logins.
                                    case 1:
                                        username = response.getUsername();
                                        String sess = response.getSessionId();
                                        String time = response.getTimestamp() + "";
                                        String token = response.getToken();
                                        ToastUtils.toastLong(MasterActivity.this, "登录成功");
                                        break;
                                }
                            }
                        });

                    }

                });
                break;
            case R.id.bottom:
                //*********校验合作方实名认证************
                final MainDialog dialog = new MainDialog(MasterActivity.this);
                // isRealAuth is read at tap time. It may have been set by the certification status
                // button, or by an earlier certification through this dialog.
                if (MasterAPI.getInstance().isRealAuth) {
                    // Certified branch: cancel and other buttons are hidden, so confirm is the
                    // only button left.
                    dialog.setCancelIsGone(true);
                    dialog.setOtherIsGone(true);
                    dialog.setTitleText("认证有奖");
                    dialog.setTipText("您已实名认证,可以领取奖励了\n元宝:999999");
                    dialog.setConfirmText("领取奖励");
                    dialog.setOnConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtils.toastLong(MasterActivity.this, "领取成功");
                                dialog.dismiss();

                        }
                    });
                    dialog.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // With setCancelable(true) the dialog can also be closed with the back key
                    // without claiming the reward.
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    // Uncertified branch: cancel is hidden, but the other button stays visible as
                    // a "later" choice that dismisses the dialog.
                    dialog.setCancelIsGone(true);
                    dialog.setTitleText("认证有奖");
                    dialog.setTipText("元宝:999999\n您未实名认证,请先实名认证");
                    dialog.setConfirmText("实名认证");
                    dialog.setOtherText("稍后认证");
                    dialog.setOnConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This same dialog is reused after certification. On status 1 it
                            // becomes the reward dialog: its confirm listener is replaced and the
                            // flag is set, so a later open takes the certified branch.
                            SPGameController.getInstance().showCertification(new CertificationCallback() {
                                @Override
                                public void onResult(int status, String msg) {
                                    // The dialog stays open on success and turns into the reward
                                    // dialog in place.
                                    switch (status) {
                                        case 1:
                                            dialog.setTipText("您已实名认证,可以领取奖励了\n元宝:999999");
                                            dialog.setConfirmText("领取奖励");
                                            dialog.setOtherIsGone(true);
                                            dialog.setOnConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ToastUtils.toastLong(MasterActivity.this, "领取成功");
                                                        dialog.dismiss();

                                                }
                                            });
                                            // Setting the shared flag here means a later tap on
                                            // this button takes the certified branch at once.
                                            MasterAPI.getInstance().isRealAuth = true;
                                            break;
                                        // Status 404 closes the dialog. Any other status leaves it
                                        // unchanged.
                                        case 404:
                                              // A 404 from certification closes the prompt. The
                                              // flag keeps its value.
                                              dialog.dismiss();

                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                        }
                    });
                    dialog.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                }
                break;
            case R.id.ll_auto:
                //*********登出*********
                SPGameController.getInstance().logout();
                // The SDK is only asked to log out. username is cleared only when the
                // LogoutCallback registered in onCreate fires.
                break;

            case R.id.txt_touser_login:

                //*********校验用户***********
                SPGameController.getInstance().validUser("1", 1);
                break;
            case R.id.bt_send_verification_code:
                //*********认证回调**********
                SPGameController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
                    // Status maps to the shared isRealAuth flag: 9 sets false, 10 and 11 set true,
                    // and any other status keeps the flag. For example, status 10 with age 20
                    // shows a toast with 10 and 20 and marks the user certified.
                    @Override
                    public void onResult(int status, int age, String msg) {
                        // The toast shows the raw status number and age, not a yes or no.
                        ToastUtils.toastShort(MasterActivity.this, msg + "   " + "是否成年: " + status + "年龄 :" + age);
                        // This flag is what the certification reward case reads when deciding
                        // which dialog to show.
                        switch (status) {
                            case 9:
                                MasterAPI.getInstance().isRealAuth = false;
                                break;
                            case 10:
                                MasterAPI.getInstance().isRealAuth = true;
                                break;
                            case 11:
                                MasterAPI.getInstance().isRealAuth = true;
                                break;
                        }
                    }
                });
                break;
            case R.id.login_rlayout_username:
                //*********支付***********
                if (TextUtils.isEmpty(username)) {
                    // Payment needs a recorded login, which is only set by a status 1 login
                    // result.
                    ToastUtils.toastLong(this, "请先登录再进行支付");
                    return;
                }
                // The price goes to the SDK as typed text. It is not parsed or checked, so a value
                // such as "abc" is passed on unchanged.
                String vipPrice = price.getText().toString();
                // Empty input defaults to "0.1".
                if (TextUtils.isEmpty(vipPrice)) {
                    vipPrice = "0.1";
                }
                // While MainSDK.isReview is set, no payment request is sent; only a notice is
                // shown.
                if (MainSDK.isReview) {
                    // In review mode the user only sees a notice and no order is created.
                    ToastUtils.toastLong(this, "需要根据实名状态去限制支付服务");
                } else {
                    // The arguments are price, the order tag sp_test_pay, a product id and a
                    // product name. The last two are fixed literal text.
                    SPGameController.getInstance().pay(vipPrice, 
                                "sp_test_pay", "商品ID",
                                "商品名字(例如:元宝)", new PayCallback() {
                            @Override
                            public void onResult(PayOrder response) {
                                // Status 1 is only logged with the order's toString. 404 shows
                                // status and message. Other statuses are ignored.
                                switch (response.getStatus()) {
                                    case 1:
                                        String msg = response.toString();
                                        Log.i("pay", response.getStatus() + "  " + msg);
                                        break;
                                    case 404:
                                        ToastUtils.toastLong(MasterActivity.this, "STATUS: " + response.getStatus() + "MSG: " + response.getMsg());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                }
                break;
            case R.id.text:
                //*********开启交易系统**********
                String url = edt_url.getText().toString();
                // An empty URL field falls back to the default trade page, carrying the current
                // Constant.sessionId.
                if (TextUtils.isEmpty(url)) {
                    // Constant.sessionId is read at tap time and appended as is, so whatever value
                    // it holds then ends up in the URL.
                    url = "https://trade.example?session_id=" + Constant.sessionId;
                }
                // The URL field is used as typed when it is non-empty. Only the empty case gets
                // the default page.
                XCommUtil.startWebViewActivity(this, "交易系统", url, "spsdk",false,null,false);
                break;
            case R.id.txt_rl_cash_coupon:
                //***********更新游戏数据****************
                String roleName = name.getText().toString();
                // Server id, server name and level are read as raw text with no checks.
                String entId = serverid.getText().toString();
                String entName = serveridName.getText().toString();
                String rolelev = level.getText().toString();
                // The role name is the only field checked here. The server and level fields go to
                // the SDK as typed, even when empty.
                if (TextUtils.isEmpty(roleName)) {
                    ToastUtils.toastLong(this, "请填写角色名");
                    return;

                }
                // The GameData is built only after the role name check passes.
                GameData data = new GameData();
                //角色名*必填
                data.setRoleName(roleName);
                //区服
                data.setServerid(entId);
                data.setServerName(entName);
                //等级
                data.setLevel(rolelev);

                // partyName must hold an integer; empty or non-numeric text is asked for again.
                int type;
                try {
                    // An integer string sets the type: "1" gives 1, "-2" gives -2. Empty text,
                    // "abc" or " 1" with a space throws NumberFormatException, and then nothing is
                    // sent.
                    type = Integer.parseInt(partyName.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.toastLong(this, "请填写上报类型(数字)");
                    return;
                }
                // The report is sent before the question listener is registered, and both happen
                // on every successful tap.
                SPGameController.getInstance().setGameData(data, type);
                // The question callback has an empty body, so question results are not shown on
                // this screen.
                SPGameController.getInstance().setQuestionListener(new QuestionCallback() {
                    @Override
                    public void onResult(int code, String msg) {

                    }
                });
                break;
            case R.id.lv_history_account:
                //**************个人系统***********
                GameRoleData roleData = new GameRoleData();
                // The role sent to the personal center has a fixed avatar URL, nickname and role
                // id. It does not use the form fields.
                roleData.setFaceImage("https://avatar.example/595709138.png");
                roleData.setNickName("测试");
                roleData.setRoleId("123");
                SPGameController.getInstance().getPersonalCenter(roleData, new PersonalCallback() {
                    @Override
                    public void onResult(int code, String json) {
                        // Result 0 from the personal center ends the activity and the whole
                        // process.
                        if (code == 0) {
                            // Code 0 is handled like a confirmed exit: the activity finishes and
                            // System.exit(0) ends the process, so later callbacks do not run.
                            // Other codes are ignored.
                            finish();
                            System.exit(0);
                        }
                    }
                });
                break;
            case R.id.neutral_text:
                //清空 WebView 存储
                WebStorage.getInstance().deleteAllData();
                // WebStorage.deleteAllData clears the JavaScript storage APIs for every origin.
                // Cookies are kept in a separate store and are not removed here.
                ToastUtils.toastLong(MasterActivity.this, "清空APP H5 缓存");
                break;
            case R.id.src_in:
                saveBitmap();
                break;
            case R.id.et_verification_code:
                // gameId is final because the callback reads it. It is applied to the game params
                // only after re-initialisation reports 1.
                final String gameId = gameidInput.getText().toString();
                // An empty id is refused before the SDK is touched.
                if (TextUtils.isEmpty(gameId)) {
                    ToastUtils.toastLong(this, "您还没输入GameID");
                    return;
                }
                // Re-runs SDK initialisation with no saved state. The login state in username is
                // left untouched.
                SPGameController.getInstance().onCreate(this, null, 1, new InitCallback() {
                    // Handler for the re-initialisation. The toast and the new game id both wait
                    // for code 1.
                    @Override
                    public void onResult(int code, String msg) {
                        Log.i("init", "  :" + msg);
                        if (code == 1) {
                            ToastUtils.toastLong(MasterActivity.this, "重新初始化成功,GameID为 " + gameId);
                            // On any code other than 1, the game params keep their previous game
                            // id.
                            MasterAPI.getInstance().getGameParams().setGameId(gameId);

                        }
                    }
                });
                break;

            case R.id.txt_user_safe_setting:
                try {
                    // Calls the extension method startUserManifest with type "1". Its callback is
                    // empty, so the result is not shown.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type","1");
                    SPGameController.getInstance().extendMethod(this, "startUserManifest", jsonObject, new ExtendCallback() {
                        @Override
                        public void onResult(int code, String msg) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;

        }
    }

    /**
     * 比较版本号的大小
     *
     * @param oldVersion 当前版本的版本号
     * @param newVersion 需要判断的版本号
     * @return newVersion 大于 oldVersion 返回 true
     */
    public static boolean isShow(String oldVersion, String newVersion) {
        // Null for either version returns false before any parsing.
        if (oldVersion == null || newVersion == null) {
            return false;
        }
        // Splitting on a literal dot: "1.10.2" gives ["1", "10", "2"]. An empty string gives [""],
        // which Integer.valueOf rejects with NumberFormatException.
        String[] oldParts = oldVersion.split("\\.");
        String[] newParts = newVersion.split("\\.");
        // Parts are compared in order up to the shorter length, and the first part that differs
        // decides. For "1.2.3" against "1.10", 1 equals 1, then 10 > 2 returns true. "1.0" against
        // "1.0.0" also returns true, because the extra 0 is never looked at.
        for (int i = 0; i < Math.min(newParts.length, oldParts.length); i++) {
            // Parts are compared as numbers, so "01" equals "1" and "1.9" is older than "1.10". A
            // part that is not a number, such as "2a", throws NumberFormatException, which this
            // method does not catch.
            Integer oldPart = Integer.valueOf(oldParts[i]);
            Integer newPart = Integer.valueOf(newParts[i]);
            if (newPart.intValue() > oldPart.intValue()) {
                return true;
            }
            if (newPart.intValue() < oldPart.intValue()) {
                return false;
            }
        }
        // Equal shared parts: the new version is bigger when it has more parts (1.0 < 1.0.1).
        return newParts.length > oldParts.length;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //*********调用onActivityResult方法*********
        SPGameController.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // The SDK sees the result before super does. onRequestPermissionsResult below uses the
        // opposite order and calls super first.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //*********调用 onRequestPermissionsResult*********
        SPGameController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        //*********调用onStart方法*********
        SPGameController.getInstance().onStart(this);
        // onStart, onResume, onPause, onStop, onRestart and onDestroy all give the activity to the
        // controller first and then call super.
        super.onStart();
    }

    @Override
    protected void onResume() {
        //*********调用onResume方法*********
        SPGameController.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //*********调用onPause方法*********
        SPGameController.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        //*********调用onStop方法*********
        SPGameController.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        //*********调用onRestart方法*********
        SPGameController.getInstance().onRestart(this);
        super.onRestart();
    }

    /**
     * Runs when the activity is brought back to the front with a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent() calls return this intent rather than the one that
        // launched the activity.
        setIntent(intent);
        //*********调用onNewIntent方法*********
        SPGameController.getInstance().onNewIntent(this, intent);
        // The controller gets the new intent before super.onNewIntent runs.
        super.onNewIntent(intent);
    }


    /**
     * super.onBackPressed is never called, so back does not close the activity by itself. It only
     * ends when the SDK exit listener reports code 1.
     */
    @Override
    public void onBackPressed() {
        //*********调用onBackPressed方法*********
        SPGameController.getInstance().onBackPressed(this);
        //*********监听SDK退出接口*********
        SPGameController.getInstance().exit(new ExitListener() {
            // The controller first handles the back key and is then asked for an exit confirmation
            // through this listener.
            @Override
            public void onExit(int code, String msg) {
                // Any code other than 1 keeps the activity open.
                if (code == 1) {
                    finish();
                    // System.exit ends the process, not just this activity.
                    System.exit(0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        //*********调用onDestroy方法*********
        SPGameController.getInstance().onDestroy(this);
        // super.onDestroy runs after the controller has been told.
        super.onDestroy();
    }

    /**
     * Click handler referenced by name; it has no id case in onClick.
     */
    public void onClickMalls(View view)
    {
        // Opens the surrounding malls page. Both callback bodies are empty, so neither success nor
        // error is shown to the user.
        SPGameController.getInstance().startSurroundingMalls(this , new SPCommonCallback() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

}
