/*
 * Runs the whole plug-in flow once and prints what each call reported instead of asserting. run
 * starts the account server with one account taken from the system properties and launches a plain
 * Activity. It loads the SDK class by name as a CabbageBaseSDK, then calls init, login through the
 * dialog, role submission, pay, logout and exit, in that order. After each call, report prints
 * only the events added since the previous report, using the static seen counter as the boundary.
 * The server is stopped in finally, so a failed step does not leave it running.
 */
package channel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.belvino.cabbagesdk.base.CabbageBaseSDK;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The channel framework's part: loads the plug-in into the game activity, drives it and prints
 * each event. Input: -Dcabbage.user, -Dcabbage.password, -Dcabbage.price, -Dcabbage.goods,
 * -Dcabbage.role, -Dcabbage.server. Run:
 * mvn -q verify -Dtest=CabbageExample -Dsurefire.failIfNoSpecifiedTests=false -Dcabbage.user=...
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the pay socket (wss://)
public class CabbageExample {
    /**
     * Static because the static report helper reads them; seen is the number of events already
     * printed.
     */
    static final List<String> events = new ArrayList<>();
    static int seen;

    /**
     * Reads -Dcabbage.<name>, or def if the property is unset. The user and password are each read
     * twice, and the login only matches the added account when the two reads agree.
     */
    static String in(String name, String def) {
        return System.getProperty("cabbage." + name, def);
    }

    /** The user presses the named view of the dialog on top, once it shows. */
    static void press(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(XResourceUtil.getId(d.getContext(), name)).performClick();
    }

    static void type(String name, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(XResourceUtil.getId(d.getContext(), name))).setText(text);
    }

    /** Lets two seconds of game time pass, then prints the events the call brought. */
    static void report(String call) throws Exception {
        // Idles two seconds first so that delayed reports such as logout's arrive; the wait then
        // gives up after 10 s if the call produced no event, and "(no event)" is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SdkTestHost.waitFor(() -> events.size() > seen, 10000);
        // With seen at 1 and three events, subList(1, 3) prints the two new events, and seen then
        // moves to 3.
        System.out.println("[CabbageExample] " + call + " -> " + (events.size() > seen ? events.subList(seen, events.size()) : "(no event)"));
        seen = events.size();
    }

    @Test
    public void run() throws Exception {
        SdkTestHost.startServer();
        // the stand-in server holds the player's account
        SdkTestHost.server.addAccount(in("user", "player01"), in("password", "secret01"));
        try {
            Activity game = SdkTestHost.launchGame(Activity.class);
            shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE");
            // Loading the class by name keeps the caller dependent only on CabbageBaseSDK;
            // newInstance needs an accessible no-argument constructor.
            CabbageBaseSDK sdk = (CabbageBaseSDK) Class.forName("channel.sdk.CabbageClientSDK").newInstance();
            sdk.setListener((event, data) -> events.add(event + " " + data));

            sdk.init(game);
            report("init");

            sdk.doLogin();
            // positive_text dismisses the note that is shown before the login form.
            press("positive_text");
            type("et_login_username", in("user", "player01"));
            type("et_login_password", in("password", "secret01"));
            press("btn_login_login");
            report("doLogin");

            Bundle role = new Bundle();
            role.putString("event_type", "1");
            role.putString("role_id", "1");
            role.putString("role_name", in("role", "勇者"));
            role.putString("role_level", "1");
            // register_time is the current time in epoch seconds.
            role.putString("register_time", "" + System.currentTimeMillis() / 1000);
            role.putString("server_id", "1");
            role.putString("server_name", in("server", "一区"));
            sdk.doSubmitACHV(role);
            report("doSubmitACHV");

            Bundle pay = new Bundle();
            pay.putString("pay_params", "{\"amount\":\"" + in("price", "6") + "\",\"goods_id\":\"1\",\"goods_name\":\""
                    + in("goods", "60元宝") + "\"}");
            // jh_trade_no is built from the current milliseconds, so each run sends a new trade
            // number.
            pay.putString("jh_trade_no", "T" + System.currentTimeMillis());
            sdk.doPay(pay);
            report("doPay");

            sdk.doLogout();
            report("doLogout");

            sdk.doExitApp();
            // sure confirms the exit dialog, which is what makes the exit report.
            press("sure");
            report("doExitApp");
        } finally {
            SdkTestHost.stopServer();
        }
    }
}
