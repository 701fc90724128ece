/*
 * Runs ADTestManager's auto-test in two ways. One goes through a launcher intent with startType 3
 * under a uc channel; the other calls startAutoTest directly under a gdt channel, with a
 * CaseCallBack that records callback order. Both tests set SP_CHANNEL in the shared game config
 * and init AdSystem before starting. Both then read Robolectric's captured logs to confirm the ad
 * reports were made, and call ebsUnregister on the activity once the cases are done.
 */
package com.sp.sdk.aotutest.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.plugin.utils.EventUtils;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.AgreeDialogActivity;
import com.sp.sdk.aotutest.minterface.CaseCallBack;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.plugin.AdSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Issues 7 and 15: the auto-test runs active, register, websocket and pay, each after the previous one
 * reported; a startType 3 launch starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ADTestManagerTest extends ServerTestBase {
    @Test
    public void startType3LaunchRunsTheCasesAndOpensTheGame() throws Exception {
        MainSDK.getGameConfig().put("SP_CHANNEL", "uc_7");
        // as the application inits the ad system for a uc build
        AdSystem.getInstance().init(RuntimeEnvironment.getApplication());
        // The startType extra must reach the game intent unchanged, as the assertion on the
        // started intent checks.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("startType", 3);
        AgreeDialogActivity agree = Robolectric.buildActivity(AgreeDialogActivity.class, launch).setup().get();
        Intent[] game = new Intent[1];
        assertTrue(SdkTestHost.waitFor(() -> (game[0] = shadowOf(agree).getNextStartedActivity()) != null, 15000));
        ADTestManager.getInstance().ebsUnregister(agree);
        assertEquals(3, game[0].getIntExtra("startType", 0));
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        // (?s) lets . cross newlines, so the pattern only needs an active success line somewhere
        // before a register success line in the joined log.
        assertTrue(log.toString(), log.toString().matches("(?s).*active case has success.*register case has success.*"));
    }

    @Test
    public void casesRunInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainSDK.getGameConfig().put("SP_CHANNEL", "gdt_01");
        AdSystem.getInstance().init(activity.getApplication());
        final List<String> seen = new ArrayList<>();
        ADTestManager.getInstance().startAutoTest(activity, new CaseCallBack() {
            public void onActiveCase() { seen.add("active"); }
            public void onGameDataCase() { seen.add("gameData"); }
            public void onPayCase() { seen.add("pay"); }
            public void onRegisterCase() { seen.add("register"); }
            public void onWsStatus() { seen.add("ws"); }
            public void onFail() { seen.add("fail"); }
        });
        // the websocket case's first message, as its listener posts it
        EventUtils.postEventBus("webSocket", "onMessage");
        ADTestManager.getInstance().ebsUnregister(activity);

        // No onGameDataCase or onFail call may appear: the joined list must be exactly active,
        // register, ws, pay.
        assertEquals("[active, register, ws, pay]", seen.toString());
        StringBuilder gdt = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gdt_action")) {
            gdt.append(item.msg).append('\n');
        }
        // The gdt_action log must show START_APP, REGISTER and then PURCHASE with value 100, in
        // that order; the brace is escaped because it is a regex metacharacter.
        assertTrue(gdt.toString(), gdt.toString().matches("(?s).*START_APP.*REGISTER.*PURCHASE \\{\"value\":100}.*"));
    }
}
