/*
 * Runs a registration dialog that takes a username and password, masks words in the username
 * through a fixed replacement chain, and posts both to the server's /register path as an encrypted
 * payload. When the server returns a status of 0, it saves the account locally, stores a
 * screenshot of the dialog in shared storage (manual path only), and then returns to the login
 * dialog. The overridden loadLayout, findViewById, processLogic and setListener hooks inflate the
 * layout, bind views, fill in data and wire listeners. processLogic creates the Handler that
 * registerComplete and showToast post to, so register must not run before it. Every toast and the
 * final switch back to login travel through that Handler as messages.
 */
package com.sp.sdk.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPRegister extends BaseDialog {
    private Context mContext;
    private EditText mEtUserName, mEtPassword;
    private TextView mBtnRegister, mTxtBackLogin,mBtnQuickRegister;
    private CheckBox mCbxJQProtocol, mSpCbPrivacy;
    /**
     * A value of 1 selects the automatic path: processLogic prefills both fields and calls
     * register itself, and registerComplete stores a masked password and takes no screenshot. Any
     * other value is the manual path.
     */
    private int mIntoType = 0;
    private CSSTextView mAgreement;
    private Handler mHandler;
    private Account mLastRegisterAccount ;
    private CustomEventCallback mCustomEventCallback;
    private ImageView mBack;
    /**
     * Message code that makes the Handler call backLogin.
     */
    private final int success = 1;
    /**
     * Message code whose obj must be a String; the Handler shows it as a long toast. showToast
     * uses this code for both the success and failure texts of the screenshot.
     */
    private final int error = 404;
    /**
     * Only the first constructor sets this, so a dialog built with a callback never prefills its
     * fields.
     */
    private boolean autoGenerateAcc;//是否一键生成
    /**
     * True while the password is shown in plain text. It starts true to match the visible
     * transformation and the checked box set in processLogic, and the check_box branch of onClick
     * flips it.
     */
    private boolean isChecked = true;
    private CheckBox check_box;

    public SPRegister(Context context, int showtype) {
        super(context, 1.0f);
        mIntoType = showtype;
        // A showtype of 1 turns on both the prefill in processLogic and the automatic register
        // call.
        autoGenerateAcc = showtype == 1;//一键生成
        mContext = context;
        // 禁止自动填充
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = getWindow();

            View window_content_View = window.getDecorView();
            // Excluding the decor view and all its descendants keeps the system autofill service
            // from offering saved credentials in these fields. The call only exists from API 26
            // on, hence the version check.
            window_content_View.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * mIntoType stays 0 here, so the dialog opens empty and waits for a tap; the callback is told
     * the result later by backLogin.
     */
    public SPRegister(Context context, CustomEventCallback customEventCallback) {
        super(context, 1.0f);
        mContext = context;
        mCustomEventCallback = customEventCallback;
    }

    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_register"));
    }

    @Override
    protected void findViewById() {
        mEtUserName = findViewById(XResourceUtil.getId(mContext, "et_register_username"));
        mEtPassword = findViewById(XResourceUtil.getId(mContext, "et_register_password"));
        mBtnRegister = findViewById(XResourceUtil.getId(mContext,"btn_register_register"));
        mBtnQuickRegister = findViewById(XResourceUtil.getId(mContext,"sp_btn_quick_register"));
        mTxtBackLogin = findViewById(XResourceUtil.getId(mContext, "txt_login_phone"));
        mBack = findViewById(XResourceUtil.getId(mContext, "txt_register_back_login"));
        mAgreement = findViewById(XResourceUtil.getId(mContext, "txt_user_agreement"));
        // A transparent highlight stops a tapped span from flashing a colored background.
        mAgreement.setHighlightColor(Color.parseColor("#00000000"));
        // 禁用文本选择菜单和长按
        mEtUserName.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        mEtPassword.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        mEtUserName.setLongClickable(false);
        mEtPassword.setLongClickable(false);
        final String agreementtip = "用户协议";
        final String privacytip = "隐私协议";
        // Colors the 用户协议 part of the text and makes it clickable. The URL comes from the server
        // config, falling back to BASE_URL plus CUSTOMER_AGREEMENT when that is empty.
        mAgreement.setTextArrColor(agreementtip, Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(final String text) {
                //处理用户协议点击
              String userurl = MasterAPI.getInstance().getConfigInfo().getUserProtocolUrl();
              if(TextUtils.isEmpty(userurl)) userurl = Constant.BASE_URL + Constant.CUSTOMER_AGREEMENT;
              XCommUtil.startWebViewActivity(mContext,"", userurl, "spsdk",false,null,false);
            }
        });

        // Same handling for the privacy text; when the config has no privacy URL, it falls back to
        // the same CUSTOMER_AGREEMENT path as the user agreement.
        mAgreement.setTextArrColor(privacytip, Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(final String text) {
                //处理隐私协议点击
               String prourl = MasterAPI.getInstance().getConfigInfo().getPrivacyProtocolUrl();
               if(TextUtils.isEmpty(prourl)) prourl = Constant.BASE_URL + Constant.CUSTOMER_AGREEMENT;
               XCommUtil.startWebViewActivity(mContext,"", prourl, "spsdk",false,null,false);
            }
        });

        // check_box toggles whether the password is visible; mSpCbPrivacy is the consent box that
        // gates both register buttons.
        check_box = findViewById(XResourceUtil.getId(mContext,"check_box"));
        mSpCbPrivacy = findViewById(XResourceUtil.getId(mContext,"sp_cb_privacy"));
    }

    /**
     * Returns true when every character is an ASCII digit. Because * allows zero repeats, ""
     * returns true, "123" returns true and "12a" returns false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    protected void processLogic() {
        // The lock and the null check keep a single Handler even if processLogic runs more than
        // once.
        synchronized (this) {
            if (mHandler == null) {
                // The no-argument Handler binds to the looper of the thread running processLogic,
                // so handleMessage, and therefore backLogin and every toast, runs on that thread.
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        try {
                            switch (msg.what) {
                                case success:
                                    LogUtil.d(Constant.TAG,"registerComplete: 回调注册成功通知");
                                    backLogin(false);
                                    break;
                                case error:
                                    // Only String payloads are shown. A null obj makes getClass
                                    // throw, and the surrounding catch logs that.
                                    if(msg.obj instanceof String ){
                                        ToastUtils.clientToastLong(mContext, (String)msg.obj);
                                    }else{
                                        LogUtil.d(Constant.TAG,"不支持的消息类型：" + msg.obj.getClass().getName());
                                    }
                                    break;
                            }
                        } catch(Exception e) {
                            LogUtil.e(Constant.TAG, "处理消息异常："+e);
                        }
                    }
                };
            }
        }

        if(autoGenerateAcc) {
            String imei = XDeviceManager.getInstance().getImei(mContext);
            // With no IMEI, a random name and password are made; otherwise the IMEI itself becomes
            // the username.
            if (TextUtils.isEmpty(imei)) {
                // 生成最多9位的用户名
                int userName = (int) (Math.random() * 1000000000);
                mEtUserName.setText(userName + "");

                // 生成6位的密码
                int password = new SecureRandom().nextInt(900000) + 100000;
                mEtPassword.setText(password + "");
            } else {
                mEtUserName.setText(imei);
                // The two ints are added before the + "" turns the sum into text, so this is the
                // same six-digit range as above.
                mEtPassword.setText(new SecureRandom().nextInt(900000) + 100000 + "");
            }
        }
        // The password starts visible, so any screenshot taken after registering shows it.
        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        check_box.setChecked(true);
        // register is called directly rather than through the button, so the mSpCbPrivacy check in
        // onClick does not apply on this path. It runs after the Handler exists, which
        // registerComplete needs.
        if (mIntoType == 1) {
            register();
        }
    }

    @Override
    protected void setListener() {
        // The dialog is the single click listener for all five views; onClick tells them apart by
        // resource id.
        mBtnRegister.setOnClickListener(this);
        mTxtBackLogin.setOnClickListener(this);
        check_box.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mBtnQuickRegister.setOnClickListener(this);
        // 补全键盘上的完成功能
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Matches send, done, or an Enter key-down; the matching key-up fails the
                // ACTION_DOWN test, so one press does not fire twice.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (event.getAction() == KeyEvent.ACTION_DOWN))) {

                    // 当按了写完了触发的动作: the register button's, so the privacy box is checked first
                    mBtnRegister.performClick();

                }
                // Returning false leaves the event unconsumed, so the input method still applies
                // its own default handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up on every click. The first two checks are standalone ifs,
        // independent of the if/else-if chain that follows.
        if(v.getId() == XResourceUtil.getId(mContext,"btn_register_register")){
            if(mSpCbPrivacy.isChecked()) {
                register();
            }else{
                ToastUtils.toastShort(mContext, "请先同意用户协议和隐私协议。");
            }
        }
        if(v.getId() == XResourceUtil.getId(mContext,"btn_custom")){
            // Clears both fields for the btn_custom id.
            mEtPassword.setText("");
            mEtUserName.setText("");
        }
        if(v.getId() == XResourceUtil.getId(mContext,"sp_btn_quick_register")){
            // Quick registration is allowed only when no last-login account is stored. It clicks
            // the login dialog's quick-login button, then backLogin shows that dialog and closes
            // this one.
            if(CommonUtil.getLastLoginAccount() == null){
                if(mSpCbPrivacy.isChecked()) {
                    MasterAPI.getInstance().getLoginDialog().mBtnQuickLogin.performClick();
                    backLogin(false);
                }else{
                    ToastUtils.toastShort(mContext, "请先同意用户协议和隐私协议。");
                }
            }else{
                ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext,"sp_you_have_account"));
            }

        } else if(v.getId() == XResourceUtil.getId(mContext,"txt_login_phone")){

        }else if(v.getId() == XResourceUtil.getId(mContext,"txt_register_back_login")){

            backLogin(false);

        }  else if(v.getId() == XResourceUtil.getId(mContext,"check_box")){
            // When the password is hidden, a tap shows it again at once. When it is visible, the
            // user is asked first, because a masked password makes the saved screenshot useless.
            if(!isChecked){
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isChecked = true;
            }else{
                if(isChecked){
                    // A CheckBox toggles its state before the click listener runs, so by the time
                    // this dialog opens the box already reads unchecked.
                    MainDialog dialog = new MainDialog(mContext);
                    dialog.setCancelIsGone(true);
                    dialog.setConfirmText("确定");
                    dialog.setCancelText("取消");
                    dialog.setOtherText("取消");
                    dialog.setTipText("隐藏密码将会无法保存您的账户信息到图片中,是否继续?");
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Cancel restores the check, keeping the box in step with isChecked,
                            // which is still true.
                            check_box.setChecked(true);
                        }
                    });
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Confirm masks the password and records that state; the box stays
                            // unchecked.
                            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            isChecked = false;
                        }
                    });
                    dialog.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The other button behaves like cancel and re-checks the box.
                            check_box.setChecked(true);
                        }
                    });
                    dialog.show();
                }
            }

        }
    }

    private void backLogin(boolean isAlreadyFinishWithAnim) {
        // Off the main thread, nothing happens at all: no login dialog, no callback and no
        // dismiss.
        if (!isOnUiThread()) {
            LogUtil.e(Constant.TAG, "Not on UI thread, cannot proceed.");
            return; // 如果不在主线程上，直接返回。
        }

        MasterAPI masterAPI = MasterAPI.getInstance(); // 獲取 MasterAPI 實例
        if (masterAPI == null) {
            LogUtil.e(Constant.TAG, "MasterAPI instance is null."); // 錯誤處理
            return; // 如果 MasterAPI 實例為空，直接返回。
        }

        SPLogin loginDialog = masterAPI.getLoginDialog();
        if (loginDialog != null) {
            // The show is posted through the top activity's runOnUiThread instead of being called
            // inline.
            ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginDialog.show();
                    LogUtil.i(Constant.TAG, "显示登录对话框");
                }
            });
        } else {
            LogUtil.e(Constant.TAG, "登录对话框为空");
        }

        // Code 1000 reaches the callback on every call that gets past the checks above, which
        // includes the back button and back arrow as well as a completed registration.
        if (mCustomEventCallback != null) {
            mCustomEventCallback.onResult(1000,"注册成功");
        }
        try {
            // A failing dismiss is logged instead of propagating to the caller.
            dismiss();
        } catch (Exception e) {
            LogUtil.e(Constant.TAG, "Error while dismissing current dialog.");
        }
    }

    private boolean isOnUiThread() {
        // Compares the current thread with the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    //执行注册
    private void register() {
        // 发送注册请求信息
        String username = mEtUserName.getText().toString().trim();
        // 敏感词汇过滤
        String result = username.replace("fuck","****")
                .replace("AIDS","****")
                .replace("aids","****")
                .replace("Aids","****")
                .replace("DICK","****")
                .replace("dick","****")
                .replace("Dick","****")
                .replace("penis","****")
                .replace("sex","***")
                .replace("SM","**")
                .replace("urban","*****")
                .replace("cao","***")
                .replace("TMD","***")
                .replace("urban-rivals","****")
                .replace("rivals","****")
                .replace("UR","**")
                .replace("ur","**")
                .replace("bt","**")
                .replace("butthead","****")
                .replace("butthole","****")
                .replace("cctv","****")
                .replace("CCTV","****")
                .replace("@sshole","****")
                .replace("a$$hole","****")
                .replace("a$shole","****")
                .replace("Admin","****")
                .replace("as$hole","****")
                .replace("ASS","**")
                .replace("asshole","****")
                .replace("bastard","****")
                .replace("bbscity","****")
                .replace("beijingspring","****")
                .replace("bignews","****")
                .replace("bitch","****")
                .replace("Bitch","****")
                .replace("bjzc","****")
                .replace("boxun","****")
                .replace("chengmingmag","****")
                .replace("chinesenewsweek","****")
                .replace("cunt","****")
                .replace("dajiyuan","****")
                .replace("damm","****")
                .replace("damn","****")
                .replace("dick","****")
                .replace("Dick","****")
                .replace("DICK","****")
                .replace("epochtimes","****")
                .replace("F.L.G","***")
                .replace("falun","****")
                .replace("fawanghuihui","****")
                .replace("fgmtv","****")
                .replace("flg","***")
                .replace("FLG","***")
                .replace("fofg","****")
                .replace("fosaon","****")
                .replace("fu(","***")
                .replace("fuc","***")
                .replace("Fuck","****")
                .replace("FUCK","****")
                .replace("FUCKYOU","****")
                .replace("fuckyou","****")
                .replace("fuk","***")
                .replace(",fv(","**")
                .replace("fvc","***")
                .replace("gamemaster","****")
                .replace("GAMEMASTER","****")
                .replace("gameMASTER","****")
                .replace("GAMEmaster","****")
                .replace("ＧＡＭＥ　ｍａｓｔｅｒ","****")
                .replace("ｇａｍｅ　ＭＡＳＴＥＲ","****")
                .replace("ＧＡＭＥ　ＭＡＳＴＥＲ","****")
                .replace("ｇａｍｅ　ｍａｓｔｅｒ","****")
                .replace("GameMaste","****")
                .replace("GameMaster","****")
                .replace("GAMEMASTER","****")
                .replace("gc365","****")
                .replace("globalrescue","****")
                .replace("Gm","**")
                .replace("gM","**")
                .replace("gm","**")
                .replace("minghui","****")
                .replace("mingpaonews","****")
                .replace("minhui","****")
                .replace("NMD","**")
                .replace("NND","***")
                .replace("nnd","***")
                .replace("on9","***")
                .replace("ON9","***")
                .replace("orgasmus","****")
                .replace("T.M.D","****")
                .replace("JB","**")
                .replace("jb","**")
                .replace("peacehall","****")
                .replace("penis","****")
                .replace("phuc","****")
                .replace("piss","****")
                .replace("PUSSY","****")
                .replace("pussy","****")
                .replace("renminbao","****")
                .replace("ri","**")
                .replace("SB","**")
                .replace("sb","**")
                .replace("screw","****")
                .replace("secretchina","****")
                .replace("sega","****")
                .replace("sex","****")
                .replace("sf","****")
                .replace("sh!t","****")
                .replace("shengda","****")
                .replace("SHIT","****")
                .replace("shit","****")
                .replace("shyt","****")
                .replace("SM","**")
                .replace("snatch","****")
                .replace("soundofhope","****")
                .replace("SUCK","****")
                .replace("suck","****")
                .replace("Suck","****")
                .replace("TMD","****")
                .replace("tmd","***")
                .replace("TNND","****")
                .replace("tnnd","****")
                .replace("WG","**")
                .replace("wg","**")
                .replace("WG","**")
                .replace("Wg","**")
                .replace("wG","**")
                .replace("wg","**")
                .replace("xinguangming","****")
                .replace("xinsheng","****")
                .replace("yuanming","****")
                .replace("zhengjian","****")
                .replace("zhengqing","****")
                .replace("zhengwunet","****")
                .replace("zhongguohun","****")
                .replace("j8","**")
                .replace("NPC","***");
        System.out.println(result);
        // The filtered name is written back into the field, so the user sees what is actually sent
        // and saved.
        mEtUserName.setText(result);

        String password = mEtPassword.getText().toString().trim();
        // checkFormat judges the filtered name and the password; when it returns false, no request
        // is made.
        boolean isValid = CommonUtil.checkFormat(mContext,result,password);
        if(isValid){
            /** 设置HTTP请求所需要的具体参数 */
            ParamsGenerate xParamsGenerate = new ParamsGenerate(mContext);
            xParamsGenerate.put("username", result);
            xParamsGenerate.put("password", password);

            // Builds the request body for the /register path from the two fields, then sends it as
            // the single form field "data".
            String registerParams = xParamsGenerate.getHttpParams("/register", 1);
            OkHttpParams params = new OkHttpParams();
            params.put("data", registerParams);
            String url =  xParamsGenerate.getPrefixURL(Constant.BASE_URL);
            String loadingTip = mContext.getString(XResourceUtil.getStringId(mContext,"register"));
            // The loading text is passed to the callback's constructor; the response arrives in
            // onSuccess or onFailure.
            OkHttp.getInstance(mContext).post(url, params, new OKHttpCallback(loadingTip) {
                @Override
                public void onSuccess(String resultStr, Object data) {
                    try {
                        // The response is a JSON array: element 0 is the ciphertext and element 1
                        // the IV. Both are decrypted with the key from ParamsGenerate into a JSON
                        // object carrying status and msg.
                        JSONArray jsonArray = new JSONArray(resultStr);
                        final int len = jsonArray.length();
                        String resultDecrypt = jsonArray.optString(0);
                        String resultIv = jsonArray.optString(1);
                        String decrypt = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), resultIv, resultDecrypt);

                        JSONObject jsonObject = new JSONObject(decrypt);
                        String msg = jsonObject.optString("msg");
                        final int status = jsonObject.optInt("status");
                        // A status of 0 means success: the account is stored and the againRegister
                        // preference is set to true. Any other status shows the server's msg.
                        if (status == 0) { // 注册成功
                            registerComplete(null, result, password);
                            XPreferenceUtil.savePreference(SPRegister.this.mContext, "againRegister",true);
                        } else { // 注册失败
                            ToastUtils.toastLong(SPRegister.this.mContext, msg);
                        }
                        // The decrypted body is reported for both outcomes. It is skipped only
                        // when parsing or decryption throws, and that exception is just printed.
                        MasterAPI.getInstance().eventUpRegister(decrypt,result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // A network failure is printed only; the dialog stays open with no message.
                    e.printStackTrace();
                }
            });
        }
    }

    private void registerComplete(LoginResult data, String username, String password) {
        if (mIntoType == 1) {
            // On the automatic path a placeholder password is stored and no screenshot is taken.
            // On the manual path the typed password is stored and the dialog is captured.
            CommonUtil.saveLoginAccount(mContext, username, "*******" , "csregister");
        } else {
            CommonUtil.saveLoginAccount(mContext, username, password, "csregister");
            // 保存账号图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                addPictureToAlbum(username);
            } else {
                saveAccountPic(username);
            }
        }

        // Reloads the account just stored, marks its type "1" and saves it again under the
        // "cslogin" tag.
        mLastRegisterAccount = CommonUtil.getLoginAccount(username);
        if(mLastRegisterAccount != null){
            mLastRegisterAccount.setType("1");
            CommonUtil.saveLoginAccount(mLastRegisterAccount, "cslogin");
        }
        LogUtil.d(Constant.TAG,"registerComplete: 开始回调注册成功通知");
        // Screenshot toasts are queued before this message and the Handler handles messages in
        // order, so they appear first. The capture itself finishes before backLogin dismisses the
        // dialog.
        mHandler.sendEmptyMessage(success);
    }

    @Override
    public void onBackPressed() {
        // backLogin reopens login and dismisses this dialog before the default back handling runs.
        backLogin(false);
        super.onBackPressed();
    }

    /**
     * Every method declines: returning false from onCreateActionMode aborts the action mode, so no
     * text-selection toolbar appears.
     */
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {}

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    }

    private void saveAccountPic(String username) {
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(
                    Context.WINDOW_SERVICE);
            // The bitmap is sized to the screen, and the register_root view is drawn onto it.
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // 时间格式
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            // 文件输出路径地址
            String imgFile = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/sp_" + username + "_"
                    + formatter.format(curDate) + ".png";
            // 获取注册界面根布局
            View rootView = findViewById(XResourceUtil.getId(mContext, "register_root"));
            // 创建一个 和 屏幕 一样大小的Bitmap
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rootView.draw(canvas);
            File file = new File(imgFile);
            FileOutputStream outputStream;
            // A missing path or write permission surfaces here; the user gets the SD-card toast
            // and no compression is attempted.
            try {
                outputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
                return;
            }
            // PNG is lossless, so the quality value of 100 has no effect; compress returns false
            // when encoding fails.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            if (saved) {
                showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
            } else {
                showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, including a null root view, shows the same SD-card toast.
            showToast("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
        }
    }
    private String sanitizeUsername(String original) {
        // Replaces every "/" so the username cannot add path segments to the display name; for
        // example, "a/b" becomes "a_b".
        return original.replace("/", "_");  // 替换所有的 "/" 字符
    }

    private void saveBitmapToUri(Bitmap bitmap, Uri uri) throws IOException {
        // Try-with-resources closes the stream even when compress fails. Turning a false result
        // into an IOException lets addPictureToAlbum's cleanup run.
        try (OutputStream outputStream = mContext.getContentResolver().openOutputStream(uri)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 75, outputStream)) {
                throw new IOException("Failed to compress bitmap.");
            }
            outputStream.flush();
        }
    }

    private void addPictureToAlbum(String username) {
        Uri savedImageUri = null;
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());

            ContentValues values = new ContentValues();
            // The display name carries no extension; the MIME type below tells MediaStore that the
            // image is a PNG.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "/sp_" + sanitizeUsername(username) + "_" + formatter.format(curDate));
            values.put(MediaStore.Images.Media.DESCRIPTION, "账号");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

            // A row is inserted first to get a writable URI; a null result is raised as an
            // exception so the catch handles it.
            savedImageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (savedImageUri == null) {
                throw new IllegalStateException("Failed to insert new image into MediaStore.");
            }

            View rootView = findViewById(XResourceUtil.getId(mContext, "register_root"));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rootView.draw(canvas);

            saveBitmapToUri(bitmap, savedImageUri);
            showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");

        } catch (Exception e) {
            e.printStackTrace();
            if (savedImageUri != null) {
                // Deletes the row inserted above, so a failed capture or write leaves no empty
                // image in the gallery.
                mContext.getContentResolver().delete(savedImageUri, null, null);
            }
            showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
        }
    }


    private void showToast(String s) {
        // Wraps the text as an error message so the Handler shows it on its own thread; this is
        // what lets the network callback request toasts. mHandler must already exist, so
        // processLogic must have run.
        Message message = new Message();
        message.obj = s;
        message.what = error;
        mHandler.sendMessage(message);
    }
}
