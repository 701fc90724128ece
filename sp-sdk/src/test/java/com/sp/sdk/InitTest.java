/*
 * Checks the demo game's start against the account server from ServerTestBase: the demo role-name
 * field must fill once the SDK's init answers. The test-environment case stops the shared server,
 * starts one keyed with the pupu_test_client_id string, sets ENVIRONMENT to 0 and expects the
 * test-URL toast. The no-server case launches AgreeDialogActivity with no server running and
 * expects the error dialog. Both cases restart the shared server in finally, so later tests find
 * it running.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.activity.AgreeDialogActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdkmake.R;
import com.sp.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends ServerTestBase {
    static void launchFillsTheDemoRoleFields() throws Exception {
        final MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
        assertNotNull(game);
        // The view with id ll_float_red_packet is read as an EditText; its text filling in shows
        // that init has answered.
        final EditText name = game.findViewById(R.id.ll_float_red_packet);
        // The wait's result is not asserted; the equality check below fails if the text never
        // arrives.
        SdkTestHost.waitFor(() -> name.getText().length() > 0, 15000);
        assertEquals("恶魔猎人", name.getText().toString());
    }

    @Test
    public void productionInitFillsTheDemoRoleFields() throws Exception {
        launchFillsTheDemoRoleFields();
    }

    /** ENVIRONMENT 0: SDK_TEST_URL, said on screen, and pupu_test_client_id on both sides. */
    @Test
    public void testEnvironmentInitUsesTheTestUrlAndKey() throws Exception {
        SdkTestHost.stopServer();
        Context app = RuntimeEnvironment.getApplication();
        // The server is keyed with the same client-id string the app reads from its resources, so
        // both sides use one key in test mode.
        SdkServer test = new SdkServer(app.getString(XResourceUtil.getStringId(app, "pupu_test_client_id")));
        test.start();
        try {
            // Setting ENVIRONMENT before launch makes init use the test environment, which the
            // toast below must announce.
            MainSDK.getSdkBaseConfig().put("ENVIRONMENT", "0");
            launchFillsTheDemoRoleFields();
            assertTrue(ShadowToast.showedToast("注意当前为测试包，域名:http://127.0.0.1:18880/"));
        } finally {
            test.shutdown();
            SdkTestHost.startServer();
        }
    }

    /** No server answering: the launcher shows the SDK's error dialog and the game never starts. */
    @Test
    public void withoutServerTheLauncherShowsTheErrorDialog() throws Exception {
        SdkTestHost.stopServer();
        try {
            // A MAIN intent with the LAUNCHER category starts AgreeDialogActivity the way the home
            // screen would.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            AgreeDialogActivity agree = Robolectric.buildActivity(AgreeDialogActivity.class, launch).setup().get();
            // The error dialog appears only after the request fails, so it is polled for up to 15
            // s.
            assertTrue(SdkTestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("系统异常,请微信扫码或联系客服 ", text(d, "tip_text"));
            assertEquals("退出游戏", text(d, "sure"));
            assertEquals("联系客服", text(d, "other"));
            // No activity was started, so the game never opened.
            assertNull(shadowOf(agree).getNextStartedActivity());
        } finally {
            SdkTestHost.startServer();
        }
    }

    /**
     * Reads the text of a TextView in the dialog, found by its resource name.
     */
    static String text(Dialog d, String name) {
        return ((TextView) d.findViewById(XResourceUtil.getId(d.getContext(), name))).getText().toString();
    }
}
