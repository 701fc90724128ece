/*
 * Covers jobs inside the demo MasterActivity against the server. A notice set on the server
 * appears after login as a scrolling window for type 1 and as a dialog for type 2. Back press
 * opens the exit dialog, and startWorkWechat turns the server's answer into a view intent or a
 * failure callback. One button shares a screenshot through a plugin whose log is checked. Notices
 * are server state, so the notice test empties the type 1 notice in finally.
 */
package com.sp.sdk.core;

import static com.sp.sdk.JobSteps.id;
import static com.sp.sdk.JobSteps.launched;
import static com.sp.sdk.JobSteps.loggedIn;
import static com.sp.sdk.JobSteps.login;
import static com.sp.sdk.JobSteps.page;
import static com.sp.sdk.JobSteps.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.JobSteps;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdkmake.R;
import com.sp.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs inside the game: login notices, the exit dialog, the WeCom link and the TapTap share. */
@RunWith(RobolectricTestRunner.class)
public class InGameJobsTest extends ServerTestBase {
    static final String BASE = SdkServer.BASE + "/";

    /**
     * The bar is its own window, not part of the activity, so every root view known to the window
     * manager is searched after idling. Null means no bar is showing.
     */
    static View marquee() {
        shadowOf(Looper.getMainLooper()).idle();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(id("auto_scroll_text")) != null) return v;
        }
        return null;
    }

    static String text(View v, String name) {
        return ((TextView) v.findViewById(id(name))).getText().toString();
    }

    @Test
    public void loginNoticesScrollOrAskAndOpenTheirLink() throws Exception {
        // Notice times are Unix seconds. The window opened a minute ago and closes in ten minutes,
        // so the notice is active at login.
        long now = System.currentTimeMillis() / 1000;
        SdkTestHost.server.setNotice(1, "今晚维护", BASE + "m", now - 60, now + 600);
        try {
            MasterActivity game = loggedIn("game01");
            assertTrue(SdkTestHost.waitFor(() -> marquee() != null, 10000));
            View bar = marquee();
            assertEquals("今晚维护", text(bar, "auto_scroll_text"));
            // The link opens in SPWebviewActivity with the title set from the notice.
            bar.findViewById(id("goto_webview")).performClick();
            SPWebviewActivity link = page(game).get();
            assertEquals(BASE + "m", url(link));
            assertEquals("公告", text(link.getWindow().getDecorView(), "title_text"));
            bar.findViewById(id("close_marquee")).performClick();
            // Closing removes the bar's window, so the search comes back empty.
            assertNull(marquee());

            // The notice is replaced before the next login so that login fetches the type 2
            // notice.
            SdkTestHost.server.setNotice(2, "新版本已上线", BASE + "m", now - 60, now + 600);
            game.findViewById(R.id.ll_auto).performClick();
            login(game, "game01");
            // The latest dialog can be another dialog with no tv_title, so the title view's
            // presence is checked before its text is read.
            assertTrue(SdkTestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(id("tv_title")) != null
                    && "公告".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_title")), 10000));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("新版本已上线", text(notice.getWindow().getDecorView(), "tip_text"));
            assertEquals("查看详情", text(notice.getWindow().getDecorView(), "sure"));
            notice.findViewById(id("sure")).performClick();
            assertFalse(notice.isShowing());
            assertEquals(BASE + "m", url(page(game).get()));
        } finally {
            SdkTestHost.server.setNotice(1, "", "", 0, 0);
        }
    }

    @Test
    public void backAsksBeforeLeavingTheGame() throws Exception {
        MasterActivity game = launched();
        game.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("退出", text(exit.getWindow().getDecorView(), "tv_title"));
        assertEquals("您累了么,是否要退出游戏休息一下?", text(exit.getWindow().getDecorView(), "tip_text"));
        // The other button only dismisses the dialog and leaves the game running.
        exit.findViewById(id("other")).performClick();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        // The second exit dialog's confirm is run under the trap, so both exit status 0 and the
        // finishing activity can be checked afterwards.
        JobSteps.trapExit();
        try {
            ShadowDialog.getLatestDialog().findViewById(id("sure")).performClick();
        } catch (SecurityException expected) {
            // System.exit stopped by the trap
        } finally {
            JobSteps.releaseExit();
        }
        assertEquals(Integer.valueOf(0), JobSteps.exitStatus);
        assertTrue(game.isFinishing());
    }

    @Test
    public void workWechatOpensTheServersLinkForTheLoggedInPlayer() throws Exception {
        MasterActivity game = loggedIn("game02");
        // onFailure joins code and message, so a failure with code 1 reads as the digit followed
        // by the text.
        String[] answer = new String[1];
        WorkWxCallback callback = new WorkWxCallback() {
            @Override
            public void onResult(String msg) {
                answer[0] = msg;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = code + msg;
            }
        };
        // The server's link is built from the logged-in username and the game id, as the intent
        // data checked below shows.
        SPGameController.getInstance().startWorkWechat(game, "guide1", "1", "123", callback);
        assertTrue(SdkTestHost.waitFor(() -> answer[0] != null, 10000));
        assertEquals("跳转中。。", answer[0]);
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(BASE + "wecom?username=game02&game_id=1001", open.getDataString());

        // After ll_auto the same call fails with code 1, so the link depends on the player's
        // session.
        game.findViewById(R.id.ll_auto).performClick();
        answer[0] = null;
        SPGameController.getInstance().startWorkWechat(game, "guide1", "1", "123", callback);
        assertTrue(SdkTestHost.waitFor(() -> answer[0] != null, 10000));
        assertEquals("1跳转失败", answer[0]);
    }

    @Test
    public void tapShareHandsTheScreenshotToTapTap() throws Exception {
        MasterActivity game = launched();
        game.findViewById(R.id.src_in).performClick();
        // Idling runs the queued share work so the plugin's log line is written before the scan.
        shadowOf(Looper.getMainLooper()).idle();
        boolean shared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapSDK")) {
            // The logged JSON escapes slashes, hence the escaped slashes in the expected
            // file-provider content URI.
            shared |= item.msg.startsWith("share 标题") && item.msg.contains("content:\\/\\/com.sp.sdkmake.fileprovider\\/");
        }
        assertTrue(shared);
    }
}
