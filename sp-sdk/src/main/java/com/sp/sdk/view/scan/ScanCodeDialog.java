/*
 * Shows the same camera scanner inside a full-screen dialog instead of an activity, with vertical
 * barcodes enabled. Each decoded result goes straight to MainModel.verifyQrcode with false, and a
 * success only raises a toast, with no approval step. The views and the CaptureHelper are built in
 * the findViewById override, so that must run before onStart, which resumes the helper. onStop
 * then destroys it.
 */
package com.sp.sdk.view.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

public class ScanCodeDialog extends BaseDialog {
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View ivTorch;
    private long mLastTime =0;

    private boolean isContinuousScan;

    private CaptureHelper mCaptureHelper;
    private ImageView mIvBack;

    /**
     * Resource ids are looked up against this activity, and the helper is bound to it rather than
     * to the dialog.
     */
    protected Activity mContext;

    private MainModel mainModel;

    public ScanCodeDialog(Activity activity) {
        super(activity,true);
        mContext = activity;
        mainModel = new MainModel();
    }

    /**
     * 在onCreate里面增加全屏设置
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the flag applies to the window the base class has already
        // set up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 加载根布局
     */
    @Override
    protected void loadLayout() {
        setContentView("sp_custom_dialog");
        setCancelable(true);
        // The back key can still close the dialog, but a tap outside it cannot.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void findViewById() {

        surfaceView = (SurfaceView) findViewById(XResourceUtil.getId(mContext, "surfaceView"));
        viewfinderView = (ViewfinderView) findViewById(XResourceUtil.getId(mContext, "viewfinderView"));
        ivTorch = findViewById(XResourceUtil.getId(mContext, "ivFlash"));
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(mContext, "iv_back"));

        mCaptureHelper = new CaptureHelper(mContext, surfaceView, viewfinderView, ivTorch);
        mCaptureHelper.setOnCaptureCallback(new OnCaptureCallback() {
            @Override
            public boolean onResultCallback(String result) {
                mainModel.verifyQrcode(mContext, result, new QrCodeLoginCallback() {
                    @Override
                    public void onResult(String userdata) {
                        ToastUtils.clientToastShort(mContext, "扫码成功");
                    }
                },false);
                return false;
            }
        });

        mCaptureHelper.onCreate();
        mCaptureHelper.vibrate(true)
                .fullScreenScan(true)
                .supportVerticalCode(true)//支持扫垂直条码，建议有此需求时才使用。
                .supportLuminanceInvert(true)//是否支持识别反色码（白底黑码的反色码，又称黑白反色、逆反码），会有稍许识别率降低，但也不会增加很多耗时，除非有需要识别反色码的需求，否则不建议开启
                .continuousScan(isContinuousScan);
    }

    /**
     * 设置监听
     */
    @Override
    protected void setListener() {
        // The dialog itself is the listener; onClick below tells the back button apart by its id.
        mIvBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name at runtime, so it matches whatever id the layout gave
        // iv_back.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper starts with the dialog's start rather than with an activity resume.
        mCaptureHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping tears the helper down fully instead of only pausing it.
        mCaptureHelper.onDestroy();
    }
}
