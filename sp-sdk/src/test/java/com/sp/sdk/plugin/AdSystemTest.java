/*
 * Sets SP_CHANNEL in the game config, initialises AdSystem, and drives register, pay, push and
 * exit calls through it and MasterAPI. Each result is checked in the text the reporting SDKs write
 * to the Robolectric log under their own tags. Every check therefore depends on those SDKs' exact
 * log messages, plus a few SharedPreferences counters. The last two tests read the OAID directly
 * and compare it with the device id.
 */
package com.sp.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.plugin.utils.CommonUtils;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.WsManager;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdkmake.R;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Issues 7 and 15: the ad back end picked from the channel reports through its SDK and the log check records
 * what the SDK confirmed; crash reporting starts with init; the OAID becomes the device id.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSystemTest extends ServerTestBase {
    /**
     * Joins each message logged under the tag, one per line. With nothing logged the result is an
     * empty string, so contains checks simply fail.
     */
    static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * The channel has to be in the game config before init reads it. Calling this again with
     * another channel is how a test switches back end partway through.
     */
    static void initWithSpChannel(String spChannel) {
        MainSDK.getGameConfig().put("SP_CHANNEL", spChannel);
        AdSystem.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gameLaunchReportsActivationAndRoleDataWhichTheLogCheckRecords() throws Exception {
        // The channel is set before launch so that the game's own start-up init picks it up.
        MainSDK.getGameConfig().put("SP_CHANNEL", "kuaishou_7");
        MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
        TextView role = game.findViewById(R.id.ll_float_red_packet);
        // The test waits up to 15 s for this view to get any text before checking activation.
        assertTrue(SdkTestHost.waitFor(() -> role.getText().length() > 0, 15000));
        // 2 s after init, once the server answered /sdk/device_active with send
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The active preference turning true marks activation as recorded. The log must show the
        // SDK's activation success, and the crash reporter must hold the app id set at init.
        assertTrue(SdkTestHost.waitFor(() -> CommonUtils.getPreference(game, "active", false), 15000));
        assertTrue(log("[KS_LOG_1.0.12]").contains("report log success EVENT_ACTIVE"));
        assertEquals("spBuglyId", CrashReport.getAppID());
        // The cash-coupon button leads to a create-role report, found in the log by its role name.
        game.findViewById(R.id.txt_rl_cash_coupon).performClick();
        assertTrue(SdkTestHost.waitFor(() -> log("[KS_LOG_1.0.12]").contains("EVENT_GAME_CREATE_ROLE role=恶魔猎人"), 15000));
    }

    @Test
    public void pushedRegisterAndPayAreReportedOnlyWhenSentAndExitReachesTheSdk() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        initWithSpChannel("gdt_01");
        MasterAPI api = MasterAPI.getInstance();
        // Only u3 is reported: the first response has send false and the second has register
        // false, and both are skipped.
        api.eventUpRegister("{\"status\":0,\"register\":true,\"send\":false}", "u1");
        api.eventUpRegister("{\"status\":0,\"register\":false}", "u2");
        api.eventUpRegister("{\"status\":0}", "u3");
        // the pay socket the pushes come on
        OkHttp.getInstance(act).wsBaseManager = new WsManager.Builder(act).build();
        // o1 has send false and is skipped. o2 is reported with its 2.00 amount as 200, so neither
        // 600 nor u1 or u2 may appear in the log.
        api.ADPush("ad_purchase", new JSONObject("{\"order_id\":\"o1\",\"amount\":\"6.00\",\"send\":false}"));
        api.ADPush("ad_purchase", new JSONObject("{\"order_id\":\"o2\",\"amount\":\"2.00\",\"send\":true,\"first_pay\":true}"));
        String gdt = log("gdt_action");
        assertFalse(gdt, gdt.contains("u1") || gdt.contains("u2") || gdt.contains("600"));
        assertTrue(gdt, gdt.contains("REGISTER {\"username\":\"u3\"}") && gdt.contains("PURCHASE {\"value\":200}"));
        // The purchase counter is polled because it may be written after the log line. The
        // equality below then requires each counter to be exactly 1.
        SdkTestHost.waitFor(() -> (int) CommonUtils.getPreference(act, "purchase_times", 0) > 0, 5000);
        assertEquals("1 1", CommonUtils.getPreference(act, "register_times", 0) + " "
                + CommonUtils.getPreference(act, "purchase_times", 0));

        // Under uc_7, confirming the exit dialog's sure button must reach that SDK's exit hook,
        // seen as "App exit" in its log.
        initWithSpChannel("uc_7");
        SPGameController.getInstance().exit((code, msg) -> { });
        ShadowDialog.getLatestDialog().findViewById(XResourceUtil.getId(act, "sure")).performClick();
        assertTrue(log("GISM-LOGGER").contains("App exit"));
    }

    @Test
    public void gdtChannelReportsOnlySuccessfulRegisterAndPayInFen() throws Exception {
        initWithSpChannel("gdt_01");
        // The boolean is the success flag, so only u1 is reported. upPay takes yuan as a double.
        AdSystem.getInstance().upRegister("mobile", "u1", true);
        AdSystem.getInstance().upRegister("mobile", "u2", false);
        AdSystem.getInstance().upPay(6.49, new JSONObject());
        String gdt = log("gdt_action");
        assertTrue(gdt, gdt.contains("LogAction success: REGISTER {\"username\":\"u1\"}"));
        assertFalse(gdt, gdt.contains("u2"));
        assertTrue(gdt, gdt.contains("LogAction success: PURCHASE {\"value\":649}")); // 6.49 yuan is 649 fen
    }

    @Test
    public void ucChannelIsBuiltWithTheSpChannelAndPaysTheAmount() {
        initWithSpChannel("uc_7");
        // With an empty first argument, this back end logs the register type as def. The pay event
        // carries the amount in yuan and the channel string.
        AdSystem.getInstance().upRegister("", "u1", true);
        AdSystem.getInstance().upPay(6.0, new JSONObject());
        String uc = log("GISM-LOGGER");
        assertTrue(uc, uc.contains("ev_ac=register {success=true, type=def} success=1"));
        assertTrue(uc, uc.contains("ev_ac=pay {success=true, amount=6.0, channel=uc_7"));
    }

    @Test
    public void oaidReadOnTheDeviceBecomesTheDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12ab34cd");
        // getOaid is private in MainController, so it is invoked by reflection after
        // setAccessible.
        Method getOaid = MainController.class.getDeclaredMethod("getOaid");
        getOaid.setAccessible(true);
        getOaid.invoke(MainController.getInstance());
        String oaid = OaIdApi.getInstance().getOAID();
        // The OAID must be 36 characters, the length of a hyphenated UUID string, and getImei must
        // return that same value.
        assertEquals(36, oaid.length());
        assertEquals(oaid, XDeviceManager.getInstance().getImei(app));
    }

    @Test
    public void huaweiOaidComesFromHmsUnlessAdTrackingIsLimited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HUAWEI");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12ab34cd");
        // Runs twice: limit_ad_tracking 0 must give a 36-character OAID and 1 an empty one. The
        // latch holds the test for up to 5 s until init's callback fires.
        for (int limit = 0; limit < 2; limit++) {
            Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", limit);
            CountDownLatch read = new CountDownLatch(1);
            OaIdApi.getInstance().init(app, result -> read.countDown());
            assertTrue(read.await(5, TimeUnit.SECONDS));
            assertEquals(limit == 0 ? 36 : 0, OaIdApi.getInstance().getOAID().length());
        }
    }
}
