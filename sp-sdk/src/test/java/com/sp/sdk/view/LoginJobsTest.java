/*
 * Drives the demo game through its login button against the shared fake server from SdkTestHost,
 * covering password, phone-code, QR, saved-account and forgotten-password logins. Each test opens
 * the SDK login dialog with openLogin, types into widgets found by resource name, and waits for
 * the toast the SDK shows, since replies arrive asynchronously. Accounts and notices are put on
 * the server before the demo launches.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sp.sdk.view.LoginSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the demo's login button: password, phone and SMS code, QR code, saved accounts, "can't log in". */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the QR socket (wss://)
public class LoginJobsTest extends ServerTestBase {
    @Before
    public void freshPhone() {
        // Static fields such as the session id outlive one test, so each test starts with an empty
        // session and the storage path rebuilt from the current external storage directory.
        freshPhoneState();
    }

    @Test
    public void passwordLoginFromTheDemoReachesTheGame() throws Exception {
        SdkTestHost.server.addAccount("player01", "secret01");
        long now = System.currentTimeMillis() / 1000;
        // Notice type 2 with a window from one minute ago to one hour ahead, so it is active now
        // and pops up after the login below.
        SdkTestHost.server.setNotice(2, "今晚维护", "", now - 60, now + 3600);
        MasterActivity[] game = new MasterActivity[1];
        SPLogin login = openLogin(game);
        type(login, "et_login_username", "player01");
        click(login, "btn_login_login");
        // An empty password is refused before any request is sent, both from the button and from
        // the keyboard's Done action below.
        assertEquals("[Client]：请输入密码", ShadowToast.getTextOfLatestToast());
        ((TextView) view(login, "et_login_password")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("[Client]：请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, "et_login_password", "wrong1");
        click(login, "btn_login_login");
        waitToast("密码错误");
        // The rejected attempt leaves no password stored for player01's saved account.
        assertEquals("", CommonUtil.getLoginAccount("player01").getPassword());
        passwordLogin(login, "player01", "secret01");
        assertEquals("player01", demoUser(game[0]));
        // A successful login leaves a session id, a saved token preference, a closed dialog and
        // the floating button shown.
        assertFalse(Constant.sessionId.isEmpty());
        assertFalse(((String) XPreferenceUtil.getPreference(game[0], "token", "")).isEmpty());
        assertFalse(login.isShowing());
        assertTrue(FloatManager.getInstance(game[0]).isShow);
        dialogWith("今晚维护");
        // The server is shared across tests, so the notice is switched off again with an empty
        // window.
        SdkTestHost.server.setNotice(2, "", "", 0, 0);
    }

    @Test
    public void firstPhoneLoginOnAnotherDeviceAsksForAPassword() throws Exception {
        String phone = "13800000001";
        // The device id preference is read at login; changing it later makes the same phone look
        // like a new device.
        XPreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "SPDeviceId", "device-a-0001");
        MasterActivity[] game = new MasterActivity[1];
        SPLogin login = openLogin(game);
        click(login, "txt_login_phone");
        click(login, "bt_send_verification_code");
        assertEquals("[Client]：请输入手机号", ShadowToast.getTextOfLatestToast());
        phoneLogin(login, phone);
        waitToast("登录成功");
        assertEquals(phone, demoUser(game[0]));

        SdkTestHost.server.addAccount("player02", "secret02");
        login = relogin(game[0]);
        click(login, "tv_change_account");
        passwordLogin(login, "player02", "secret02");
        // Moving from device-a to device-b before the same phone logs in again is what brings up
        // the password step.
        XPreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "SPDeviceId", "device-b-0002");
        login = relogin(game[0]);
        click(login, "tv_change_account");
        phoneLogin(login, phone);
        // The password-setting dialog replaces the login dialog, and confirming it completes the
        // login.
        Dialog setPsw = dialogWith("密码设置");
        assertFalse(login.isShowing());
        type(setPsw, "et_set_password", "phonepw1");
        click(setPsw, "btn_spsw_comfire");
        waitToast("登录成功");
        assertEquals(phone, demoUser(game[0]));
        // The new password is saved for the phone account only; player02's saved password stays as
        // it was.
        assertEquals("phonepw1", CommonUtil.getLoginAccount(phone).getPassword());
        assertEquals("secret02", CommonUtil.getLoginAccount("player02").getPassword());
    }

    @Test
    public void qrCodeShownAtLoginLogsInOnceAuthorized() throws Exception {
        SdkTestHost.server.addAccount("qrfriend", "secret02");
        MasterActivity[] game = new MasterActivity[1];
        SPLogin login = openLogin(game);
        click(login, "txt_login_code");
        final ImageView code = (ImageView) view(login, "ivCode");
        // The QR image arrives asynchronously, so the test waits up to ten seconds for a drawable
        // before using the server's latest code.
        assertTrue(SdkTestHost.waitFor(() -> code.getDrawable() != null, 10000));
        // Authorizing on the server acts as the scan by a logged-in user; the dialog then logs in
        // as qrfriend with no further input.
        assertTrue(SdkTestHost.server.authorizeQrcode(SdkTestHost.server.latestQrcode(), "qrfriend"));
        waitToast("登录成功");
        assertEquals("qrfriend", demoUser(game[0]));
    }

    @Test
    public void savedAccountsLogInAutomaticallySwitchAndDelete() throws Exception {
        SdkTestHost.server.addAccount("saved001", "secret01");
        SdkTestHost.server.addAccount("saved002", "secret02");
        MasterActivity[] game = new MasterActivity[1];
        passwordLogin(openLogin(game), "saved001", "secret01");

        SPLogin login = relogin(game[0]);
        // After one saved login, reopening the dialog shows the auto-login bar naming the last
        // account instead of the form.
        assertEquals(View.VISIBLE, view(login, "rl_auto_login").getVisibility());
        assertTrue(text(login, "tv_auto_login_username").contains("saved001"));
        // Moving the main looper clock three seconds lets the delayed auto login run without any
        // click.
        idle(3);
        waitToast("登录成功");
        assertEquals("saved001", demoUser(game[0]));

        login = relogin(game[0]);
        click(login, "tv_change_account");
        passwordLogin(login, "saved002", "secret02");

        login = relogin(game[0]);
        click(login, "tv_change_account");
        // The more arrow opens a popup of saved accounts; with saved001 and saved002 stored it has
        // two rows, the latest login first.
        click(login, "img_login_more");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(id("cs_lv_miltiaccount"));
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertTrue(shows(first, "saved002"));
        first.findViewById(id("img_multiaccount_delete")).performClick();
        // Deleting needs a confirmation; once confirmed the popup closes and the username field
        // falls back to the remaining account, saved001.
        click(dialogWith("是否真的要删除当前历史账号？"), "sure");
        assertFalse(pop.isShowing());
        assertEquals("saved001", text(login, "et_login_username"));
        assertEquals(0, CommonUtil.getLoginAccount("saved002").getStatus());

        click(login, "txt_login_forget_password");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The forget-account entry still lists saved002 in its history and can copy it to the
        // clipboard.
        menu.getContentView().findViewById(id("tv_forget_account")).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        assertTrue(forgot instanceof ForgetAccountDialog);
        ListView saved = (ListView) view(forgot, "lv_history_account");
        View row = saved.getAdapter().getView(0, null, saved);
        assertTrue(shows(row, "saved002"));
        row.findViewById(id("tv_copy_account")).performClick();
        assertEquals("[Client]：账号已复制在剪切板中", ShadowToast.getTextOfLatestToast());
        forgot.dismiss();

        // No password is typed here: the login goes through with the saved001 details that fill
        // the form after the delete.
        click(login, "btn_login_login");
        waitToast("登录成功");
        assertEquals("saved001", demoUser(game[0]));
    }

    @Test
    public void forgottenPasswordIsResetWithImageCaptchaAndSmsCode() throws Exception {
        String phone = "13800000002";
        MasterActivity[] game = new MasterActivity[1];
        SPLogin login = openLogin(game);
        phoneLogin(login, phone);
        waitToast("登录成功");

        login = relogin(game[0]);
        click(login, "tv_change_account");
        click(login, "txt_login_forget_password");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().getMeasuredWidth() > 0); // measured before it is placed left of the link
        menu.getContentView().findViewById(id("tv_forget_password")).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        assertTrue(reset instanceof ForgetPasswordDialog);
        final View image = view(reset, "img_answer");
        // The image captcha loads asynchronously and must be visible before the code request is
        // tried.
        assertTrue(SdkTestHost.waitFor(() -> ((ImageView) image).getDrawable() != null && image.getVisibility() == View.VISIBLE, 10000));
        type(reset, "et_account", phone);
        click(reset, "btn_code");
        assertEquals("[Client]：您还没输入图片中的答案", ShadowToast.getTextOfLatestToast());
        // The fake server exposes the expected captcha answer and the last SMS code per phone, so
        // the test can type them.
        type(reset, "et_answer", SdkTestHost.server.imageCaptcha());
        click(reset, "btn_code");
        waitToast("验证码发送成功，请注意查收");
        type(reset, "et_code", SdkTestHost.server.smsCode(phone));
        type(reset, "et_password", "newpass9");
        type(reset, "et_password_again", "newpass8");
        click(reset, "btn_forget_password");
        // Mismatched passwords, newpass9 against newpass8, are caught before the reset request.
        assertEquals("[Client]：两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, "et_password_again", "newpass9");
        click(reset, "btn_forget_password");
        waitToast("密码修改成功");
        assertFalse(reset.isShowing());
        passwordLogin(login, phone, "newpass9");
        assertEquals(phone, demoUser(game[0]));
    }
}
