/*
 * A draggable floating button is added to a window through WindowManager and shifted by rewriting
 * that window's layout params. It is placed from a saved position, and shortly after creation or
 * after any slide it plays a half-hide animation toward its side. Touch events move it with the
 * finger and show a popup drop zone; on release it either fires the click listener, offers to
 * remove the button, or slides to the nearer edge in small steps driven by MOVE_SLOWLY messages.
 * After the slide, FloatManager rebuilds the view at the final position. The side and position are
 * saved through PreferenceManager and XPreferenceUtil.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferenceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is its own window content: the constructor configures the caller's LayoutParams, and
 * touch handling later writes new x and y into that same object.
 */
public class FloatLayout extends FrameLayout {

    /**
     * Message codes for the main-thread handler; KEEP_TO_SIDE is handled as a no-op.
     */
    private static final int HIDE = 1;
    private static final int KEEP_TO_SIDE = 0;
    private static final int MOVE_SLOWLY = 2;
    /**
     * Used as a delay in milliseconds between slide steps, not as a message code, even though
     * HAVENEW shares its value 3.
     */
    private static final int FREQUENCY = 3;
    private static final int HAVENEW = 3;

    private int screenWidth;
    private float mX;
    /**
     * Raw screen coordinates of the latest touch; on release x is overwritten with the slide
     * target.
     */
    private float x;
    private float y;
    /**
     * Window x where an edge slide begins; distance is xStart minus the target, so a slide to the
     * left edge is positive.
     */
    private float xStart;
    private float distance;
    private int statusBarHeight;
    /**
     * Touch offset inside the view at ACTION_DOWN, subtracted from raw coordinates so the grabbed
     * point stays under the finger.
     */
    private float mTouchX;
    private float mTouchY;
    private boolean isMove = false;
    private boolean isTouch = false;
    private boolean isHide;
    /**
     * Per-orientation factor that sets how many steps a slide takes relative to the screen width.
     */
    private int step;
    private FrameLayout mainBtn;
    /**
     * animStep counts slide steps already applied; count is the total for the current slide.
     */
    private int animStep;
    /**
     * Cleared while an edge slide runs so a tap cannot fire the listener mid-slide.
     */
    private boolean canClick = true;
    private WindowManager.LayoutParams windowManagerParams;
    private WindowManager windowManager;
    private Timer timer;
    private TimerTask timerTask;
    private View image;
    private Activity context;
    private Animation animleft, animreleft, animRight, animreRight;
    private int lastX;
    private int lastY;
    private PreferenceManager mPreferenceManager = null;
    /**
     * Set when the half-hide animation has played, so the next touch plays the reverse animation
     * first.
     */
    private boolean isReAnim = false;
    private ImageView mIvRedTip;
    private boolean isCancel;
    private boolean isNew;
    private TextView mTextView = null;
    private boolean isUp;
    private boolean isDismissFloat = false;
    private int count;
    private String tag = "tag";
    private LinearLayout mHideFloatLayout = null;
    private FrameLayout mRootLayout = null;
    private NoDuplicateClickListener mClickListener;
    private boolean isRight = false;
    private boolean mRight;
    private PopupWindow popupWindow;
    private View inflatedView = null;

    /**
     * Takes the caller's window params and WindowManager by reference; the caller is expected to
     * add this view with those same params.
     */
    public FloatLayout(Activity pContext, WindowManager.LayoutParams wmParams,
                       WindowManager wm) {
        super(pContext);
        this.context = pContext;
        image = this;
        windowManager = wm;
        // The layout must contain ll_float_main_btn, iv_float_main_btn and iv_red_tip, or the
        // lookups below return null.
        int float_layout = XResourceUtil.getLayoutId(pContext,
                "sp_float_window");
        // Because inflate is given this as root, the layout is attached to this view and
        // inflatedView refers to this view itself.
        inflatedView = LayoutInflater.from(pContext)
                .inflate(float_layout, this);
        mainBtn = (FrameLayout) inflatedView.findViewById(XResourceUtil.getId(pContext, "ll_float_main_btn"));
        ImageView iv_main_bt = (ImageView) inflatedView.findViewById(XResourceUtil.getId(pContext, "iv_float_main_btn"));
        // The image's drawable must be an AnimationDrawable; any other drawable makes this cast
        // throw.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) iv_main_bt.getDrawable();
        mAnimationDrawable.start();
        mIvRedTip = (ImageView) inflatedView.findViewById(XResourceUtil.getId(pContext, "iv_red_tip"));
        windowManagerParams = wmParams;
        isMove = false;

        // Landscape uses 20 and portrait 12; any other orientation value leaves step at 0.
        if (pContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            step = 20;
        } else if (pContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            step = 12;
        }
        statusBarHeight = getStatusHeight(pContext);
        screenWidth = pContext.getResources().getDisplayMetrics().widthPixels;
        mPreferenceManager = new PreferenceManager(pContext);

        // The button is drawn in an application-level window that never takes focus, and because
        // it is not touch-modal, touches outside it go to the window behind.
        wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = wmParams.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Restores the last saved window position; PreferenceManager stores floats, so they are
        // truncated to whole pixels.
        wmParams.x = (int) mPreferenceManager.getFloatX();
        wmParams.y = (int) mPreferenceManager.getFloatY();
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        animleft = AnimationUtils.loadAnimation(pContext, XResourceUtil.getAnimId(pContext, "sp_widget_half_left"));
        animreleft = AnimationUtils.loadAnimation(pContext,
                XResourceUtil.getAnimId(pContext, "sp_widget_re_half_left"));

        animRight = AnimationUtils.loadAnimation(pContext, XResourceUtil.getAnimId(pContext, "sp_widget_half_right"));
        animreRight = AnimationUtils.loadAnimation(pContext,
                XResourceUtil.getAnimId(pContext, "sp_widget_re_half_right"));

        isRight = mPreferenceManager.isDisplayRight();
        setShowRedPoint();
        // Schedules the half-hide, which fires about 20 ms after construction unless a touch is in
        // progress.
        startTimerCount();
    }

    /**
     * Marks that there is new content, both in the persisted "isnew" flag and in memory, and sets
     * the flower background whether or not the button is half-hidden.
     */
    public void setLeftRightResource() {
        XPreferenceUtil.setParam(context, "isnew", true);
        isNew = true;

        if (isHide) {
            if (isRight) {
                mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
            } else {
                mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
            }
        } else {
            mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        }
    }

    public void setShowNewPoint() {
        if (isRight) {
            mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        } else {
            mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        }
    }

    public void setHideNewPoint() {

        mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
    }

    /**
     * Clears the new-content state both in memory and in the persisted flag.
     */
    public void setAllHideNewPoint() {
        isNew = false;
        XPreferenceUtil.setParam(context, "isnew", false);
    }

    public void startReLeftAnimation() {

        mainBtn.startAnimation(animreleft);
    }

    /**
     * Bound to the main looper, so every step that touches views or the window runs on the UI
     * thread, even when the message comes from the Timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HAVENEW:
                    setLeftRightResource();
                    break;
                case KEEP_TO_SIDE:
                    break;
                // Slides the button half off its current edge; isReAnim makes the next touch play
                // the matching reverse animation.
                case HIDE:
                    isHide = true;
                    if (isRight) {
                        isReAnim = true;
                        mainBtn.startAnimation(animRight);
                    } else {
                        isReAnim = true;
                        mainBtn.startAnimation(animleft);
                    }
                    break;
                case MOVE_SLOWLY:
                    // Once the step counter has passed the last step (count + 1), the slide is
                    // over and clicks are allowed again.
                    if (animStep == (count + 1)) {
                        canClick = true;
                    }
                    // The step count grows with the slide's share of the screen width. Example:
                    // step 20, screenWidth 1920, distance 960 gives 20*2*960/1920 = 20 steps.
                    count = (int) (step * 2 * Math.abs(distance) / screenWidth);
                    if (animStep <= count) {
                        // Moves linearly from xStart toward the target; at animStep == count the
                        // window sits at xStart - distance, the target.
                        windowManagerParams.x = (int) (xStart - (animStep * (distance) / count));
                        windowManager.updateViewLayout(FloatLayout.this,
                                windowManagerParams);
                        animStep++;
                        // Each step re-posts MOVE_SLOWLY after FREQUENCY ms, so the slide
                        // continues until animStep exceeds count.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(MOVE_SLOWLY);
                            }
                        }, FREQUENCY);
                        lastX = windowManagerParams.x;
                        lastY = windowManagerParams.y;

                        XPreferenceUtil.savePreference(getContext(), "isRight", isRight);
                    } else {
                        // At the end of a slide the half-hide timer is restarted, and the view is
                        // removed and recreated at the last applied position.
                        startTimerCount();
                        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity())
                                .removeView();
                        FloatManager.getInstance(ActivityManager.getInstance().getTopActivity()).
                                createView(lastX, lastY, mRight);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch event sets isTouch and clears isUp; only ACTION_UP clears isTouch, which
        // keeps the timer from hiding the button while a finger is down.
        isTouch = true;
        isUp = false;
        xStart = 0;
        x = event.getRawX();
        y = event.getRawY();
        // The first event after a half-hide plays the reverse animation for the current side to
        // bring the button fully back.
        if (isReAnim) {
            isReAnim = false;
            mainBtn.startAnimation(isRight ? animreRight : animreleft);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                mTouchX = event.getX();
                mTouchY = event.getY();

                // Stopping the timer and clearing handler messages on press halts any running
                // slide and any pending hide.
                cancelTimerCount();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = Math.abs((int) (event.getX() - mTouchX));
                int moveY = Math.abs((int) (event.getY() - mTouchY));
                // A movement over 5 px in either axis turns the gesture into a drag, so small
                // jitter still counts as a tap on release.
                if (moveX > 5 || moveY > 5) {
                    isMove = true;
                    // With new content flagged, a drag just moves the button; otherwise it also
                    // builds and shows the drop zone.
                    if (isNew) {
                        setShowNewPoint();
                        updateViewPosition();
                    } else {
                        mTextView = new TextView(context);
                        FrameLayout.LayoutParams tv_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        mTextView.setLayoutParams(tv_params);
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        mTextView.setTextColor(Color.WHITE);
                        mTextView.setText("拖到此处隐藏");

                        mHideFloatLayout = new LinearLayout(context);

                        FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        ll_params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        ll_params.bottomMargin = CommonUtil.getDip(context, 10);
                        mHideFloatLayout.setLayoutParams(ll_params);
                        mHideFloatLayout.setOrientation(LinearLayout.VERTICAL);
                        mHideFloatLayout.setGravity(Gravity.CENTER);
                        mHideFloatLayout.addView(mTextView);


                        mRootLayout = new FrameLayout(context);
                        // Dark at the bottom fading to transparent at the top, behind the hint
                        // text near the bottom edge.
                        int end = Color.parseColor("#A0000000");
                        int start = Color.TRANSPARENT;
                        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{end, start});
                        mRootLayout.setBackgroundDrawable(drawable);
                        mRootLayout.addView(mHideFloatLayout);

                        // The popup is shown only once per gesture and dismissed on ACTION_UP.
                        if (popupWindow == null) {
                            popupWindow = new PopupWindow(mRootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            popupWindow.setFocusable(true);
                            popupWindow.setTouchable(true);
                            popupWindow.setClippingEnabled(false);
                            popupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
                        }

                        WindowManager wml = context.getWindowManager();
                        int w = wml.getDefaultDisplay().getWidth();
                        int h = wml.getDefaultDisplay().getHeight();
                        // The drop zone is the bottom 100 px between w/2.8 and w/1.6. Example: w
                        // 1080 gives x from about 385.7 to 675.
                        if (y >= (h - 100) && x >= (w / 2.8) && x <= (w / 1.6)) {
                            isDismissFloat = true;
                        } else {
                            isDismissFloat = false;
                        }
                        Log.i(tag, "isDismissFloat-------" + isDismissFloat);
                        updateViewPosition();

                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                isTouch = false;
                // Dismisses the drop zone so the next drag creates a fresh popup.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // Releasing inside the drop zone asks for confirmation; confirming removes the
                // floating view through FloatManager.
                if (isDismissFloat) {
                    final MainDialog dialog = new MainDialog(context);
                    dialog.setCancelIsGone(true);
                    dialog.setTipText("是否隐藏悬浮窗(摇晃手机可再次打开)");
                    dialog.setCancelText("取消");
                    dialog.setOtherText("取消");
                    dialog.setConfirmText("隐藏");
                    dialog.setOnCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnOtherListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            FloatManager.getInstance(context).removeView();
                        }

                    });
                    dialog.setCancelable(true);

                    dialog.show();

                }

                //判断左右
                float halfScreenWidth = screenWidth / 2;

                // A drag ends with a slide to the nearer edge; a release without a drag counts as
                // a tap.
                if (isMove) {
                    isUp = true;
                    mX = mTouchX;
                    isMove = false;
                    // Left half: the slide starts at the view's left edge (raw x minus the touch
                    // offset) and ends at window x 0.
                    if (x <= halfScreenWidth) {
                        xStart = x - mX;
                        x = 0;
                        isRight = false;


                    } else {
                        // Right half: the slide starts at the raw finger x and targets screenWidth
                        // + mX + view width. Example: 1080 + 30 + 100 gives 1210.
                        xStart = x;
                        x = (screenWidth + mX + image.getWidth());
                        isRight = true;

                    }
                    // Saves the slide target and the top of the view as the position the
                    // constructor restores later.
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y - mTouchY);
                    mPreferenceManager.setDisplayRight(isRight);
                    updateViewPosition();
                } else {
                    if (isNew) {
                        setShowNewPoint();
                    }
                    // The click fires only when no slide is in progress; firing also hides the red
                    // tip.
                    if (mClickListener != null && canClick) {
                        mClickListener.onClick(this);
                        mIvRedTip.setVisibility(View.GONE);
                    }
                }
                // Resets the press offset so a stale value is not reused before the next
                // ACTION_DOWN.
                mTouchX = mTouchY = 0;

                break;
        }
        // Always consumes the event so every event of the gesture reaches this view.
        return true;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setNoDuplicateClickListener(NoDuplicateClickListener l) {
        mClickListener = l;
    }

    /**
     * After release, sets up an animated edge slide from xStart to x; during a drag, moves the
     * window straight to the finger.
     */
    private void updateViewPosition() {

        // Fixes y at the release point and resets the step counter; the MOVE_SLOWLY loop in the
        // handler then moves x.
        if (isUp) {
            canClick = false;
            distance = (xStart - x);
            animStep = 0;
            windowManagerParams.y = (int) (y - mTouchY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MOVE_SLOWLY);
                }
            }, FREQUENCY);
        } else {
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            windowManager.updateViewLayout(this, windowManagerParams);
        }
        setShowRedPoint();
    }

    /**
     * Every call replaces timer and timerTask with new instances and clears isCancel, so the new
     * task can post HIDE.
     */
    public void startTimerCount() {
        isCancel = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only posts a message; the handler applies the
                // animation on the main thread.
                if (!isTouch && ! isCancel)
                    handler.sendEmptyMessage(HIDE);
            }
        };
        timer.schedule(timerTask, 20);
    }

    public void cancelTimerCount() {
        // The flag covers a task that has already started running. Removing every handler message
        // also drops any pending HIDE and MOVE_SLOWLY steps, so clicks are let through again.
        isCancel = true;
        canClick = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusHeight(Context context) {
        // Returns -1 if the reflective lookup or the resource read fails.
        int statusHeight = -1;
        try {
            // Reads the system status_bar_height dimension ID through reflection on the internal R
            // class, then resolves it to pixels.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;

    }

    /**
     * Returns the inner button container, not this view.
     */
    public View getView() {
       return mainBtn;
    }

    /**
     * The red tip is set to GONE after the preference read.
     */
    public void setShowRedPoint() {
        XPreferenceUtil.getPreference(context, "is_new_red_packe", false);
        mIvRedTip.setVisibility(View.GONE);
    }
}
