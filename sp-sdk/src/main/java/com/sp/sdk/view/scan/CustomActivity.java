/*
 * Drives a full-screen camera scanner that turns a scanned code into a cross-device login
 * approval. CaptureHelper decodes frames and reports each result to the callback set in initUI.
 * That callback checks the code through MainModel.verifyQrcode with false, and on success posts
 * the scanned text to mHandler, whose handleMessage runs showDialog. Choosing the approve button
 * there calls verifyQrcode again on the same code with true and shows a toast on success. Each
 * Activity lifecycle call and touch event is forwarded to the helper, so initUI must build it
 * before any of them arrive.
 */
package com.sp.sdk.view.scan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

public class CustomActivity extends Activity {

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View ivTorch;

    private boolean isContinuousScan;

    private CaptureHelper mCaptureHelper;
    private ImageView mIvBack;
    private MainModel mainModel;
    private Activity mActivity;
    private Handler mHandler;

    /**
     * The what tag on messages sent to mHandler; handleMessage acts only on messages carrying this
     * value and ignores any other.
     */
    private final int QRCODE_LOGIN = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(XResourceUtil.getLayoutId(this, "sp_custom_dialog"));
        mainModel = new MainModel();
        mActivity = this;
        initUI();

        // Created in onCreate on the main thread, so handleMessage runs there and the dialog is
        // built on the UI thread even if the verify callback fires on another thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
               super.handleMessage(msg);
                if(msg.what == QRCODE_LOGIN){
                    // obj holds the raw scanned text put there by the capture callback, not the
                    // userdata string the verify callback received.
                    String code = (String) msg.obj;
                    showDialog(code);
                }
            }
        };
    }

    private void showDialog(String code){
        // The dialog is attached to MasterAPI's navigatorActivity rather than to this activity.
        MainDialog dialog = new MainDialog(MasterAPI.getInstance().navigatorActivity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("扫码授权登录");
        dialog.setTipText("是否允许其他设备登录您的账号");
        dialog.setOtherText("允许");
        dialog.setConfirmText("取消");
        // The "other" button is the approve action; the confirm button, set up below, only closes
        // the dialog.
        dialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same code as the first check, but the final argument is true here,
                // where the scan callback passes false.
                mainModel.verifyQrcode(MasterAPI.getInstance().getActivity(), code, new QrCodeLoginCallback() {
                    @Override
                    public void onResult(String s) {
                        ToastUtils.clientToastShort(mActivity , "授权成功");
                    }
                },true);

                // Dismisses right after starting the request, without waiting for its result.
                dialog.dismiss();
            }

        });

        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private void initUI() {
        surfaceView = (SurfaceView) findViewById(XResourceUtil.getId(this, "surfaceView"));
        viewfinderView = (ViewfinderView) findViewById(XResourceUtil.getId(this, "viewfinderView"));
        ivTorch = findViewById(XResourceUtil.getId(this, "ivFlash"));
        // Defaults to false when the launching intent has no such extra; it also decides below
        // whether each result is logged.
        isContinuousScan = getIntent().getBooleanExtra("key_continuous_scan", false);
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(this, "iv_back"));
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView, ivTorch);
        mCaptureHelper.setOnCaptureCallback(new OnCaptureCallback() {
            @Override
            public boolean onResultCallback(String result) {
                if (isContinuousScan) LogUtil.d("SPSDK", result);
                // Only the verify callback's onResult leads on to the approval dialog; if it is
                // never called, nothing is shown.
                mainModel.verifyQrcode(MasterAPI.getInstance().getActivity(), result, new QrCodeLoginCallback() {
                    @Override
                    public void onResult(String userdata) {
                        Message message = new Message();
                        message.what = QRCODE_LOGIN;
                        // Carries result, the scanned string, so the approval step resends exactly
                        // what was scanned.
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                },false);
                return false;
            }
        });

        // The helper's own onCreate runs before the chained scan settings are applied.
        mCaptureHelper.onCreate();
        mCaptureHelper.vibrate(true)
                .fullScreenScan(true)
                .supportVerticalCode(false)//支持扫垂直条码，建议有此需求时才使用。
                .supportLuminanceInvert(true)//是否支持识别反色码（白底黑码的反色码，又称黑白反色、逆反码），会有稍许识别率降低，但也不会增加很多耗时，除非有需要识别反色码的需求，否则不建议开启
                .continuousScan(isContinuousScan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void onClick(View view) {

    }
}
