package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that rolls from right to left without end while the view is attached. The
 * text starts at x = currentPosition, moves speed px per frame and, once fully out on the left,
 * comes back in at x = scrollWidth.
 */
public class RollTextView extends TextView implements Runnable {
    private static final int FRAME = 20;
    private int mScrollWidth;
    private int mCurrentPosition;
    private int mSpeed = 1;

    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(null);
    }

    public void setScrollWidth(int scrollWidth) {
        mScrollWidth = scrollWidth;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    @Override
    public void run() {
        mCurrentPosition -= mSpeed;
        if (mCurrentPosition < -getPaint().measureText(getText().toString())) {
            mCurrentPosition = mScrollWidth;
        }
        scrollTo(-mCurrentPosition, 0);
        postDelayed(this, FRAME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
