/*
 * Exercises the demo's pay button end to end against the test server. Each test logs in, sends
 * role data through Demo.roleData, then pays. On the cashier path, Demo.post does what the WebView
 * would, the server marks the order paid, and the test waits for the client's pay-callback log to
 * reach the server. Other tests check gate dialogs and toasts driven by the server's real-name
 * setting, and the channel path that asks the pay switch. defaults sets the baseline config, which
 * single tests override before they log in.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.sp.sdk.JobSteps;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdkmake.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: pay from the demo through the SDK's cashier, and through the channel API. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the wss server's JSSE fails under Conscrypt
public class PayJobsTest extends ServerTestBase {
    /**
     * Every test starts from adult_verify_skip -1 and the pay switch off. Tests that need a gate
     * set their own value before logging in.
     */
    @Before
    public void defaults() {
        server.setConfig("adult_verify_skip", -1);
        server.paySwitch = false;
    }

    /**
     * True once the server has received a pay-callback log whose order_id equals the given order;
     * waitFor polls it.
     */
    private static boolean payLogged(String order) {
        for (JSONObject p : server.received("/sdk/callback_pay_log")) {
            if (order.equals(p.optString("order_id"))) return true;
        }
        return false;
    }

    /** Channel orders: the combine SDK's and the platform's. */
    private static int orders() {
        // Adds the counts from both channel order paths, so a test can see a new order whichever
        // path the client used.
        return server.received("/game/combine_sdk/pay").size() + server.received("/pay/open_auth/order/!/platform/sp").size();
    }

    private static boolean socketOpen(MasterActivity game) {
        // The client stores its socket state in the "webSocket" preference. The test waits for the
        // connected text before marking the order paid.
        return "连接成功".equals(XPreferenceUtil.getPreference(game, "webSocket", ""));
    }

    private static String gdtLog() {
        StringBuilder sb = new StringBuilder();
        // Joins all gdt_action log messages one per line, so a substring check can find a single
        // event.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gdt_action")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void cashierOrderPaidOnTheServerIsReportedAndClosesThePage() throws Exception {
        MainSDK.getGameConfig().put("SP_CHANNEL", "gdt_pay");
        MasterActivity game = JobSteps.loggedIn("payer1");
        Demo.roleData(game, "3");
        Demo.pay(game, "6");
        SPWebviewActivity page = JobSteps.page(game).get();
        Demo.post(page);
        String order = server.latestOrder();
        assertTrue(SdkTestHost.waitFor(() -> socketOpen(game), 10000));
        assertTrue(server.markPaid(order));
        assertTrue(SdkTestHost.waitFor(() -> page.isFinishing() && payLogged(order), 10000));
        // With SP_CHANNEL gdt_pay, the price of 6 shows up as value 600 in the PURCHASE event,
        // i.e. 6 × 100.
        assertTrue(SdkTestHost.waitFor(() -> gdtLog().contains("PURCHASE {\"value\":600}"), 5000));
    }

    @Test
    public void orderPaidWhileLoggedOutIsReportedAfterTheNextLogin() throws Exception {
        MasterActivity game = JobSteps.loggedIn("payer2");
        Demo.roleData(game, "3");
        Demo.pay(game, "6");
        Demo.post(JobSteps.page(game).get());
        String order = server.latestOrder();
        game.findViewById(R.id.ll_auto).performClick();
        SdkTestHost.waitFor(() -> false, 500); // the pay socket's close handshake
        // The order is paid while the account is logged out, and after a short wait nothing may
        // have been logged for it yet.
        server.markPaid(order);
        SdkTestHost.waitFor(() -> false, 500);
        assertFalse(payLogged(order));
        JobSteps.login(game, "payer2");
        // Logging in again must report the order that was paid in the meantime.
        assertTrue(SdkTestHost.waitFor(() -> payLogged(order), 10000));
    }

    @Test
    public void demoMessagesAndTheSkippableRealNameGate() throws Exception {
        server.setConfig("adult_verify_skip", 0);
        MasterActivity game = JobSteps.loggedIn("payer3");
        Demo.roleData(game, "3");
        // isReview is set only around this one pay call and reset right after it. In that mode pay
        // is refused with a toast and no page starts.
        MainSDK.isReview = true;
        Demo.pay(game, "6");
        MainSDK.isReview = false;
        assertEquals("需要根据实名状态去限制支付服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        // With adult_verify_skip 0, an empty price brings up the gate, and its "other" button lets
        // pay go on. The order that reaches the cashier then has amount 0.1.
        Demo.pay(game, "");
        Dialog gate = Demo.notice(null);
        assertEquals("稍后认证", Demo.text(gate, "other"));
        Demo.view(gate, "other").performClick();
        JSONObject order = new JSONObject(new JSONObject(JobSteps.page(game).get().getIntent().getStringExtra("HEADER")).getString("data"));
        assertEquals("0.1", order.getString("amount"));
        game.findViewById(R.id.ll_auto).performClick();
        Demo.pay(game, "6");
        // After logout, pay answers only with the please-log-in toast.
        assertEquals("请先登录再进行支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mandatoryGateCertifiesThenTheMinorsLimitIsApplied() throws Exception {
        // With adult_verify_skip 1, the gate's "other" button is gone, so certifying is the only
        // way on.
        server.setConfig("adult_verify_skip", 1);
        MasterActivity game = JobSteps.loggedIn("payer4");
        Demo.roleData(game, "3");
        Demo.pay(game, "100");
        Dialog gate = Demo.notice(null);
        assertEquals(View.GONE, Demo.view(gate, "other").getVisibility());
        Demo.view(gate, "sure").performClick();
        Demo.certify(Demo.idCard(12));
        assertTrue(ShadowToast.showedToast("[Client]：认证成功,您已可以进行付费"));
        // The 12-year-old now passes the gate, but 100 is over the minors' single-payment limit
        // shown in the next notice. The later 30 is under it and opens the cashier.
        Demo.pay(game, "100");
        // Waits for a notice other than the gate dialog just used, since the gate may still be the
        // latest dialog.
        Dialog limit = Demo.notice(gate);
        assertEquals("未满16周岁的用户单次充值不能超过50元", Demo.text(limit, "tip_text"));
        Demo.view(limit, "sure").performClick();
        assertFalse(limit.isShowing());
        Demo.pay(game, "30");
        assertTrue(SdkTestHost.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 10000));
        JobSteps.page(game);
    }

    @Test
    public void channelPayAsksThePaySwitchThenOrdersAndAnswersThePayCallback() throws Exception {
        // With SDK_CHANNEL 1 and the pay switch off, pay asks /sdk/yapsw and then places a channel
        // order. Once the switch is on, pay opens the cashier page instead.
        MainSDK.getGameConfig().put("SDK_CHANNEL", "1");
        MasterAPI.getInstance().isRealAuth = false; // as in a new process: earlier tests certified
        MasterActivity game = Demo.launch();
        // line3 is the demo's login button; this test logs in through it rather than through
        // JobSteps.
        game.findViewById(R.id.line3).performClick();
        assertTrue(SdkTestHost.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Demo.roleData(game, "1");
        // Counts are taken before paying, so only the requests from this pay are compared.
        int switches = server.received("/sdk/yapsw").size(), before = orders();
        Demo.pay(game, "6");
        assertTrue(SdkTestHost.waitFor(() -> orders() > before, 10000));
        assertTrue(server.received("/sdk/yapsw").size() > switches);
        Demo.pay(game, "0");
        // A price of 0 is turned down with the server's status-404 amount error, shown as a toast.
        assertTrue(SdkTestHost.waitFor(() -> "STATUS: 404MSG: 金额有误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        server.paySwitch = true;
        Demo.pay(game, "6");
        assertTrue(SdkTestHost.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 10000));
        assertEquals(SPWebviewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
