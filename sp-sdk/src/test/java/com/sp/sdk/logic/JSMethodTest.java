/*
 * Logs a player in through JobSteps, opens the personal centre from the demo game, and then calls
 * the page's bridge methods straight from Java. Each test checks the effects those calls leave:
 * clipboard, cookies, the SDK's current user, toasts, dialogs, and the javascript: URL the page is
 * told to load. Answers that arrive after network work are polled with SdkTestHost.waitFor. Each
 * test logs in under a different name on the shared stub server.
 */
package com.sp.sdk.logic;

import static com.sp.sdk.JobSteps.loggedIn;
import static com.sp.sdk.JobSteps.page;
import static com.sp.sdk.JobSteps.url;
import static com.sp.sdk.JobSteps.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.JobSteps;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.MainLoadingDialog;
import com.sp.sdkmake.R;
import com.sp.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** What a page asks of the SDK through its "spsdk" bridge (JSMethod); no page script runs, so the calls are made as the page would. */
@RunWith(RobolectricTestRunner.class)
public class JSMethodTest extends ServerTestBase {
    /** The demo's personal-centre page and its bridge object. */
    static SPWebviewActivity centre(MasterActivity game) {
        // Clicking the history-account row is what opens the centre page, which page(game) then
        // hands back.
        game.findViewById(R.id.lv_history_account).performClick();
        return page(game).get();
    }

    static JSMethod bridge(SPWebviewActivity page) {
        // The bridge is read back from the page's WebView shadow under the name "spsdk". The cast
        // throws if another object was registered under that name.
        return (JSMethod) shadowOf(web(page)).getJavascriptInterface("spsdk");
    }

    @Test
    public void pageReadsUserAndConfigCopiesSyncsCookiesAndCloses() throws Exception {
        MasterActivity game = loggedIn("js01");
        SPWebviewActivity page = centre(game);
        JSMethod js = bridge(page);

        // getUserInfo and getGameConfig return JSON strings, so parsing them also checks they are
        // well formed. The sessionId must equal the one Constant holds after login.
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals("js01", user.getString("userName"));
        assertEquals(Constant.sessionId, user.getString("sessionId"));
        JSONObject config = new JSONObject(js.getGameConfig());
        assertEquals("1001", config.getString("gameId"));
        // The privacy URL sits in the nested "config" object and must point at the stub server's
        // base address.
        assertEquals(SdkServer.BASE + "/agreement/privacy.html", config.getJSONObject("config").getString("privacyProtocolUrl"));

        // copy must both fill the system clipboard and show a toast, and the toast is matched by
        // its exact text.
        js.copy("SP-CODE-1");
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SP-CODE-1", cm.getText().toString());
        assertEquals("[Client]：已经复制在剪切板中了哦！", ShadowToast.getTextOfLatestToast());

        // Clearing every cookie first means the assertion below sees only what syncCookies(1)
        // wrote.
        CookieManager.getInstance().removeAllCookie();
        js.syncCookies(0); // the page's own cookies, while it has none
        // Idling the main looper runs any main-thread work the previous call queued before the
        // next call starts.
        shadowOf(Looper.getMainLooper()).idle();
        js.syncCookies(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After syncCookies(1), the stub server's base URL must carry exactly one cookie:
        // session_id with the logged-in session.
        assertEquals("session_id=" + Constant.sessionId, CookieManager.getInstance().getCookie(SdkServer.BASE));

        js.wv_close();
        // The finish is polled for up to 2000 ms rather than checked at once.
        assertTrue(SdkTestHost.waitFor(page::isFinishing, 2000));
    }

    @Test
    public void wvDataRequestsAnswerThePageAndSurviveANetworkFailure() throws Exception {
        MasterActivity game = loggedIn("js02");
        // js03 exists only on the stub server, so the later type 6 login switches to an account
        // other than the one logged in.
        SdkTestHost.server.addAccount("js03", "pwjs03");
        SPWebviewActivity page = centre(game);
        JSMethod js = bridge(page);

        // In each wv_data request, type picks the action and method_name names the page function
        // that gets the result. The answer shows up as a "javascript:method_name(" URL loaded in
        // the page. For type 1 with a phone, the stub server must afterwards hold an SMS code for
        // that number.
        js.wv_data("{\"type\":1,\"phone\":\"13800000021\",\"method_name\":\"onCode\"}");
        assertTrue(SdkTestHost.waitFor(() -> url(page).startsWith("javascript:onCode("), 10000));
        assertNotNull(SdkTestHost.server.smsCode("13800000021"));

        // Type 5 sends a name and ID number, and "123" is rejected, so the callback carries the
        // error text checked below. A MainLoadingDialog must be showing right after the call and
        // hidden once the answer has arrived.
        js.wv_data("{\"type\":5,\"bd_name\":\"张三\",\"bd_idcard\":\"123\",\"method_name\":\"onIdCard\"}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof MainLoadingDialog && loading.isShowing());
        assertTrue(SdkTestHost.waitFor(() -> url(page).startsWith("javascript:onIdCard("), 10000));
        assertTrue(url(page).contains("姓名或身份证号码有误"));
        assertFalse(loading.isShowing());

        // After the type 6 login, MasterAPI reports js03, so the page login replaced the js02
        // session.
        js.wv_data("{\"type\":6,\"username\":\"js03\",\"password\":\"pwjs03\",\"method_name\":\"onLogin\"}");
        assertTrue(SdkTestHost.waitFor(() -> url(page).startsWith("javascript:onLogin("), 10000));
        assertEquals("js03", MasterAPI.getInstance().getUserName());

        // Type 7 needs only a main-looper idle before its callback appears, and the list must name
        // both js02 and js03.
        js.wv_data("{\"type\":7,\"method_name\":\"onAccounts\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(url(page).startsWith("javascript:onAccounts(") && url(page).contains("js02") && url(page).contains("js03"));

        // Type 12 logs out: the callback carries the logout text and the current user name becomes
        // empty.
        js.wv_data("{\"type\":12,\"method_name\":\"onLogout\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(url(page).startsWith("javascript:onLogout(") && url(page).contains("登出成功"));
        assertEquals("", MasterAPI.getInstance().getUserName());

        // a request the page sends without a callback of its own, while the server can't be reached
        String base = Constant.BASE_URL;
        // Nothing is expected to listen on port 1, so the type 3 password change fails. BASE_URL
        // is restored in finally so later tests reach the stub server again.
        Constant.BASE_URL = "http://127.0.0.1:1/";
        try {
            js.wv_data("{\"type\":3,\"old_password\":\"a\",\"password\":\"b\"}");
            // With no method_name there is no callback to wait for, so the test waits for the
            // dialog shown for the request to close, even though the request failed.
            Dialog changing = ShadowDialog.getLatestDialog();
            assertTrue(SdkTestHost.waitFor(() -> !changing.isShowing(), 10000));
        } finally {
            Constant.BASE_URL = base;
        }
    }

    @Test
    public void accountRegisteredOnThePageStillNeedsRealNameToLogIn() throws Exception {
        MasterActivity game = loggedIn("js05");
        SPWebviewActivity page = centre(game);
        JSMethod js = bridge(page);
        // Type 8 registers a new account on the stub server through the page.
        js.wv_data("{\"type\":8,\"username\":\"js06new\",\"password\":\"pwjs06\",\"method_name\":\"onRegister\"}");
        assertTrue(SdkTestHost.waitFor(() -> url(page).startsWith("javascript:onRegister("), 10000));
        // Setting mIsIdcardVerify to 1 turns on the real-name rule. The fresh, unverified
        // account's login is then refused with a toast, and the current user stays js05.
        MasterAPI.getInstance().mIsIdcardVerify = 1;
        js.wv_data("{\"type\":6,\"username\":\"js06new\",\"password\":\"pwjs06\",\"method_name\":\"onLogin\"}");
        assertTrue(SdkTestHost.waitFor(() -> "[Client]：必须实名认证，才能正常登录游戏！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("js05", MasterAPI.getInstance().getUserName());
    }

    @Test
    public void personalCentrePageDeletesTheAccountSavesACopyAndWithdrawsConsent() throws Exception {
        MasterActivity game = loggedIn("js04");
        JSMethod js = bridge(centre(game));
        // After accLogout the user name is empty and a toast confirms the deletion. The centre row
        // then refuses with a not-logged-in toast, and the shop entry starts no activity.
        js.accLogout("js04");
        assertEquals("", MasterAPI.getInstance().getUserName());
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.lv_history_account).performClick();
        assertEquals("[Client]：未登录，请登录后再操作", ShadowToast.getTextOfLatestToast());
        JobSteps.withText(game.getWindow().getDecorView(), "周边商城").performClick();
        assertNull(shadowOf(game).getNextStartedActivity());

        // onJsClick reads type as a string. For "2", a personal-info copy is inserted through the
        // content resolver, checked by the display name of the most recent insert.
        js.onJsClick("{\"type\":\"2\"}");
        List<ShadowContentResolver.InsertStatement> saved =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        assertTrue(saved.get(saved.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
                .startsWith("sp_personal_info_"));

        // JobSteps.trapExit captures the exit that type "1" makes, and its status is read back
        // from JobSteps.exitStatus. releaseExit in finally undoes the trap even if the call
        // throws.
        JobSteps.trapExit();
        try {
            js.onJsClick("{\"type\":\"1\"}");
        } finally {
            JobSteps.releaseExit();
        }
        assertEquals(Integer.valueOf(0), JobSteps.exitStatus);
        assertTrue(game.isFinishing());
        // The preference is read with a default of true, so false here means the stored consent
        // was turned off.
        assertFalse(XPreferenceUtil.getPreference(game, Constant.IS_AGREE_LOGIN_SCHEME, true));
    }
}
