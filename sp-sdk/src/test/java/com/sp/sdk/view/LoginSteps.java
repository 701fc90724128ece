package com.sp.sdk.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdkmake.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Steps a user takes through the demo and the SDK's login screens, shared by the account job tests. */
final class LoginSteps {
    static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private LoginSteps() {
    }

    /** A fresh phone for each test: the SDK's shared folder (account database) and the session start empty. */
    static void freshPhoneState() {
        FileManagerUtils.BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/spsdk";
        Constant.sessionId = "";
    }

    static int id(String name) {
        return XResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    static View view(Dialog d, String name) {
        return d.findViewById(id(name));
    }

    static void click(Dialog d, String name) {
        view(d, name).performClick();
    }

    static void type(Dialog d, String name, String text) {
        ((TextView) view(d, name)).setText(text);
    }

    static String text(Dialog d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    static boolean toasted(String text) {
        String t = ShadowToast.getTextOfLatestToast();
        return t != null && t.contains(text);
    }

    /** Waits until a toast reading exactly text has been shown (later ones may cover it). */
    static void waitShown(String text) throws Exception {
        assertTrue("toast " + text, SdkTestHost.waitFor(() -> ShadowToast.showedToast(text), 10000));
    }

    /** The activity started last. */
    static android.content.Intent lastStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitToast(String text) throws Exception {
        boolean shown = SdkTestHost.waitFor(() -> toasted(text), 10000);
        assertTrue("toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast(), shown);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The latest dialog showing that text. */
    static Dialog dialogWith(String text) throws Exception {
        Dialog[] found = new Dialog[1];
        SdkTestHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) found[0] = d;
            }
            return found[0] != null;
        }, 10000);
        assertNotNull("dialog with " + text, found[0]);
        return found[0];
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String demoUser(MasterActivity game) {
        return ReflectionHelpers.getField(game, "username");
    }

    /** Launches the demo, presses its login button, reads the storage note and grants storage: the login dialog. */
    static SPLogin openLogin(MasterActivity[] game) throws Exception {
        game[0] = SdkTestHost.launchGame(MasterActivity.class);
        final TextView role = game[0].findViewById(R.id.ll_float_red_packet);
        assertTrue(SdkTestHost.waitFor(() -> role.getText().length() > 0, 15000));
        idle(3);
        game[0].findViewById(R.id.line3).performClick();
        click(ShadowDialog.getLatestDialog(), "positive_text");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        game[0].onRequestPermissionsResult(102, STORAGE, new int[]{0, 0});
        return shownLogin();
    }

    static SPLogin shownLogin() {
        shadowOf(Looper.getMainLooper()).idle();
        SPLogin login = MasterAPI.getInstance().getLoginDialog();
        assertTrue(login.isShowing());
        return login;
    }

    /** Logs out with the demo's button and presses login again: the new login dialog. */
    static SPLogin relogin(MasterActivity game) throws Exception {
        game.findViewById(R.id.ll_auto).performClick();
        waitToast("登出成功");
        game.findViewById(R.id.line3).performClick();
        return shownLogin();
    }

    static void passwordLogin(SPLogin login, String user, String password) throws Exception {
        type(login, "et_login_username", user);
        type(login, "et_login_password", password);
        click(login, "btn_login_login");
        waitToast("登录成功");
    }

    /** Phone tab: sends the code, waits for the countdown, types it and logs in (privacy box ticked). */
    static void phoneLogin(SPLogin login, String phone) throws Exception {
        click(login, "txt_login_phone");
        type(login, "et_login_phone", phone);
        click(login, "bt_send_verification_code");
        final View send = view(login, "bt_send_verification_code");
        assertTrue(SdkTestHost.waitFor(() -> !send.isEnabled(), 10000));
        assertTrue(text(login, "bt_send_verification_code").endsWith("s"));
        type(login, "et_verification_code", SdkTestHost.server.smsCode(phone));
        ((CheckBox) view(login, "sp_cb_privacy")).setChecked(true);
        click(login, "btn_login_phone");
    }

    /** Presses the button while the server can't be reached: the failed request gives it back. */
    static void pressOffline(Dialog d, String button) throws Exception {
        String base = Constant.BASE_URL;
        Constant.BASE_URL = "http://127.0.0.1:1/";
        try {
            click(d, button);
            assertTrue(button, SdkTestHost.waitFor(() -> view(d, button).isEnabled(), 10000));
        } finally {
            Constant.BASE_URL = base;
        }
    }

    /** Asks for a code, types the one the server sent, and confirms. */
    static void withCode(Dialog d, String phone) throws Exception {
        type(d, "et_phone", phone);
        click(d, "btn_code");
        waitToast("验证码发送成功，请注意查收");
        type(d, "et_code", SdkTestHost.server.smsCode(phone));
        click(d, "btn_binding_phone");
    }
}
