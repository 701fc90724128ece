/*
 * Drives the plug-in's SDK class the way the channel framework does. start launches a plain
 * Activity through SdkTestHost, grants the two storage permissions and registers a listener that
 * appends each event name and its Bundle to the events and data lists. It then calls init and lets
 * two seconds of main-looper time pass. Every test calls start first, so the init event sits at
 * index 0 and later calls are checked at index 1 or 2. The dialog helpers idle the main looper
 * before taking the latest dialog, so a dialog posted by the previous step is already shown when
 * its views are looked up.
 */
package channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The channel framework's calls on the plug-in, hosted by a plain game activity after the launcher's init. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the pay socket (wss://)
public class CabbageClientSDKTest extends ServerTestBase {
    /**
     * The listener fills events and data together, so the same index pairs an event name with its
     * Bundle.
     */
    final List<String> events = new ArrayList<>();
    final List<Bundle> data = new ArrayList<>();
    /**
     * JUnit creates a new test object for each test method, so each test gets its own SDK instance
     * and empty lists.
     */
    final CabbageClientSDK sdk = new CabbageClientSDK();
    Activity game;

    /**
     * The listener is set before init so the init callback is captured, and the two-second idle
     * lets delayed main-thread work from init run.
     */
    void start() throws Exception {
        game = SdkTestHost.launchGame(Activity.class);
        shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        sdk.setListener((event, bundle) -> {
            events.add(event);
            data.add(bundle);
        });
        sdk.init(game);
        idle(Duration.ofSeconds(2));
    }

    /**
     * Advances the main looper's clock by d and runs every task that falls due within it, so
     * delays such as logout's two seconds are measured exactly instead of slept.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Runs pending main-looper tasks first, so a dialog shown by a posted task becomes the latest
     * one; the result is null if no dialog has been shown yet.
     */
    static Dialog top() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Finds the view by resource name in the top dialog's context and clicks it; a name the dialog
     * lacks ends in a NullPointerException.
     */
    static void press(String name) {
        Dialog d = top();
        d.findViewById(XResourceUtil.getId(d.getContext(), name)).performClick();
    }

    static void type(String name, String text) {
        Dialog d = top();
        ((TextView) d.findViewById(XResourceUtil.getId(d.getContext(), name))).setText(text);
    }

    /**
     * Polls until at least count events have arrived, for up to 10 s; because init is at index 0,
     * waitEvent(2) waits for the first event after init.
     */
    boolean waitEvent(int count) throws Exception {
        return SdkTestHost.waitFor(() -> events.size() >= count, 10000);
    }

    /** doLogin, the storage note, then the account typed into the SDK's login dialog (leaving auto-login of an account saved earlier). */
    void login(String user, String password) {
        sdk.doLogin();
        // positive_text dismisses the note that is shown before the login form.
        press("positive_text");
        Dialog d = top();
        // If a saved account makes the dialog open in auto-login mode, tv_change_account switches
        // to the form with the username and password fields.
        if (d.findViewById(XResourceUtil.getId(d.getContext(), "rl_auto_login")).getVisibility() == View.VISIBLE) {
            press("tv_change_account");
        }
        type("et_login_username", user);
        type("et_login_password", password);
        press("btn_login_login");
    }

    /**
     * Builds the role Bundle that doSubmitACHV reads, with only event_type varying. The times are
     * epoch seconds given as strings, so register_time "1700000000" is read back as 1700000000L.
     */
    static Bundle role(String type) {
        Bundle b = new Bundle();
        b.putString("event_type", type);
        b.putString("role_id", "r1");
        b.putString("role_name", "勇者");
        b.putString("role_level", "3");
        b.putString("register_time", "1700000000");
        b.putString("server_id", "s1");
        b.putString("server_name", "一区");
        b.putString("level_time", "1700000100");
        return b;
    }

    @Test
    public void initReportsSuccess() throws Exception {
        start();
        assertEquals("[INIT_SUCCESS]", events.toString());
    }

    @Test
    public void loginReportsTheAccountAndItsToken() throws Exception {
        SdkTestHost.server.addAccount("cab01", "secret01");
        start();
        login("cab01", "secret01");
        assertTrue(waitEvent(2));
        assertEquals("LOGIN_SUCCESS", events.get(1));
        assertEquals("cab01", data.get(1).getString("openid"));
        assertFalse(data.get(1).getString("access_token").isEmpty());
        // time must be a decimal number of at least two digits with no leading zero.
        assertTrue(data.get(1).getString("time").matches("[1-9][0-9]+"));
    }

    @Test
    public void failedLoginReportsOnlyWhenTheDialogIsLeft() throws Exception {
        SdkTestHost.server.addAccount("cab02", "secret02");
        start();
        login("cab02", "wrong");
        // A wrong password only shows a toast and leaves the dialog open, so no event beyond init
        // has been reported yet.
        assertTrue(SdkTestHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("密码错误"), 10000));
        assertEquals(1, events.size());
        // Backing out of the still-open login dialog is what produces LOGIN_FAIL, with result -1
        // and the cancel text rather than the password error.
        MasterAPI.getInstance().getLoginDialog().onBackPressed();
        assertTrue(waitEvent(2));
        assertEquals("LOGIN_FAIL", events.get(1));
        assertEquals("-1", data.get(1).getString("result"));
        assertEquals("用户取消登陆", data.get(1).getString("error_tips"));
    }

    @Test
    public void roleDataReachesTheSdkByEventType() throws Exception {
        start();
        // event_type 1 stores the role in MasterAPI's GameData with data type 1 and the register
        // time parsed to a long.
        sdk.doSubmitACHV(role("1"));
        GameData d = MasterAPI.getInstance().getGameData();
        assertEquals(1, d.getDataType());
        assertEquals("勇者", d.getRoleName());
        assertEquals("s1", d.getServerid());
        assertEquals(1700000000L, d.getRoleCTime());
        // event_type 3 updates the level change time from level_time.
        sdk.doSubmitACHV(role("3"));
        assertEquals(1700000100L, MasterAPI.getInstance().getGameData().getRolechangeTime());
        // event_type 5 sets data type 4, and after a later event_type 4 the type is still 4; none
        // of these submits sends an event to the listener.
        sdk.doSubmitACHV(role("5"));
        assertEquals(4, MasterAPI.getInstance().getGameData().getDataType());
        sdk.doSubmitACHV(role("4"));
        assertEquals(4, MasterAPI.getInstance().getGameData().getDataType());
        assertEquals(1, events.size());
    }

    @Test
    public void payOpensTheCashierForThePlugInsOrder() throws Exception {
        SdkTestHost.server.addAccount("cab03", "secret03");
        start();
        login("cab03", "secret03");
        assertTrue(waitEvent(2));
        sdk.doSubmitACHV(role("1"));
        Bundle pay = new Bundle();
        pay.putString("jh_trade_no", "T1001");
        // pay_params that is not JSON, and JSON without goods_name, must both be refused without
        // starting an activity; only the third call opens the cashier.
        pay.putString("pay_params", "not json");
        sdk.doPay(pay);
        pay.putString("pay_params", "{\"amount\":\"6\",\"goods_id\":\"g1\"}");
        sdk.doPay(pay);
        assertNull(shadowOf(game).getNextStartedActivity());
        pay.putString("pay_params", "{\"amount\":\"6\",\"goods_id\":\"g1\",\"goods_name\":\"60元宝\"}");
        sdk.doPay(pay);
        Intent[] started = new Intent[1];
        // The cashier starts after a network round trip, so the next started activity is polled
        // for; the one-element array carries the Intent out of the lambda.
        assertTrue(SdkTestHost.waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null, 10000));
        Intent cashier = started[0];
        assertEquals(SPWebviewActivity.class.getName(), cashier.getComponent().getClassName());
        // The HEADER extra is JSON whose data field is itself a JSON string holding the order
        // form: amount, product taken from goods_name, and extra holding jh_trade_no.
        String form = new JSONObject(cashier.getStringExtra(WebViewActivity.HEADER)).getString("data");
        JSONObject order = new JSONObject(form);
        assertEquals("6", order.getString("amount"));
        assertEquals("60元宝", order.getString("product"));
        assertEquals("T1001", order.getString("extra"));
        // what the cashier page posts, then the player pays
        HttpURLConnection c = (HttpURLConnection) new URL(cashier.getStringExtra(WebViewActivity.URL_TAG)).openConnection();
        // Posts the form as the url-encoded data parameter, as the cashier page would, and expects
        // the returned page to show the amount.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(form, "UTF-8")).getBytes("UTF-8"));
        }
        // The delimiter \A makes next() return the whole response body as a single token.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("金额: ¥6"));
        // The server must hold the order that this post created, so that it can be marked paid.
        assertTrue(SdkTestHost.server.markPaid(SdkTestHost.server.latestOrder()));
    }

    @Test
    public void logoutReportsTwoSecondsLater() throws Exception {
        SdkTestHost.server.addAccount("cab04", "secret04");
        start();
        login("cab04", "secret04");
        assertTrue(waitEvent(2));
        // Logout reports after a two-second delay: after 1.9 s of looper time nothing new has
        // arrived, and 0.1 s more brings LOGOUT_SUCCESS at index 2.
        sdk.doLogout();
        idle(Duration.ofMillis(1900));
        assertEquals(2, events.size());
        idle(Duration.ofMillis(100));
        assertEquals("LOGOUT_SUCCESS", events.get(2));
    }

    @Test
    public void exitReportsOnlyWhenConfirmed() throws Exception {
        start();
        // Pressing other cancels the exit dialog with no event; pressing sure confirms it and
        // reports EXIT_SUCCESS with exit_existed "0".
        sdk.doExitApp();
        press("other");
        assertEquals(1, events.size());
        sdk.doExitApp();
        press("sure");
        assertEquals("EXIT_SUCCESS", events.get(1));
        assertEquals("0", data.get(1).getString("exit_existed"));
    }
}
