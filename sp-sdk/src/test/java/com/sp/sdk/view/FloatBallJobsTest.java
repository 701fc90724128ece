/*
 * Runs the float ball after a real login against the stub server. Dragging the ball into the
 * bottom zone offers to hide it, and a strong accelerometer reading brings it back. Its menu opens
 * the gift page, customer service and the user centre. The centre screen loads the box pages with
 * the box token, renews that token over the bridge, swaps tabs on a broadcast, reports the
 * questionnaire and opens the voucher page. The helpers find the ball among the window views and
 * tap it with a down-up pair, so FloatLayout's own touch handling runs.
 */
package com.sp.sdk.view;

import static com.sp.sdk.JobSteps.id;
import static com.sp.sdk.JobSteps.launched;
import static com.sp.sdk.JobSteps.loggedIn;
import static com.sp.sdk.JobSteps.login;
import static com.sp.sdk.JobSteps.page;
import static com.sp.sdk.JobSteps.url;
import static com.sp.sdk.JobSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.NavigationActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.logic.Constant;
import com.sp.sdkmake.R;
import com.sp.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The float ball after login: hiding and shaking it back, its menu, and the user-centre screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallJobsTest extends ServerTestBase {
    /**
     * The server base with a trailing slash, so the expected page URLs append paths directly.
     */
    static final String BASE = SdkServer.BASE + "/";

    /** The ball in the window (a removal is done once the main looper has run). */
    static FloatLayout ball() {
        // Idles first so that a pending removal has taken effect. The attached check then skips a
        // ball that is still listed but detached.
        shadowOf(Looper.getMainLooper()).idle();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatLayout && v.isAttachedToWindow()) return (FloatLayout) v;
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps the ball (a second after any earlier tap) and picks an entry of its menu. */
    static void menu(String entry) throws InterruptedException {
        Thread.sleep(1000);
        FloatLayout ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        // Menu entries are found by their visible text, not by position.
        withText(FloatManager.getInstance(null).getPopupWindow().getContentView(), entry).performClick();
    }

    @Test
    public void ballShowsAfterLoginHidesInTheZoneAndAShakeBringsItBack() throws Exception {
        MasterActivity game = launched();
        // An accelerometer is added before login, so one exists when the SDK looks for it.
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        login(game, "ball01");
        FloatLayout ball = ball();
        assertTrue(ball != null);

        int w = game.getWindowManager().getDefaultDisplay().getWidth();
        int h = game.getWindowManager().getDefaultDisplay().getHeight();
        // A drag to the middle of the screen, 50 px above the bottom, lands in the hide zone, and
        // the SDK asks before hiding.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, w / 2, h - 50);
        touch(ball, MotionEvent.ACTION_UP, w / 2, h - 50);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否隐藏悬浮窗(摇晃手机可再次打开)", ((TextView) ask.findViewById(id("tip_text"))).getText().toString());
        ask.findViewById(id("sure")).performClick();
        // Confirming takes the ball off the window.
        assertNull(ball());

        // A reading of plain gravity is not a shake, so the ball stays away.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        Thread.sleep(100); // the shake detector and the ball's click guard go by the wall clock
        assertNull(ball());
        // After the pause, a reading with 200 on the x axis counts as a shake, and the ball
        // returns.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{200, 0, 9.8f}).build());
        assertTrue(ball() != null);
    }

    @Test
    public void menuOpensGiftPageCustomerServiceAndUserCentre() throws Exception {
        MasterActivity game = loggedIn("ball02");
        menu("礼包");
        // The gift page URL carries the game id and sdk=3.
        assertEquals(BASE + "game_gift/card/list/game_id/1001?sdk=3", url(page(game).get()));

        menu("客服");
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service instanceof CustomerDialog && service.isShowing());
        service.findViewById(id("btn_contact")).performClick();
        assertEquals(BASE + "kf", url(page(game).get()));

        menu("账号");
        // The account entry starts NavigationActivity, which is built here from the started
        // intent.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        NavigationActivity centre = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        centre.findViewById(id("sp_btn_account")).performClick();
        Dialog user = ShadowDialog.getLatestDialog();
        assertTrue(user instanceof UserCenterDialog);
        // With vouchers off on the server, the wallet row stays hidden; the next test turns them
        // on.
        assertEquals(View.GONE, user.findViewById(id("sp_rl_wallet")).getVisibility());
    }

    @Test
    public void userCentreScreenLoadsTheBoxPagesSwitchesTabsAndReportsTheQuestionnaire() throws Exception {
        // Server switches are set before login and reset in finally, because the shared stub
        // server outlives this test.
        SdkTestHost.server.voucher = true;
        SdkTestHost.server.setConfig("isShowSpBox", true);
        try {
            MasterActivity game = loggedIn("ball03");
            SPGameController.getInstance().getPersonalCenter();
            NavigationActivity centre = Robolectric.buildActivity(NavigationActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            DWebView circle = centre.findViewById(id("sp_wb_circle_webview"));
            DWebView msg = centre.findViewById(id("sp_wb_msg_webview"));
            // The box pages are loaded asynchronously after the box login, so the test polls for
            // the first URL.
            assertTrue(SdkTestHost.waitFor(() -> shadowOf(circle).getLastLoadedUrl() != null, 10000));
            String token = MasterAPI.mBoxUser.getAccessToken();
            // Both pages take the box access token and topic_id=1 as query parameters.
            assertEquals(BASE + "box/home?sdk=3&token=" + token + "&topic_id=1", shadowOf(circle).getLastLoadedUrl());
            assertEquals(BASE + "box/msg?sdk=3&token=" + token + "&topic_id=1", shadowOf(msg).getLastLoadedUrl());
            assertEquals("ball03", ((TextView) centre.findViewById(id("sp_tv_usernick"))).getText().toString());

            // the box page renews its token through the bridge
            circle.call("refresh_token", "{\"_dscbstub\":\"onToken\"}");
            // The renewed token arrives asynchronously. Idling then runs the bridge reply, which
            // passes the new token to the page's onToken as a one-element array.
            assertTrue(SdkTestHost.waitFor(() -> !token.equals(MasterAPI.mBoxUser.getAccessToken()), 10000));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(circle).getLastEvaluatedJavascript().contains("[\"" + MasterAPI.mBoxUser.getAccessToken() + "\"]"));

            // A msgClick broadcast switches to the message tab, showing msg and hiding circle.
            centre.sendBroadcast(new Intent(NavigationActivity.CLICK_ACTION).putExtra("data", "msgClick"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, msg.getVisibility());
            assertEquals(View.GONE, circle.getVisibility());

            game.findViewById(R.id.txt_rl_cash_coupon).performClick();
            int[] answer = {-1};
            SPGameController.getInstance().setQuestionListener((code, text) -> answer[0] = code);
            centre.findViewById(id("sp_rl_question")).performClick();
            DWebView question = centre.findViewById(id("sp_wb_question_webview"));
            assertEquals(BASE + "question", shadowOf(question).getLastLoadedUrl());
            // Starting to load the question page reports code 0 to the game's question listener.
            shadowOf(question).getWebViewClient().onPageStarted(question, BASE + "question", null);
            assertEquals(0, answer[0]);

            centre.findViewById(id("sp_btn_account")).performClick();
            ShadowDialog.getLatestDialog().findViewById(id("sp_rl_wallet")).performClick();
            // With vouchers on, the wallet row is shown and opens the voucher page with the
            // session id.
            assertEquals(BASE + "/user/voucher/index?session_id=" + Constant.sessionId, url(page(centre).get()));
        } finally {
            SdkTestHost.server.voucher = false;
            SdkTestHost.server.setConfig("isShowSpBox", false);
        }
    }
}
