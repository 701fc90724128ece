/*
 * Exercises the float ball's drag, edge snap, half-hide and tap through FloatManager, and
 * MarqueeTextView's start and stop reports, without any server.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The float ball (FloatLayout driven through FloatManager) and the login notice marquee. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallAndMarqueeTest {

    /**
     * Fails unless exactly one FloatLayout is among the window views, so a ball left over from
     * another test would show up here.
     */
    private static FloatLayout onlyBall() {
        List<FloatLayout> balls = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatLayout) balls.add((FloatLayout) v);
        }
        assertEquals(1, balls.size());
        return balls.get(0);
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void ballDroppedLeftOfCentreSnapsToLeftEdgeHalfHidesAndTapOpensMenu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleans up whatever an earlier test left, then takes the manager again for this activity.
        FloatManager.getInstance(activity).clean();
        FloatManager fm = FloatManager.getInstance(activity);
        fm.createView();
        FloatLayout ball = onlyBall();
        // A drag from (20,200) to (60,260) ends left of centre, so the ball snaps to x 0. Its y is
        // the drag's vertical offset, 260 - 200 = 60.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 260);
        touch(ball, MotionEvent.ACTION_UP, 60, 260);
        // Runs one second of main-looper time so the snap and any delayed posts complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200); // the half-hide timer runs on its own thread
        shadowOf(Looper.getMainLooper()).idle();

        ball = onlyBall();
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(0, p.x);
        assertEquals(260 - 200, p.y);
        assertTrue(ball.isHide());

        // A tap on the half-hidden ball still opens the menu.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 70);
        touch(ball, MotionEvent.ACTION_UP, 10, 70);
        assertTrue(fm.getFloatIsShowing());
        fm.clean();
    }

    @Test
    public void marqueeStopsAfterItsCircles() {
        // Built without attributes, so the circle count and speed are set in code.
        MarqueeTextView marquee = new MarqueeTextView(RuntimeEnvironment.getApplication(), null);
        final List<Boolean> states = new ArrayList<>();
        marquee.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
            @Override
            public void onScrollStatus(boolean scrolling) {
                states.add(scrolling);
            }
        });
        marquee.setText("notice");
        marquee.layout(0, 0, 320, 40);
        marquee.setCircleTimes(2);
        marquee.setSpeed(1000); // 1 px per ms
        marquee.startScrollShow();
        marquee.run();
        // One circle, in ms at 1 px per ms, is the view width plus the text width plus one pixel.
        // For example, with a 40 px text this gives 320 + 40 + 1 = 361.
        long circle = 320 + (long) marquee.getPaint().measureText("notice") + 1;

        // After one and a half circles, only the start has been reported. After two and a half,
        // both circles are done: the stop is reported and the scroll is reset to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(circle * 3 / 2));
        assertEquals(Arrays.asList(true), states);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(circle));
        assertEquals(Arrays.asList(true, false), states);
        assertEquals(0, marquee.getScrollX());
    }
}
