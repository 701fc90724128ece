package com.sp.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line notice that scrolls in from the right edge and out on the left, circleTimes times,
 * at speed px per second. The listener hears true when scrolling starts and false when the last
 * circle has finished; the text then rests at its start.
 */
public class MarqueeTextView extends TextView implements Runnable {

    public interface MarqueeScrollListener {
        void onScrollStatus(boolean isScrolling);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MarqueeScrollListener mListener;
    private int mCircleTimes = 1;
    private int mSpeed = 60;
    private int mCircle;
    private int mX;
    private boolean mScrolling;
    private boolean mAtStart;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(null);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        mListener = listener;
    }

    public void setCircleTimes(int circleTimes) {
        mCircleTimes = circleTimes;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void startScrollShow() {
        mHandler.removeCallbacks(this);
        mCircle = 0;
        mAtStart = true;
        mScrolling = true;
        if (mListener != null) {
            mListener.onScrollStatus(true);
        }
    }

    /** Moves the text one pixel and schedules the next step, until the circles are done. */
    @Override
    public void run() {
        if (!mScrolling) {
            return;
        }
        // Before the first layout the width is 0 and the start point is not known yet.
        if (getWidth() > 0) {
            if (mAtStart) {
                mAtStart = false;
                mX = -getWidth();
            }
            if (++mX >= getPaint().measureText(getText().toString())) {
                mX = -getWidth();
                if (++mCircle >= mCircleTimes) {
                    mScrolling = false;
                    scrollTo(0, 0);
                    if (mListener != null) {
                        mListener.onScrollStatus(false);
                    }
                    return;
                }
            }
            scrollTo(mX, 0);
        }
        mHandler.postDelayed(this, 1000 / mSpeed);
    }
}
