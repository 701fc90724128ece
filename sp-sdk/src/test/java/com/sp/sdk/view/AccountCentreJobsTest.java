/*
 * Drives the user centre end to end against the stub SdkServer. Each test registers an account,
 * logs in through the login screen and opens the centre through the float ball and
 * NavigationActivity. It then exercises one job: changing the password, binding and then changing
 * a phone, real-name certification, customer service and logout, account deletion, or authorizing
 * another device by QR code. Each dialog is picked up as ShadowDialog's latest dialog, so every
 * step expects the dialog it just opened to be the newest one. freshPhone calls freshPhoneState
 * before each test.
 */
package com.sp.sdk.view;

import static com.sp.sdk.view.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import cc.sp.app_spgame.MasterActivity;

import com.king.zxing.CaptureHelper;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.NavigationActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.view.scan.CustomActivity;
import com.sp.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The user centre reached from the float ball after login, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreJobsTest extends ServerTestBase {
    @Before
    public void freshPhone() {
        freshPhoneState();
    }

    /**
     * The account is added to the stub server first, because the login is checked against it.
     * openLogin fills the one-slot array with the launched game activity, which is returned once
     * the password login is done.
     */
    static MasterActivity loggedIn(String user, String password) throws Exception {
        SdkTestHost.server.addAccount(user, password);
        MasterActivity[] game = new MasterActivity[1];
        passwordLogin(openLogin(game), user, password);
        return game[0];
    }

    /**
     * Sends a down and then an up at (10,10), so the view's own touch handling sees a tap, unlike
     * a direct performClick.
     */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Float ball, its "账号" item, then the account button of the screen that opens: the user centre. */
    static Dialog openCentre(MasterActivity game) {
        // The float ball is a window-level view, so it is looked for among the window manager's
        // views rather than in the game's layout.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatLayout) tap(v);
        }
        // The ball's tap shows a popup menu, and its first child is taken as the account entry.
        ViewGroup menu = (ViewGroup) FloatManager.getInstance(game).getPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        // The menu entry only starts NavigationActivity by intent, so the test builds that
        // activity from the last started intent.
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, lastStarted()).setup().get();
        ReflectionHelpers.setStaticField(ButtonUtil.class, "lastClickTime", 0L); // a tap of its own, not a double tap
        nav.findViewById(id("sp_btn_account")).performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof UserCenterDialog);
        nav.findViewById(id("sp_btn_account")).performClick(); // a quick second tap opens nothing more
        assertEquals(centre, ShadowDialog.getLatestDialog());
        return centre;
    }

    @Test
    public void passwordIsChangedFromTheCentre() throws Exception {
        MasterActivity game = loggedIn("centre01", "secret01");
        click(openCentre(game), "rl_change_password");
        Dialog modify = ShadowDialog.getLatestDialog();
        assertTrue(modify instanceof ModifyPasswordDialog);
        type(modify, "et_password", "secret02");
        type(modify, "et_password_again", "secret02");
        // With the old-password field still empty, the client rejects the request with a toast
        // before contacting the server.
        click(modify, "btn_modify_password");
        assertEquals("[Client]：请输入旧密码", ShadowToast.getTextOfLatestToast());
        // An old password equal to the new one is also caught on the client.
        type(modify, "et_old_password", "secret02");
        click(modify, "btn_modify_password");
        assertEquals("[Client]：新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        type(modify, "et_old_password", "secret01");
        click(modify, "btn_modify_password");
        waitShown("密码修改成功");
        assertFalse(modify.isShowing());
        // Logging in again with the new password shows that the change reached the server.
        SPLogin login = relogin(game);
        click(login, "tv_change_account");
        passwordLogin(login, "centre01", "secret02");
    }

    @Test
    public void phoneIsBoundThenChangedInTwoSteps() throws Exception {
        MasterActivity game = loggedIn("centre02", "secret01");
        Dialog centre = openCentre(game);
        // Without a bound phone this row opens BindMobileDialog; after binding, the same row opens
        // ChangePhoneDialog.
        click(centre, "rl_user_safe_setting");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindMobileDialog);
        click(bind, "btn_code");
        assertEquals("[Client]：请输入手机号", ShadowToast.getTextOfLatestToast());
        type(bind, "et_phone", "13800000011");
        pressOffline(bind, "btn_code");
        withCode(bind, "13800000011");
        waitToast("绑定成功");
        assertFalse(bind.isShowing());
        // The centre masks the bound number, keeping its first three and last four digits.
        assertEquals("138****0011", text(centre, "txt_user_safe_setting_next"));
        centre.dismiss();

        // A fresh centre is opened, so the safe-setting row now leads to the change-phone dialog.
        click(openCentre(game), "rl_user_safe_setting");
        Dialog change = ShadowDialog.getLatestDialog();
        assertTrue(change instanceof ChangePhoneDialog);
        type(change, "et_phone", "13800000011");
        pressOffline(change, "btn_code");
        // Changing the phone takes two steps: a code for the current number, then a code for the
        // new number. Success logs the user out.
        withCode(change, "13800000011");
        waitToast("验证通过");
        withCode(change, "13800000012");
        waitShown("[Client]：换绑成功，请重新登录..");
        waitToast("登出成功");
        // An empty demoUser means the game's shown user was cleared by the logout.
        assertEquals("", demoUser(game));
    }

    @Test
    public void realNameIsCertifiedFromTheCentre() throws Exception {
        MasterActivity game = loggedIn("centre03", "secret01");
        Dialog centre = openCentre(game);
        click(centre, "rl_identity_verification");
        Dialog idCard = ShadowDialog.getLatestDialog();
        assertTrue(idCard instanceof AccSecurityDialog);
        // An empty name is rejected on the client before any request is made.
        click(idCard, "btn_identity_verification");
        assertEquals("[Client]：请输入您的姓名", ShadowToast.getTextOfLatestToast());
        type(idCard, "et_name", "张三");
        type(idCard, "et_id_card", "110105199003071230");
        pressOffline(idCard, "btn_identity_verification");
        // The first id card is refused by the server with an error toast; the corrected one is
        // accepted.
        click(idCard, "btn_identity_verification");
        waitToast("姓名或身份证号码有误");
        type(idCard, "et_id_card", "110105199003071239");
        click(idCard, "btn_identity_verification");
        waitToast("实名认证成功");
        assertFalse(idCard.isShowing());
        assertEquals("已认证", text(centre, "txt_rl_identity_verification_next"));
        // Once certified, the row is disabled so certification cannot be started again.
        assertFalse(view(centre, "rl_identity_verification").isEnabled());
    }

    @Test
    public void customerServiceAndLogoutFromTheHeader() throws Exception {
        MasterActivity game = loggedIn("centre04", "secret01");
        Dialog centre = openCentre(game);
        click(centre, "sp_btn_custom");
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service instanceof CustomerDialog);
        click(service, "btn_contact");
        Intent web = lastStarted();
        // The contact button opens the service page in WebViewActivity at the server's /kf path.
        assertEquals(SdkServer.BASE + "/kf", web.getStringExtra(WebViewActivity.URL_TAG));
        service.dismiss();

        click(centre, "sp_btn_exit");
        // Logout asks for confirmation first, and positive_text confirms it.
        click(dialogWith("你确定要退出当前账号吗"), "positive_text");
        waitToast("登出成功");
        assertEquals("", demoUser(game));
        assertFalse(centre.isShowing());
    }

    @Test
    public void accountDeletionPageTellsTheGame() throws Exception {
        MasterActivity game = loggedIn("centre05", "secret01");
        // accountLogout does not log out directly. It opens the deletion page in a web view, with
        // the current session id in the URL.
        SPGameController.getInstance().accountLogout();
        Intent web = lastStarted();
        String url = web.getStringExtra(WebViewActivity.URL_TAG);
        assertTrue(url, url.startsWith(SdkServer.BASE + "/user/log_off?session_id=" + Constant.sessionId));
        new JSMethod(game).accLogout("centre05"); // the page's script once the user confirms
        waitToast("账号已注销");
        assertEquals("", demoUser(game));
        // Both the game and MasterAPI lose the user name once the page reports the deletion.
        assertEquals("", MasterAPI.getInstance().getUserName());
    }

    @Test
    public void scanningAnotherDevicesCodeAuthorizesIt() throws Exception {
        MasterActivity game = loggedIn("centre06", "secret01");
        Dialog centre = openCentre(game);
        click(centre, "rl_user_safe_setting");
        withCode(ShadowDialog.getLatestDialog(), "13800000016");
        waitToast("绑定成功");
        final String[] uid = new String[1];
        new LoginModel(game).getQrCode((type, result) -> uid[0] = result); // the other device's login screen
        // The code arrives through an asynchronous callback, so the test polls for up to ten
        // seconds.
        assertTrue(SdkTestHost.waitFor(() -> uid[0] != null, 10000));
        // The callback result is JSON, and only its qrcode_uid is what the scanner would read.
        String code = new JSONObject(uid[0]).getString("qrcode_uid");

        click(centre, "sp_btn_scancode");
        NavigationActivity nav = (NavigationActivity) MasterAPI.getInstance().navigatorActivity;
        // Grants the camera permission and replays the permission result to NavigationActivity,
        // after which the scanner activity has been started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        nav.onRequestPermissionsResult(110, new String[]{"android.permission.CAMERA"}, new int[]{0});
        CustomActivity scanner = Robolectric.buildActivity(CustomActivity.class, lastStarted()).setup().get();
        // The scanner's CaptureHelper is fetched by reflection and handed the code, so the decode
        // result arrives without a camera.
        CaptureHelper camera = ReflectionHelpers.getField(scanner, "mCaptureHelper");
        camera.onResult(code);
        click(dialogWith("是否允许其他设备登录您的账号"), "other");
        waitToast("授权成功");
        // A second authorization of the same code is refused, because the scan already authorized
        // it.
        assertFalse(SdkTestHost.server.authorizeQrcode(code, "centre06"));
    }
}
