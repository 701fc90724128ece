/*
 * Hosts a full-screen navigation panel with a header of account, gift, scan-code, red-packet,
 * customer-service, privacy and logout entries, plus three tabbed web views for circle, messages
 * and questionnaire. onCreate publishes the instance on the MasterAPI singleton, registers a
 * receiver for CLICK_ACTION and builds everything in initView; onDestroy unregisters the receiver
 * and dismisses the FloatManager popup. Tabs switch through CircleClick, MsgClick and
 * QuestionClick, which the receiver can also trigger by clicking the tab rows. When the box
 * feature is on, loginBox gets a BoxUser from the cache or from boxLogin, setData keeps its token,
 * and webviewLoad builds and loads the circle and message URLs. The static helpers take any
 * Activity, so other screens can open the same entries.
 */
package com.sp.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ImageUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.BindMobileDialog;
import com.sp.sdk.view.CustomerDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.UserCenterDialog;
import com.sp.sdk.view.scan.CustomActivity;

/**
 * Keeps the tab rows, marks and web views as fields so the tab listeners and the receiver can
 * reach them after initView has looked them up.
 */
public class NavigationActivity extends Activity {
    /**
     * Broadcast action the receiver listens for; the "data" extra picks the tab: "msgClick",
     * "circleClick" or "questionClick".
     */
    public static final String CLICK_ACTION = "click.action";
    /**
     * Filled by setData from the BoxUser; until then it is null, and string concatenation in
     * webviewLoad writes it into the URLs as "null".
     */
    private String accessToken;
    private FloatManager floatManager;
    private boolean isLandscape;
    private LinearLayout spLlCircle;
    private LinearLayout spLlMsg;
    private RelativeLayout spRlCircle;
    private RelativeLayout spRlMsg;
    private RelativeLayout spRlQuestion;
    private DWebView spWbCircleWebview;
    private DWebView spWbMsgWebview;
    private DWebView spWbQuestionWebview;
    /**
     * Read from the config's SpBox in initView and stays null when getSpBox returns null; it is
     * appended to both box URLs as topic_id.
     */
    private String topicId;
    private ImageButton spTvCircleMark;
    private ImageButton spTvMsgMark;
    private ImageButton spTvQuestionMark;

    /**
     * Created and registered once in onCreate, then unregistered and reset to null in onDestroy,
     * so registration and removal stay paired for this instance.
     */
    private MyBroadcastReceiver receiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen window flag is applied before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and every view id are looked up by resource name through XResourceUtil, so
        // renaming a layout or id in resources breaks these lookups at runtime.
        setContentView(XResourceUtil.getLayoutId(this, "sp_activity_navigation"));
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        Configuration mConfiguration = getResources().getConfiguration();
        isLandscape = mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        floatManager = FloatManager.getInstance(this);
        // Publishes the running panel on the MasterAPI singleton so code outside this activity can
        // reach it.
        MasterAPI.getInstance().navigatorActivity = this;
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
            // Registered through the CommonUtil helper but removed with the plain
            // unregisterReceiver in onDestroy.
            CommonUtil.registerReceiver(this, receiver, new IntentFilter(CLICK_ACTION));
        }
        // Must come after setContentView, because initView finds all its views in the inflated
        // layout.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (floatManager != null) {
            floatManager.dismissPopupWindow();
        }
    }

    private void initView() {
        // The included header holds the nickname, avatar, account, gift, scan-code and red-packet
        // views, which are searched inside it; the remaining views are looked up in the whole
        // window.
        View mSpInclude = findViewById(XResourceUtil.getId(this, "sp_include"));
        View mSpIvHeadHide = findViewById(XResourceUtil.getId(this, "sp_iv_head_hide"));
        mSpIvHeadHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView spTvUsernick = (TextView) mSpInclude.findViewById(XResourceUtil.getId(this, "sp_tv_usernick"));
        final ImageView mIvHeadBox = (ImageView) mSpInclude.findViewById(XResourceUtil.getId(this, "sp_iv_head_box"));

        View mSpBtnAccount = mSpInclude.findViewById(XResourceUtil.getId(this, "sp_btn_account"));
        mSpBtnAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce keyed by the view id; a repeated tap judged too fast is dropped before
                // the user center opens.
                if (isFastDoubleClick(v)) return;
                startUserCenter(v, NavigationActivity.this);
            }
        });
        LinearLayout mSpBtnGiftPackage = (LinearLayout) mSpInclude.findViewById(XResourceUtil.getId(this, "sp_btn_gift_package"));

        LinearLayout spBtnScancode = (LinearLayout) mSpInclude.findViewById(XResourceUtil.getId(this, "sp_btn_scancode"));

        LinearLayout spBtnPrivacy = (LinearLayout) findViewById(XResourceUtil.getId(this, "sp_btn_privacy"));
        LinearLayout spBtnExit = (LinearLayout) findViewById(XResourceUtil.getId(this, "sp_btn_exit"));
        spWbCircleWebview = (DWebView) findViewById(XResourceUtil.getId(this, "sp_wb_circle_webview"));
        spWbMsgWebview = (DWebView) findViewById(XResourceUtil.getId(this, "sp_wb_msg_webview"));

        spWbQuestionWebview = (DWebView) findViewById(XResourceUtil.getId(this, "sp_wb_question_webview"));
        ProgressBar bar = findViewById(XResourceUtil.getId(this, "sp_wb_progress"));
        FrameLayout flFullVideo = findViewById(XResourceUtil.getId(this, "fl_full_video"));
        LinearLayout llWebviewParent = findViewById(XResourceUtil.getId(this, "ll_webview_parent"));

        LinearLayout spBtnCustom = findViewById(XResourceUtil.getId(this, "sp_btn_custom"));
        // 获取红包控件
        LinearLayout llRedPacket = mSpInclude.findViewById(XResourceUtil.getId(this, "sp_btn_red_package"));
        // 获取红包提示
        final View vRedPacketTips = mSpInclude.findViewById(XResourceUtil.getId(this, "v_red_packet_tips"));
        // 获取红包保存信息
        XPreferenceUtil.getPreference(this, "is_new_red_packe", false);
        // The tip dot is hidden here whatever the stored red-packet flag holds.
        vRedPacketTips.setVisibility(View.GONE);
        final boolean isCodeLogin = XPreferenceUtil.getPreference(this, "iscodelogin", false);
        // The scan button is made visible only when qrcode_login is nonzero and the user did not
        // log in by code; otherwise it keeps its layout visibility.
        if (MasterAPI.getInstance().qrcode_login != 0 && !isCodeLogin) {
            spBtnScancode.setVisibility(View.VISIBLE);
        }
        // A buoy flag of exactly 1 shows the entry; any other value, including 0, hides it. The
        // gift flag below follows the same rule.
        if(MasterAPI.getInstance().getConfigInfo().getBuoyKefu() == 1) {
            spBtnCustom.setVisibility(View.VISIBLE);
        } else {
            spBtnCustom.setVisibility(View.GONE);
        }
        if(MasterAPI.getInstance().getConfigInfo().getBuoyGift() == 1) {
            mSpBtnGiftPackage.setVisibility(View.VISIBLE);
        } else {
            mSpBtnGiftPackage.setVisibility(View.GONE);
        }
        // The red-packet entry follows FloatManager's isShow flag as it is when the panel is
        // built.
        if (floatManager.isShow) {
            llRedPacket.setVisibility(View.VISIBLE);
        } else {
            llRedPacket.setVisibility(View.GONE);
        }
        // 退出登录按钮;
        spBtnExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog: the positive button logs out through MainController and
                // then closes this panel; the negative button only dismisses the dialog.
                new AlertDialog.Builder(NavigationActivity.this)
                        .cancelable(true)
                        .title("提示")
                        .negativeText("取消")
                        .positiveText("确定")
                        .content("你确定要退出当前账号吗").onPositive(new AlertDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        MainController.getInstance().logout();
                        finish();
                    }
                }).onNegative(new AlertDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        llRedPacket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick(v)) return;
                // go2RedPack clears the stored red-packet flag and hides the tip dot.
                NavigationActivity.go2RedPack(NavigationActivity.this, vRedPacketTips);
            }
        });
        spBtnPrivacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XCommUtil.start2Agreement(NavigationActivity.this, true);
            }
        });
        spBtnScancode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick(v)) return;
                // Passes the shared FloatManager so toScanCode can set its isCodeLogin flag.
                toScanCode(floatManager, NavigationActivity.this);
            }
        });
        mSpBtnGiftPackage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick(v)) return;
                toGiftPack(NavigationActivity.this);
            }
        });
        spBtnCustom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick(v)) return;
                CustomerDialog customerDialog = new CustomerDialog(NavigationActivity.this, true);
                customerDialog.show();
            }
        });
        // One setup call receives the web view parent, the full-screen video frame, the circle web
        // view and the progress bar.
        XCommUtil.webViewSetting(llWebviewParent, flFullVideo, spWbCircleWebview, bar);
        if (MasterAPI.getInstance().getConfigInfo().getSpBox() != null) {
            topicId = MasterAPI.getInstance().getConfigInfo().getSpBox().getTopicId();
        }
        spRlCircle = (RelativeLayout) findViewById(XResourceUtil.getId(this,"sp_rl_circle"));
        spLlCircle = (LinearLayout) findViewById(XResourceUtil.getId(this,"sp_ll_circle"));
        spRlMsg = (RelativeLayout) findViewById(XResourceUtil.getId(this,"sp_rl_msg"));
        spLlMsg = (LinearLayout) findViewById(XResourceUtil.getId(this,"sp_ll_msg"));
        spRlQuestion = (RelativeLayout) findViewById(XResourceUtil.getId(this,"sp_rl_question"));
        spTvCircleMark = (ImageButton) findViewById(XResourceUtil.getId(this,"sp_tv_circle_mark"));
        // The circle mark starts selected, matching the circle tab as the default.
        spTvCircleMark.setSelected(true);
        spTvMsgMark = (ImageButton) findViewById(XResourceUtil.getId(this,"sp_tv_msg_mark"));
        spTvQuestionMark = (ImageButton) findViewById(XResourceUtil.getId(this,"sp_tv_question_mark"));
        // Each tab row and its mark get their own listener instance of the same class, so tapping
        // either runs the same switch.
        spRlCircle.setOnClickListener(new CircleClick());

        spTvCircleMark.setOnClickListener(new CircleClick());
        spTvMsgMark.setOnClickListener(new MsgClick());
        spTvQuestionMark.setOnClickListener(new QuestionClick());
        spRlMsg.setOnClickListener(new MsgClick());
        spRlQuestion.setOnClickListener(new QuestionClick());
        // With the box off, the circle and message tabs and views and the nickname are hidden and
        // loginBox is skipped, so no box URL is loaded; the question tab stays available.
        if (MasterAPI.getInstance().getConfigInfo().isShowSpBox()) {
            spLlCircle.setVisibility(View.VISIBLE);
            spLlMsg.setVisibility(View.VISIBLE);
            spTvUsernick.setVisibility(View.VISIBLE);
            loginBox(spTvUsernick, mIvHeadBox, spWbCircleWebview, spWbMsgWebview);
        } else {
            spLlCircle.setVisibility(View.GONE);
            spLlMsg.setVisibility(View.GONE);
            spWbCircleWebview.setVisibility(View.GONE);
            spWbMsgWebview.setVisibility(View.GONE);
            spTvUsernick.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when Constant.sessionId is empty. A cached MasterAPI.mBoxUser is used directly;
     * otherwise boxLogin runs asynchronously and success or failure finishes the loading.
     */
    private void loginBox(final TextView spTvUsernick, final ImageView mIvHeadBox, final DWebView spWbCircleWebview, final DWebView spWbMsgWebview) {
        if (!TextUtils.isEmpty(Constant.sessionId)) {
            if(MasterAPI.mBoxUser != null) {
                setData(MasterAPI.mBoxUser, mIvHeadBox, spTvUsernick, spWbCircleWebview, spWbMsgWebview,
                        MasterAPI.mBoxUser.getUser());
            } else {
                MasterAPI.getInstance().mMainModel.boxLogin(new OKHttpCallback<BoxUser>() {
                    @Override
                    public void onSuccess(String resultStr, final BoxUser data) {
                        // Caching the user on MasterAPI lets later openings of the panel skip the
                        // network call.
                        MasterAPI.mBoxUser = data;
                        setData(data, mIvHeadBox, spTvUsernick, spWbCircleWebview, spWbMsgWebview, data.getUser());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.d(Constant.TAG, "盒子登陆失败 ==");
                        e.printStackTrace();
                        // On failure the pages still load, using whatever accessToken currently
                        // holds, which is null if setData never ran.
                        webviewLoad(accessToken, topicId, spWbCircleWebview, spWbMsgWebview);
                    }
                });
            }
        }
    }

    /**
     * Stores the token, loads the avatar and nickname, then loads both web views. The "" + prefix
     * turns a null avatar or nickname into the text "null" instead of throwing.
     */
    private void setData(BoxUser data, final ImageView mIvHeadBox, TextView spTvUsernick, DWebView spWbCircleWebview,
                         DWebView spWbMsgWebview, BoxUser.UserBean user) {
        accessToken = data.getAccessToken();
        String imgUrl = "" + user.getAvatar();
        new ImageUtils().loadImage(NavigationActivity.this, mIvHeadBox, imgUrl);
        spTvUsernick.setText("" + user.getNickname());
        webviewLoad(accessToken, topicId, spWbCircleWebview, spWbMsgWebview);
    }

    /**
     * Builds BASE_URL + GAME_GIFT + gameId + "?sdk=3"; for a game id of "1001" the path ends in
     * "1001?sdk=3". The title comes from the string resource "title_package".
     */
    public static void toGiftPack(final Activity context) {
        GameParams gameParams = MasterAPI.getInstance().getGameParams();
        String gameId = gameParams.getGameId();
        XCommUtil.startWebViewActivity(context, context.getString(XResourceUtil.getStringId(context, "title_package")),
                Constant.BASE_URL + Constant.GAME_GIFT + gameId + "?sdk=3", "spsdk", null);
    }

    /**
     * Needs a phone saved in preferences; without one it shows the bind-phone prompt. With a
     * phone, if camera permission is not yet granted it sets floatManager.isCodeLogin to true and
     * returns without opening the scanner; when permission is already granted it clears the flag
     * and starts CustomActivity.
     */
    public static void toScanCode(final FloatManager floatManager, final Activity context) {
        String phone = (String) XPreferenceUtil.getPreference(context, "phone", "");
        if (!TextUtils.isEmpty(phone)) {
            boolean isCheck = PermissionUtils.checkPermissionAndRequest(context, Manifest.permission.CAMERA, PermissionUtils.REQUEST_PERMISSION_CAMERA);
            if (!isCheck) {
                floatManager.isCodeLogin = true;
                return;
            }
            floatManager.isCodeLogin = false;
            Intent intent = new Intent();
            intent.setClass(context, CustomActivity.class);
            context.startActivity(intent);
        } else {
            showDialog(context);
        }
    }



    /**
     * Only clears the stored flag and hides the tip dot; it opens no screen.
     */
    public static void go2RedPack(final Activity context, final View vRedPacketTips) {
        // 改变数据保存信息
        XPreferenceUtil.savePreference(context, "is_new_red_packe", false);
        vRedPacketTips.setVisibility(View.GONE);
    }

    /**
     * Opens the user center as a dialog bound to the given activity.
     */
    public static void startUserCenter(View v, final Activity activity) {
        UserCenterDialog userCenterDialog = new UserCenterDialog(activity);
        userCenterDialog.show();
    }

    /**
     * Delegates to ButtonUtil using only the view id, so the decision depends on ButtonUtil's
     * record for that id.
     */
    public boolean isFastDoubleClick(View v) {
        return ButtonUtil.isFastDoubleClick(v.getId());
    }
    /**
     * QuestionClick sets this to true just before testing it; the shown code never resets it.
     */
    private boolean isQuestionClick = false;

    /**
     * Selects the circle mark, clears the other two, sets MasterAPI's isMsgCircle to false and
     * leaves only the circle web view visible.
     */
    private class CircleClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            spTvCircleMark.setSelected(true);
            spTvMsgMark.setSelected(false);
            spTvQuestionMark.setSelected(false);
            MasterAPI.getInstance().isMsgCircle = false;
            spWbCircleWebview.setVisibility(View.VISIBLE);
            spWbMsgWebview.setVisibility(View.GONE);
            spWbQuestionWebview.setVisibility(View.GONE);
        }
    }
    private class MsgClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            spTvCircleMark.setSelected(false);
            spTvMsgMark.setSelected(true);
            spTvQuestionMark.setSelected(false);
            // The message and question tabs both set isMsgCircle to true; only the circle tab sets
            // it to false.
            MasterAPI.getInstance().isMsgCircle = true;
            spWbCircleWebview.setVisibility(View.GONE);
            spWbMsgWebview.setVisibility(View.VISIBLE);
            spWbQuestionWebview.setVisibility(View.GONE);
        }
    }
    private class QuestionClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            spTvCircleMark.setSelected(false);
            spTvQuestionMark.setSelected(true);
            spTvMsgMark.setSelected(false);
            MasterAPI.getInstance().isMsgCircle = true;
            spWbCircleWebview.setVisibility(View.GONE);
            spWbMsgWebview.setVisibility(View.GONE);
            spWbQuestionWebview.setVisibility(View.VISIBLE);
            isQuestionClick = true;
            // The URL is read from config on every tap, so each choice of this tab loads the
            // questionnaire again when the checks pass.
            String boxQuestionUrl = MasterAPI.getInstance().getConfigInfo().getQuestionUrl();
            LogUtil.d(Constant.TAG, "boxQuestionUrl ==" + boxQuestionUrl);
            if (!TextUtils.isEmpty(boxQuestionUrl) && isQuestionClick) {
                // Without game data the question view is shown but nothing is loaded, and a toast
                // asks the player to enter a server first.
                if (MasterAPI.getInstance().getGameData() != null) {
                    spWbQuestionWebview.loadUrl(boxQuestionUrl);
                    // The client is attached after loadUrl. Returning true from
                    // shouldOverrideUrlLoading keeps this view from following navigations that
                    // start in the loaded page.
                    spWbQuestionWebview.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return true ;
                        }


                        // While this client is attached, each page start in the question view
                        // reports code 0 to the registered question listener, if there is one.
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            if(MainController.getInstance().getQuestionListener() != null) {
                                MainController.getInstance().getQuestionListener().onResult(0, "完成调查问卷");
                            }
                        }
                    });
                }else {
                    ToastUtils.toastLong(NavigationActivity.this, "请先选择游戏区服进入游戏后再完成调查问卷");
                }
            }else {
                ToastUtils.toastLong(NavigationActivity.this, "当前无可用问卷");
            }
        }
    }


    /**
     * Both URLs are the base + "&token=" + token + "&topic_id=" + topicId; with token "abc" and
     * topic "7" the home URL ends in "&token=abc&topic_id=7". The log lines leave the token out.
     */
    private void webviewLoad(final String accessToken, String topicId, WebView spWbCircleWebview, WebView spWbMsgWebview) {
        String boxHomeUrl = Constant.BASE_BOX_HOME_URL + "&token=" +
                accessToken + "&topic_id=" + topicId;
        LogUtil.d(Constant.TAG, "boxHomeUrl ==" + Constant.BASE_BOX_HOME_URL + "&topic_id=" + topicId);
        String boxMsgUrl = Constant.BASE_BOX_MSG_URL + "&token=" +
                accessToken + "&topic_id=" + topicId;
        LogUtil.d(Constant.TAG, "boxMsgUrl ==" + Constant.BASE_BOX_MSG_URL + "&topic_id=" + topicId);
        spWbCircleWebview.loadUrl(boxHomeUrl);
        spWbMsgWebview.loadUrl(boxMsgUrl);
    }

    /**
     * Bind-phone prompt for scan login: the "other" button opens BindMobileDialog and closes this
     * dialog, and the confirm button, labelled cancel, only closes it.
     */
    public static void showDialog(final Activity activity) {
        final MainDialog dialog = new MainDialog(activity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText(" ");
        dialog.setTipText("使用扫一扫登录需要先绑定手机号");
        dialog.setOtherText("绑定手机");
        dialog.setConfirmText("取消");
        dialog.setOnOtherListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMobileDialog bindMobileDialog = new BindMobileDialog(activity);
                bindMobileDialog.show();
                dialog.dismiss();
            }
        });
        dialog.setOnConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MainController handles the permission result first, and then the framework's default
        // handling runs.
        MainController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each known value of the "data" extra calls performClick on the matching tab row,
            // which runs the same listener as a tap; an unknown value does nothing.
            if (intent.getAction().equals(CLICK_ACTION)) {

                if (intent.getStringExtra("data").equals("msgClick")) {
                    spRlMsg.performClick();
                }
                if (intent.getStringExtra("data").equals("circleClick")) {
                    spRlCircle.performClick();

                }
                if (intent.getStringExtra("data").equals("questionClick")) {
                    spRlQuestion.performClick();
                }
            }
        }
    }

}
