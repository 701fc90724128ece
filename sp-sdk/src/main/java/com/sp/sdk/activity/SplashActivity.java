/*
 * Shows a fullscreen splash screen and then closes itself, choosing between a video, an image, or
 * nothing. onCreate reads the channel switch and URL from preferences and the SDK_SPLASH mode from
 * the plugin_config.properties asset, then routes to splashAnimation or showImage, or finishes.
 * The video path plays a cached file or a remote address on a SurfaceView. When playback
 * completes, it either hands over to the image path or finishes. The image path fades in over
 * three seconds and then finishes. Every exit goes through the overridden finish, and onDestroy
 * releases the player and reports to the init callback.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sp.sdk.core.MainController;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.io.FileInputStream;
import java.io.IOException;

public class SplashActivity extends Activity {


    /**
     * Intent extra key holding the base mipmap name of the bundled splash image.
     */
    public static final String IMG_NAME_TAG = "splashImgName";
    public static final String ORIENTATION_TAG = "orientation";
    private RelativeLayout layout;
    private ImageView imageView;

    private boolean inAnimation = false;
    private boolean isVideo = false;
    private boolean isLandscape;
    private String animation_url;

    private int animation_switch;
    private int sdk_splash;
    private String splashImgName;

    private boolean isSplashDown = false;
    /**
     * Values compared against SDK_SPLASH: 1 plays video only, 2 shows an image only, 3 plays video
     * followed by the image.
     */
    private int SPLASH_VIDEO = 1;
    private int SPLASH_IMG = 2;
    private int SPLASH_IMG_VIDEO = 3;

    /**
     * Time of the last tap, shared by both click listeners so that two taps within 300 ms close
     * the splash.
     */
    private long mLastTime = 0;
    // define video control
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    private int deviceWidth;
    private int deviceHeight;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setBackgroundDrawableResource(XResourceUtil.getDrawableId(this, "shape_solid_10_white"));
        //动画资源地址
        animation_url = (String) XPreferenceUtil.getPreference(SplashActivity.this, "sp_splash_logo", "");
        //动画资源是否已下载到本地
        isSplashDown = XPreferenceUtil.getPreference(SplashActivity.this, "isSplashDown", false);
        //通过游戏的plugin_config配置文件，设置动画类型（1：视频 2：图片 3：视频+图片）
        sdk_splash = Integer.parseInt(XCommUtil.getAssetPropConfig(SplashActivity.this,"plugin_config.properties").get("SDK_SPLASH"));
        //渠道动画开关（渠道SDK动画是否开启，1：开启）
        animation_switch = (int) XPreferenceUtil.getPreference(SplashActivity.this, "animation_switch", -1);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        // The channel switch with a non-empty URL takes priority over the asset mode. The media
        // type is then chosen from the URL's extension.
        if (animation_switch == 1 && !TextUtils.isEmpty(animation_url)) {
            //判断是否是视频
            String suffixName = animation_url.substring(animation_url.lastIndexOf(".") + 1);
            if (suffixName.equals("mp4") || suffixName.equals("mpeg4") || suffixName.equals("avi") || suffixName.equals("mov")) {
                isVideo = true;
                splashAnimation();
            } else {
                showImage();
            }
        } else {
            // Modes 1 and 3 start with video and mode 2 starts with the image. Any other value
            // closes the activity immediately.
            if (sdk_splash == SPLASH_IMG_VIDEO || sdk_splash == SPLASH_VIDEO) {
                splashAnimation();
            } else if (sdk_splash == SPLASH_IMG) {
                showImage();
            } else {
                finish();
            }
        }
    }

    private void showImage() {
        FrameLayout frameLayout = new FrameLayout(SplashActivity.this);
        layout = new RelativeLayout(this);
        // Kept invisible until appendAnimation starts the fade, so the image does not appear at
        // full opacity first.
        layout.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams fralp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(imageView, imglp);
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(layout, fllp);
        setContentView(frameLayout, fralp);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only records the time. For example, taps at 1000 ms and 1200 ms
                // differ by 200, which is under 300, so the second tap finishes.
                if (System.currentTimeMillis() - mLastTime < 300) {
                    finish();
                }
                mLastTime = System.currentTimeMillis();
            }
        });
        splashImgName = getIntent().getStringExtra(IMG_NAME_TAG);
        // In landscape, the mipmap name gains a suffix, for example "splash" becomes
        // "splash_landscape".
        if (isLandscape) {
            splashImgName = splashImgName + "_landscape";
        }

        appendAnimation();
    }

    private void splashAnimation() {
        final LinearLayout ll = new LinearLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(lp);
        ll.setGravity(Gravity.CENTER);
        //定义surfaceview,用于显示视频界面
        surfaceView = new SurfaceView(this);
        ViewGroup.LayoutParams lpsf = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(lpsf);
        // Adding the view to the LinearLayout converts the plain ViewGroup.LayoutParams into
        // LinearLayout.LayoutParams, which lets changeVdSize cast them later.
        ll.addView(surfaceView);
        setContentView(ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - mLastTime < 300) {
                    finish();
                }
                mLastTime = System.currentTimeMillis();
            }
        });
        //获取surfaceholder
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated is delivered only after the view is attached and laid out, so by then the
        // code below has already created the player and set its data source. prepareAsync needs
        // that order.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    Surface surface = holder.getSurface();
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // If the player is in the wrong state for setSurface or prepareAsync, the
                    // splash is abandoned rather than left blank.
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

        });
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            //优先使用已缓存的本地动画，否则使用网络地址
            if (!TextUtils.isEmpty(animation_url) && isSplashDown) {
                // The cached file is named after the last path segment of the URL, for example
                // ".../v/logo.mp4" becomes "<cacheDir>/logo.mp4".
                String fileNamePath = XDevicesUtil.getDiskCacheDir(SplashActivity.this) + "/"
                        + animation_url.substring(animation_url.lastIndexOf("/") + 1);
                if (XDevicesUtil.fileIsExists(fileNamePath)) {
                    mediaPlayer.setDataSource(XDevicesUtil.getDiskCacheDir(SplashActivity.this) + "/" +
                            animation_url.substring(animation_url.lastIndexOf("/") + 1));
                } else {
                    // If the flag says the file was downloaded but it is missing, the code falls
                    // back to a remote video chosen by orientation.
                    if (isLandscape) {
                        mediaPlayer.setDataSource(SplashActivity.this, Uri.parse("https://cdn.example/splash/logo-1.mp4"));
                    } else {
                        mediaPlayer.setDataSource(SplashActivity.this, Uri.parse("https://cdn.example/splash/logo-2.mp4"));
                    }
                }
            } else {
                if (isLandscape) {
                    mediaPlayer.setDataSource(SplashActivity.this, Uri.parse("https://cdn.example/splash/logo-1.mp4"));
                } else {
                    mediaPlayer.setDataSource(SplashActivity.this, Uri.parse("https://cdn.example/splash/logo-2.mp4"));
                }
            }
        } catch (Exception e) {
            // A data-source failure switches to the image path, which replaces the content view
            // with the image layout.
            e.printStackTrace();
            showImage();
        }
        //调用开启视频监听回调
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 通过onPrepared播放
                changeVdSize();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing the player and clearing the field here keeps onDestroy from stopping
                // or releasing it a second time.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Mode 3, or mode 2 reached through the channel video URL, follows the video with
                // the image. Any other mode ends the splash.
                if (sdk_splash == SPLASH_IMG_VIDEO || sdk_splash == SPLASH_IMG) {
                    ll.setVisibility(View.GONE);
                    showImage();
                } else {
                    finish();
                }
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            }
        });
    }

    private void appendAnimation() {
        // Fades from transparent to opaque over 3000 ms. With a repeat count of 0, the REVERSE
        // mode never takes effect, so the fade runs once.
        AlphaAnimation ani = new AlphaAnimation(0f, 1f);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(0);
        ani.setDuration(3 * 1000);

        if (imageView != null) {
            // A channel image is used only when the URL is not a video and the switch is on.
            // Otherwise, or if the cached file is missing, the bundled mipmap named splashImgName
            // is shown.
            if (!isVideo && !TextUtils.isEmpty(animation_url) && animation_switch == 1) {
                String imageFilePath = XDevicesUtil.getDiskCacheDir(SplashActivity.this) + "/"
                        + animation_url.substring(animation_url.lastIndexOf("/") + 1);
                if (XDevicesUtil.fileIsExists(imageFilePath)) {
                    Bitmap bitmap = getLocalBitmap(imageFilePath);
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(XResourceUtil.getMipmapId(SplashActivity.this, splashImgName));
                }
            } else {
                imageView.setImageResource(XResourceUtil.getMipmapId(SplashActivity.this, splashImgName));
            }

            ani.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // The end of the single fade closes the splash, so the image stays for about three
                // seconds unless it is double-tapped first.
                public void onAnimationEnd(Animation animation) {
                    finish();
                }
            });
            // The animation starts before the layout becomes visible, so the first drawn frame is
            // already at alpha 0.
            layout.startAnimation(ani);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the SurfaceView width at MATCH_PARENT and sets its height from the video's aspect
     * ratio. For example, a 1920x1080 video on a screen 1080 px wide gives a ratio of 1.777…, so
     * the height becomes 607. It then starts playback if it is not already playing.
     */
    public void changeVdSize() {
        //获取视频文件的宽高
        int vWidth = mediaPlayer.getVideoWidth();
        int vHeight = mediaPlayer.getVideoHeight();
        //屏幕的宽度
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
        //获取视频的宽高比
        float vRatio = (float) vWidth / (float) vHeight;
        //计算视频等比例缩放之后的宽高
        float realHeight = deviceWidth / vRatio;
        //获取得到surfaceview现在的布局样式
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
        //修改surfaceview的宽高
        layoutParams.height = (int) realHeight;
        //修改后的布局覆盖原来的布局
        surfaceView.setLayoutParams(layoutParams);
        //播放视频文件
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }

    }

    /**
     * Computes an explicit width and height from the screen's short-to-long side ratio in the
     * orientation given by isLandscape. It then replaces the SurfaceView's params and starts
     * playback.
     */
    public void changeVideoSize() {
        //1.拿到视频的宽和高
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        //2.拿到设备的宽和高
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
        float max;
        //绘制VideoView区域的宽和高
        int VDWidth = 0;
        int VDHeight = 0;
        //3.如果是竖屏
        if (!isLandscape) {
            // On a 1080x1920 portrait screen, max is 0.5625. A wide video then gets 1080 x 607.
            max = (float) deviceWidth / (float) deviceHeight;
        } else {
            //3.如果是横屏
            max = (float) deviceHeight / (float) deviceWidth;
        }
        //4.1比较视频的宽和高
        if (videoWidth > videoHeight) {
            //按宽度绘制
            VDWidth = deviceWidth;
            VDHeight = (int) (VDWidth * max);
        } else//4.2竖屏视频
        {
            // This branch checks the live configuration rather than isLandscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                VDHeight = deviceHeight;
                // The video width is compared against the screen height. For example, a 720x1280
                // video on a 1080x1920 screen gives 0.375, which differs from 0.5625 by 0.1875.
                // That is under 0.3, so the view takes the full width of 1080.
                float ratio = (float)videoWidth / (float)VDHeight;
                float abs = Math.abs(ratio - max);
                if (abs < 0.3){
                    VDWidth = deviceWidth;
                }else {
                    // Otherwise the width scales the raw video width by 1/max.
                    VDWidth = (int)(videoWidth / max);
                }
            } else {
                VDHeight = deviceHeight;
                VDWidth = (int) (deviceHeight * max);
            }
        }
        //7.重新设置VideoView的绘制区域
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(VDWidth, VDHeight);
        //重新设置宽和高之后，需要给VideoView设置，只有设置了之后才能生效
        surfaceView.setLayoutParams(layoutParams);

        //8.finally，播放视频
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * try-with-resources closes the stream on every path. An IOException yields null, and
     * BitmapFactory also returns null for data it cannot decode, so setImageBitmap then shows no
     * image.
     */
    public static Bitmap getLocalBitmap(String url) {
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every exit, whether by double tap, animation end, playback completion, or
        // error, so all of them share the same transition.
        overridePendingTransition(XResourceUtil.getAnimId(this, "sp_activity_anim_enter"), XResourceUtil.getAnimId(this, "sp_activity_anim_exit"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only if it is playing, then released. This field is null when
        // onCompletion has already released it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Reports result 1 with a success message on every destroy, whichever path ran, so the
        // SDK's init flow continues once the splash is gone.
        MainController.getInstance().getSPInitCallback().onResult(1, "初始化成功");
    }
}
