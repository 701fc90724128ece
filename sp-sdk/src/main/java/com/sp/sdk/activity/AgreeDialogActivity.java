/*
 * Launch activity that shows the consent screen for the user agreement, privacy agreement and
 * children's privacy policy before the game starts. onCreate first fetches server configuration:
 * production through requestBaseUrl, test through a locally decrypted test URL and requestConfig.
 * Only on success does initConfigResult initialise MasterAPI and then either start the game or
 * reveal the consent box. Agreeing, or an earlier saved agreement, leads to startGame, which
 * records consent and launches the class named by GAME_ACTIVITY. Refusing asks for confirmation
 * and then ends the process.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sp.sdk.aotutest.manager.ADTestManager;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.InitConfigCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.CSSTextView;

/**
 * 《用户协议》
 * 《隐私协议》 的弹窗
 */
public class AgreeDialogActivity extends Activity implements View.OnClickListener{
    private Button btnAgree,btnRefuse;
    private Activity mActivity;
    private CSSTextView spTvPrivacyContent;
    /**
     * Consent saved by an earlier startGame call. It is read once in onCreate so that a returning
     * user skips the consent box.
     */
    private boolean isAgreeLoginScheme;
    private LinearLayout spLlPrivacyBox;
    /**
     * Set true when config arrives or the user agrees, and set false when the production config
     * request fails.
     */
    private boolean isInitConfig = false;
    private ConfigParams mConfigParams;
    /**
     * The shared MasterAPI singleton. Its mMainModel performs the config requests, and its
     * isInitConfig and isOpenStartUpScheme flags are set or read once they finish.
     */
    private MasterAPI instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the task root but was started by a launcher MAIN intent, the
        // task already exists, so it finishes instead of stacking a second consent screen on top.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                Log.i(Constant.TAG, "onCreate enter isTaskRoot ignore recreating activity");
                return;
            } else {
                Log.e(Constant.TAG, "onCreate  enter isTaskRoot,but don't ignore recreating activity");
            }
        }else{
            Log.e(Constant.TAG, "onCreate normal");
        }
        // 加载布局
        setContentView(XResourceUtil.getLayoutId(this,"sp_agreement_activity"));
        //是否已同意协议
        isAgreeLoginScheme = XPreferenceUtil.getPreference(this, Constant.IS_AGREE_LOGIN_SCHEME,false);
        // Read before the config request starts, so that initConfigResult can choose between
        // starting the game at once and showing the box.
        instance = MasterAPI.getInstance();

        mActivity=this;
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        // A nonzero ENVIRONMENT selects the production path. A value of 0 selects the test path,
        // which sets BASE_URL and the encryption key locally before requesting config.
        if(mConfigParams.getInt("ENVIRONMENT")!=0 ){
            //正式环境
            instance.mMainModel.requestBaseUrl(AgreeDialogActivity.this, new InitConfigCallback() {
                @Override
                public void onResult(int code, String data) {
                    instance.isInitConfig = true;
                    initConfigResult();
                }
                @Override
                public void onFailure(int code, String data) {
                    // initConfigResult is skipped here, so MasterAPI.init does not run and this
                    // activity starts no game on its own.
                    AgreeDialogActivity.this.isInitConfig = false;
                }
            });
        }else {
            /**测试环境**/
            Log.e("SPSDK","==============注意当前为测试环境，仅用于测试使用===========");
            // The configured test URL is decrypted with the dec_domain_key string resource. A
            // slash is appended so that endpoint paths can be concatenated straight onto
            // Constant.BASE_URL.
            String sdkTestUrl = mConfigParams.getString("SDK_TEST_URL");
            String decDomainKey = mActivity.getResources().getString(XResourceUtil.getStringId(mActivity,"dec_domain_key"));
            Constant.BASE_URL = InitSdkUrl.decrypt(sdkTestUrl, decDomainKey) + "/";
            ToastUtils.toastLong(mActivity,"注意当前为测试包，域名:"+Constant.BASE_URL);
            // Replaces the global ParamsGenerate key with the test client id resource for every
            // later request.
            ParamsGenerate.ENCRYPT_KEY = mActivity.getResources().getString(XResourceUtil.getStringId(mActivity,"pupu_test_client_id"));
            instance.mMainModel.requestConfig(true, AgreeDialogActivity.this, new InitConfigCallback() {
                @Override
                public void onResult(int code, String data) {
                    instance.isInitConfig = true;
                    initConfigResult();
                }

                @Override
                public void onFailure(int code, String data) {

                }
            });
        }
        // initConfigResult uses spLlPrivacyBox, so the config callback must arrive after these two
        // calls have bound the views and listeners.
        findViewById();
        setListener();
    }

    /**
     * Runs after a successful config request: it initialises MasterAPI with the current requested
     * orientation, starts the auto test cases, then decides what to show. A saved consent starts
     * the game at once. Otherwise the game also starts when isOpenStartUpScheme is anything but 1,
     * and only the value 1 shows the box and waits for a button. For example, on first launch a
     * value of 1 shows the box, while 0 goes to startGame, which also saves consent as true.
     */
    private void initConfigResult() {
        isInitConfig = true;
        instance.init(mActivity,mActivity.getRequestedOrientation() ,true);
        ADTestManager.getInstance().startAutoTestCase(this);
        if (isAgreeLoginScheme) {
            startGame();
        }else {
            if (instance.isOpenStartUpScheme != 1) {
                startGame();
            } else {
                spLlPrivacyBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the text and the box, fills the consent text, and turns each of the three bracketed
     * titles into a red clickable span that opens its URL in the SDK web view.
     */
    protected void findViewById() {
        spTvPrivacyContent = (CSSTextView) findViewById(XResourceUtil.getId(this,"sp_tv_privacy_content"));
        spLlPrivacyBox = (LinearLayout) findViewById(XResourceUtil.getId(this,"sp_ll_privacy_box"));
        spTvPrivacyContent.setText("\n"+"我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，请您在使用前，务必阅读《用户协议》以及《隐私协议》，以充分、完全了解我们对您的个人信息的处理规则。\n"+
                "若您是14周岁以下的未成年人，您需要和您的监护人（父母或其他监护人）共同仔细阅读《儿童隐私政策》，并在征得监护人同意后，使用我们的产品、服务或向我们提供信息。\n"+
                "如果您同意上述协议，请点击“同意”，开始游戏。\n"+"点击“拒绝”将直接退出游戏。");
        // A transparent highlight means tapping a span leaves no coloured background behind.
        spTvPrivacyContent.setHighlightColor(Color.parseColor("#00000000"));

        spTvPrivacyContent.setTextArrColor("《用户协议》",Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String message) {
                // Prefers the URL from the server config. An empty or null value falls back to
                // BASE_URL plus CUSTOMER_AGREEMENT, the same fallback all three spans use.
                String userProtocolUrl = MasterAPI.getInstance().getConfigInfo().getUserProtocolUrl();
                if(TextUtils.isEmpty(userProtocolUrl)){//如果为空，加载默认地址
                    userProtocolUrl = Constant.BASE_URL+Constant.CUSTOMER_AGREEMENT;
                }
                XCommUtil.startWebViewActivity(AgreeDialogActivity.this,"",userProtocolUrl,"spsdk",false,null,false);
            }
        });

        spTvPrivacyContent.setTextArrColor("《隐私协议》",Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String message) {
                String privacyProtocolUrl = MasterAPI.getInstance().getConfigInfo().getPrivacyProtocolUrl();
                if(TextUtils.isEmpty(privacyProtocolUrl)){//如果为空，加载默认地址
                    privacyProtocolUrl = Constant.BASE_URL+Constant.CUSTOMER_AGREEMENT;
                }
                XCommUtil.startWebViewActivity(AgreeDialogActivity.this,"",privacyProtocolUrl,"spsdk",false,null,false);
            }
        });

        spTvPrivacyContent.setTextArrColor("《儿童隐私政策》",Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String message) {
                String childrenPrivacyProtocolUrl = MasterAPI.getInstance().getConfigInfo().getChildrenPrivacyProtocolUrl();
                if(TextUtils.isEmpty(childrenPrivacyProtocolUrl)){//如果为空，加载默认地址
                    childrenPrivacyProtocolUrl = Constant.BASE_URL+Constant.CUSTOMER_AGREEMENT;
                }
                XCommUtil.startWebViewActivity(AgreeDialogActivity.this,"",childrenPrivacyProtocolUrl,"spsdk",false,null,false);
            }
        });
        // The buttons must be bound here before setListener attaches click handlers to them.
        btnAgree = (Button) findViewById(XResourceUtil.getId(this,"btn_agree"));
        btnRefuse = (Button) findViewById(XResourceUtil.getId(this,"btn_refuse"));
    }


    /**
     * Both animations are set to zero, so closing this screen and switching to the game shows no
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    protected void setListener() {
        btnRefuse.setOnClickListener(this);
        btnAgree.setOnClickListener(this);

    }


    /**
     * Agree starts the game whether or not the config request has returned. Refuse opens a
     * non-cancelable dialog: the negative button labelled 确定 ends the process with System.exit(0),
     * and the positive button labelled 取消 only dismisses.
     */
    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so each check compares the clicked view's id
        // against the looked-up resource id.
        if (v.getId() == XResourceUtil.getId(this,"btn_agree")) {
            isInitConfig = true;
            startGame();
        }
        if (v.getId() == XResourceUtil.getId(this,"btn_refuse")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.content("确定取消《用户协议》和《隐私协议》的授权吗，取消授权您将无法继续进行游戏，\n请确认是否取消授权并退出游戏。")
                    .cancelable(false)
                    .title("温馨提示")
                    .negativeText("确定")
                    .positiveText("取消")
                    .onNegative(new AlertDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                            System.exit(0);
                        }

                    })
                    .onPositive(new AlertDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

    }

    /**
     * Saves consent first, so the next launch goes straight through initConfigResult to the game.
     * The target class comes from GAME_ACTIVITY in the game_config.properties asset, and the
     * incoming startType extra (default 0) is passed on. If loading or starting the class throws,
     * the exception is printed and this activity stays open.
     */
    private void startGame() {
        XPreferenceUtil.savePreference(this, Constant.IS_AGREE_LOGIN_SCHEME, true);
        String gameActivityName = XCommUtil.getAssetPropConfig(this, "game_config.properties").get("GAME_ACTIVITY");
        Log.i("activity=", gameActivityName);
        try{
            //实例化该类所对应的类
            Class <?> mainClass = Class.forName(gameActivityName);
            Intent intent=new Intent(this, mainClass);
            int startType = getIntent().getIntExtra("startType",0);
            intent.putExtra("startType",startType);
            startActivity(intent);
            // Finishing after the launch keeps this screen off the back stack behind the game.
            finish();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
