/*
 * Drives registration from the SDK login dialog against the shared fake server: the one-click
 * guest account and the register screen with its checks. Each test resets static SDK state first,
 * then ends by logging in as the new account and reading the demo's username.
 */
package com.sp.sdk.view;

import static com.sp.sdk.view.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.utils.XDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login dialog: one-click guest account and the register screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends ServerTestBase {
    @Before
    public void freshPhone() {
        freshPhoneState();
    }

    @Test
    public void oneClickGuestAccountIsRegisteredOnceAndLogsIn() throws Exception {
        MasterActivity[] game = new MasterActivity[1];
        SPLogin login = openLogin(game);
        click(login, "quick_register");
        waitToast("注册成功,由于账号无法永久保存,请尽快绑定手机号,以免账号丢失");
        // The guest account's username is the device IMEI from XDeviceManager, filled into the
        // login form.
        String imei = XDeviceManager.getInstance().getImei(RuntimeEnvironment.getApplication());
        assertEquals(imei, text(login, "et_login_username"));
        assertFalse(imei.endsWith(text(login, "et_login_password"))); // the password is not read off the device id
        click(login, "quick_register");
        // A second one-click register on the same device is refused with this toast instead of
        // creating another account.
        assertEquals("[Client]：本机已有账号，请直接登录", ShadowToast.getTextOfLatestToast());
        click(login, "btn_login_login");
        waitToast("登录成功");
        assertEquals(imei, demoUser(game[0]));
    }

    @Test
    public void registerScreenFiltersChecksSavesAPictureAndReturnsToLogin() throws Exception {
        SdkTestHost.server.addAccount("taken001", "secret01");
        MasterActivity[] game = new MasterActivity[1];
        SPLogin login = openLogin(game);
        click(login, "txt_register");
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register instanceof SPRegister);
        // The register dialog replaces the login dialog until registration succeeds.
        assertFalse(login.isShowing());
        type(register, "et_register_username", "gmhero01");
        type(register, "et_register_password", "secret01");
        ((TextView) view(register, "et_register_password")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请先同意用户协议和隐私协议。", ShadowToast.getTextOfLatestToast());
        click(register, "btn_register_register");
        // Until the privacy box is ticked, both the keyboard Done action and the register button
        // stop at the agreement toast.
        assertEquals("请先同意用户协议和隐私协议。", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(register, "sp_cb_privacy")).setChecked(true);
        click(register, "btn_register_register");
        // Example: gmhero01 comes back as **hero01, so the typed name is rewritten in the field,
        // and the format toast for 6-20 letters, digits or underscores follows.
        assertEquals("**hero01", text(register, "et_register_username"));
        assertEquals("账号须为6-20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        type(register, "et_register_username", "taken001");
        click(register, "btn_register_register");
        // The server rejects a name that is already taken.
        waitToast("用户名已存在");
        type(register, "et_register_username", "newhero01");
        click(register, "btn_register_register");
        // Success saves an account screenshot to the gallery, closes the register dialog and
        // reopens login with the new name filled in.
        waitToast("帐号信息截图已保存到相册中");
        assertFalse(register.isShowing());
        assertTrue(login.isShowing());
        assertEquals("newhero01", text(login, "et_login_username"));
        click(login, "btn_login_login");
        waitToast("登录成功");
        assertEquals("newhero01", demoUser(game[0]));
    }
}
