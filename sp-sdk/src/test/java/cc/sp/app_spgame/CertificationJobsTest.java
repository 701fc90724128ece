/*
 * Drives the demo's real-name buttons against the test server and checks what the SDK reports back
 * through toasts and the demo's reward dialog. Each test logs in accounts added to the server and
 * certifies them with generated ID numbers of a chosen age. It reads the result after every step,
 * so the steps must run in the written order: the info toast depends on the current login and
 * certification state.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sp.sdk.JobSteps;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.logic.Constant;
import com.sp.sdkmake.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: the demo's real-name buttons, getCertificationInfo and showCertification. */
@RunWith(RobolectricTestRunner.class)
public class CertificationJobsTest extends ServerTestBase {
    /**
     * Clicks the info button and polls for up to 10 s until the latest toast equals the expected
     * text exactly. The expected string is also the assertion message, so a failure shows the text
     * that was awaited.
     */
    private static void assertInfo(MasterActivity game, String toast) throws Exception {
        game.findViewById(R.id.bt_send_verification_code).performClick();
        assertTrue(toast, SdkTestHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void certificationInfoTellsNotLoggedInUncertifiedMinorAndAdult() throws Exception {
        Constant.sessionId = null; // a new process has no session (earlier tests here logged in)
        MasterActivity game = Demo.launch();
        assertInfo(game, "未登录   是否成年: 12年龄 :0");
        server.addAccount("cert1", "pwcert1");
        JobSteps.login(game, "cert1");
        assertInfo(game, "您还未实名认证,请先完成实名认证   是否成年: 9年龄 :0");
        Demo.certifyFromDemo(game, Demo.idCard(12));
        assertInfo(game, "未成年   是否成年: 10年龄 :12");
        // ll_auto is the demo's logout button. cert1 is logged out before cert2 is added, so the
        // adult case runs on a fresh, uncertified login rather than on cert1's session.
        game.findViewById(R.id.ll_auto).performClick();
        server.addAccount("cert2", "pwcert2");
        JobSteps.login(game, "cert2");
        Demo.certifyFromDemo(game, Demo.idCard(30));
        assertInfo(game, "已成年   是否成年: 11年龄 :30");
    }

    @Test
    public void showCertificationTurnsTheDemoDialogIntoTheReward() throws Exception {
        MasterActivity game = JobSteps.loggedIn("cert3");
        // R.id.bottom is the demo's certification button. Its dialog's "sure" opens the SDK's
        // real-name dialog, and that dialog's back button is pressed without certifying.
        game.findViewById(R.id.bottom).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        Demo.view(first, "sure").performClick();
        Demo.view(ShadowDialog.getLatestDialog(), "iv_back").performClick();
        // Backing out of the SDK dialog must also close the demo's first dialog. certifyFromDemo
        // then opens a fresh one, and after certification that dialog shows the claim-reward text.
        assertFalse(first.isShowing());
        Dialog reward = Demo.certifyFromDemo(game, Demo.idCard(30));
        assertEquals("领取奖励", Demo.text(reward, "sure"));
        Demo.view(reward, "sure").performClick();
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertFalse(reward.isShowing());
        // The dialog is reopened after the reward is claimed, and its tip text now states that the
        // account is certified and shows the reward amount.
        game.findViewById(R.id.bottom).performClick();
        assertEquals("您已实名认证,可以领取奖励了\n元宝:999999", Demo.text(ShadowDialog.getLatestDialog(), "tip_text"));
    }
}
