/*
 * Logs in under channel jrtt_5, opens the user centre and taps the version label twice to bring up
 * AoTuTestDialog. It then reads the dialog's ListView rows as text. The first rows record which
 * lifecycle calls were seen. The ad tab lists flags that fill in as the active, register, pay and
 * socket cases finish, so the test taps that tab again on every poll until the text matches or 15
 * s pass.
 */
package com.sp.sdk.aotutest.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.JobSteps;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.NavigationActivity;
import com.sp.sdk.aotutest.bean.AoTuBean;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Issue 15: the hidden auto-test of the user centre runs its ad cases and shows their flags. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the pay socket (wss://)
public class AoTuTestDialogTest extends ServerTestBase {
    /**
     * Ids are looked up by name through XResourceUtil against the dialog's own context.
     */
    private static void tap(Dialog dialog, String id) {
        dialog.findViewById(XResourceUtil.getId(dialog.getContext(), id)).performClick();
    }

    /**
     * Appends a newline after every row, the last one included, which is why each expected string
     * ends in a newline.
     */
    private static String rows(Dialog dialog) {
        ListView list = dialog.findViewById(XResourceUtil.getId(dialog.getContext(), "lv_sp_auto"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((AoTuBean.DataBean) list.getAdapter().getItem(i)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void twoTapsOnTheAppVersionRunTheCasesAndShowTheirFlags() throws Exception {
        MainSDK.getGameConfig().put("SP_CHANNEL", "jrtt_5");
        MasterActivity game = JobSteps.loggedIn("ad_user");
        // jrtt learns the user id at login
        assertTrue(ShadowLog.getLogsForTag("Tea_log").stream().anyMatch(item -> item.msg.equals("user_unique_id=ad_user")));

        NavigationActivity.startUserCenter(null, game);
        Dialog userCentre = ShadowDialog.getLatestDialog();
        tap(userCentre, "tv_app_version");
        tap(userCentre, "tv_app_version");
        Dialog autoTest = ShadowDialog.getLatestDialog();
        assertTrue(autoTest instanceof AoTuTestDialog);
        // The row text doubles as the failure message, so a mismatch shows what was actually
        // listed.
        assertTrue(rows(autoTest), rows(autoTest).startsWith("onCreate:  已调用\nlogin:  已调用\nlogout:  未调用\n"));
        String flags = "是否执行了激活上报示例:    true\n是否执行了注册上报示例:    true\n是否执行了支付上报示例:    true\n"
                + "WebSocket连接结果:    true\n激活上报结果:    true\n注册上报结果:    true\n支付上报结果:    true\n";
        // The wait's result is not asserted here. shown is compared only after iv_back closes the
        // dialog, so the dialog is dismissed even when the flags never match.
        SdkTestHost.waitFor(() -> {
            tap(autoTest, "tv_tb_ad");
            return rows(autoTest).equals(flags);
        }, 15000);
        String shown = rows(autoTest);
        tap(autoTest, "iv_back");
        assertEquals(flags, shown);
    }
}
