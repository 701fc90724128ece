/*
 * Turns on one server config switch per test and checks the gate it puts in front of a login:
 * binding a phone, real-name certification with minors turned away, a night warning for
 * uncertified accounts, and the channel login. defaults puts every switch and the holiday flag
 * back after each test, because the stub server is shared with later tests.
 */
package com.sp.sdk.view;

import static com.sp.sdk.view.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.logic.Constant;
import com.sp.stub.server.SdkServer;
import com.sp.sdkmake.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the server's config switches put in front of a login, and the channel login. */
@RunWith(RobolectricTestRunner.class)
public class LoginGatesTest extends ServerTestBase {
    /**
     * Used only as an adult id card and a minor's id card in the tests below.
     */
    static final String ADULT_ID = "110105199003071239", MINOR_ID = "110105201503071235";

    @Before
    public void freshPhone() {
        freshPhoneState();
    }

    @After
    public void defaults() {
        SdkServer s = SdkTestHost.server;
        s.setConfig("bind_cellphone", "0");
        s.setConfig("adult_verify", "0");
        s.setConfig("adult_verify_skip", -1);
        s.setConfig("anti_addiction", 0);
        s.setConfig("login_time_limit", 0);
        // The default window starts at 21:00 and ends at 20:00, so it runs across midnight.
        s.setConfig("login_verify_start", "21:00");
        s.setConfig("login_verify_end", "20:00");
        s.setConfig("login_swift", 0);
        s.holiday = -1;
    }

    /**
     * Formats the wall clock shifted by the given minutes as HH:mm. For example, -60 at 14:30
     * gives 13:30.
     */
    static String hm(int minutesFromNow) {
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L));
    }

    static void login(SPLogin login, String user, String password) {
        type(login, "et_login_username", user);
        type(login, "et_login_password", password);
        click(login, "btn_login_login");
    }

    /** Real-name gate: certifies with the id card in the dialog it opens, then logs in again. */
    static void certifyThenLogin(SPLogin spLogin, String user, String idCard) throws Exception {
        SdkTestHost.server.addAccount(user, "secret01");
        login(spLogin, user, "secret01");
        // The server refuses the uncertified login, and the client opens the certification dialog
        // on top of the login screen.
        waitToast("必须实名认证，才能正常登录游戏");
        Dialog id = ShadowDialog.getLatestDialog();
        assertTrue(id instanceof AccSecurityDialog);
        type(id, "et_name", "李四");
        type(id, "et_id_card", idCard);
        click(id, "btn_identity_verification");
        waitToast("实名认证成功");
        // After certifying, the same login screen, with its fields still filled, is submitted
        // again.
        click(spLogin, "btn_login_login");
    }

    @Test
    public void bindPhoneFirstWhenTheServerAsks() throws Exception {
        SdkTestHost.server.setConfig("bind_cellphone", "1");
        SdkTestHost.server.addAccount("gate0001", "secret01");
        MasterActivity[] game = new MasterActivity[1];
        SPLogin spLogin = openLogin(game);
        login(spLogin, "gate0001", "secret01");
        waitToast("为了您的账号安全,需要绑定手机才能进入游戏!");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindMobileDialog);
        // While the phone is unbound, the game has no logged-in user.
        assertEquals("", demoUser(game[0]));
        withCode(bind, "13800000021");
        waitToast("绑定成功");
        // Binding does not log in by itself, so the login button is pressed again.
        click(spLogin, "btn_login_login");
        waitToast("登录成功");
        assertEquals("gate0001", demoUser(game[0]));
    }

    @Test
    public void realNameFirstThenMinorsTurnedAwayInTheClosedHours() throws Exception {
        SdkTestHost.server.setConfig("adult_verify", "1");
        SdkTestHost.server.setConfig("adult_verify_skip", 0);
        SdkTestHost.server.setConfig("anti_addiction", 1);
        // The login window is set to run from an hour ago to an hour ahead, in the HH:mm form the
        // server hands out.
        SdkTestHost.server.setConfig("login_verify_start", hm(-60));
        SdkTestHost.server.setConfig("login_verify_end", hm(60));
        MasterActivity[] game = new MasterActivity[1];
        SPLogin spLogin = openLogin(game);
        certifyThenLogin(spLogin, "gate0002", MINOR_ID);
        dialogWith("未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。");
        assertEquals("", demoUser(game[0]));
        // An adult id passes the same gates on the same login screen and is logged in.
        certifyThenLogin(spLogin, "gate0003", ADULT_ID);
        waitToast("登录成功");
        assertEquals("gate0003", demoUser(game[0]));
    }

    @Test
    public void minorsAreTurnedAwayOnWorkdaysWithoutAWindow() throws Exception {
        SdkTestHost.server.setConfig("adult_verify", "1");
        SdkTestHost.server.setConfig("adult_verify_skip", 0);
        // Sets the holiday flag to 0, and leaves the login window at its defaults.
        SdkTestHost.server.holiday = 0;
        MasterActivity[] game = new MasterActivity[1];
        SPLogin spLogin = openLogin(game);
        certifyThenLogin(spLogin, "gate0004", MINOR_ID);
        dialogWith("未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。");
        assertEquals("", demoUser(game[0]));
        // Refused, the login screen stays open for another attempt.
        assertTrue(spLogin.isShowing());
    }

    @Test
    public void uncertifiedAccountsAreWarnedAtNightAndMayCertifyLater() throws Exception {
        SdkTestHost.server.setConfig("login_time_limit", 1);
        SdkTestHost.server.setConfig("adult_verify_skip", 0);
        SdkTestHost.server.addAccount("gate0005", "secret01");
        MasterActivity[] game = new MasterActivity[1];
        login(openLogin(game), "gate0005", "secret01");
        Dialog warn = dialogWith("根据国家相关规定,每日22:00至次日8:00未实名的用户不可登录游戏");
        // other dismisses the warning, and the login goes on.
        click(warn, "other");
        waitToast("登录成功");
        assertEquals("gate0005", demoUser(game[0]));
    }

    @Test
    public void channelLoginAndTheSwitchToTheSdkLogin() throws Exception {
        // SDK_CHANNEL in the game config and login_swift on the server turn on the channel login
        // button.
        MainSDK.getGameConfig().put("SDK_CHANNEL", "1");
        SdkTestHost.server.setConfig("login_swift", 1);
        MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
        final TextView role = game.findViewById(R.id.ll_float_red_packet);
        // Waits until the game's view shows text, as a sign that the launch finished.
        assertTrue(SdkTestHost.waitFor(() -> role.getText().length() > 0, 15000));
        idle(3);
        game.findViewById(R.id.line3).performClick();
        SPLogin spLogin = shownLogin();
        assertEquals("QQ登陆", text(spLogin, "tv_ohter_login"));
        click(spLogin, "tv_ohter_login");
        waitToast("登录成功");
        idle(1);
        assertEquals(1, SdkTestHost.server.received("/login/open_auth/!/platform/sp").size()
                + SdkTestHost.server.received("/game/combine_sdk/login").size()); // one login, one result
        assertFalse(spLogin.isShowing());
        String user = demoUser(game);
        // Channel users get names beginning with sp_, and MasterAPI holds the same name.
        assertTrue(user, user.startsWith("sp_"));
        assertEquals(user, MasterAPI.getInstance().getUserName());
        SPGameController.getInstance().accountLogout(); // the deletion page needs the channel login's session
        String url = lastStarted().getStringExtra(WebViewActivity.URL_TAG);
        assertFalse(Constant.sessionId.isEmpty());
        // The channel session id appears in the URL as a query parameter, and the URL ends with
        // sdk_type=2.
        assertTrue(url, url.contains("?session_id=" + Constant.sessionId + "&") && url.endsWith("&sdk_type=2"));
    }
}
