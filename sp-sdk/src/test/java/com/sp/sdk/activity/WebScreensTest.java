/*
 * Follows the demo game's buttons for a logged-in player. Each click starts SPWebviewActivity;
 * JobSteps.page builds the started intent into an activity, and url reads what it loaded. The
 * expected queries carry the session id taken from Constant.sessionId after login. The second test
 * builds SPWebViewDialog straight from a Bundle and closes it through the bridge object registered
 * under spsdk, as a page would.
 */
package com.sp.sdk.activity;

import static com.sp.sdk.JobSteps.id;
import static com.sp.sdk.JobSteps.loggedIn;
import static com.sp.sdk.JobSteps.page;
import static com.sp.sdk.JobSteps.url;
import static com.sp.sdk.JobSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.ServerTestBase;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdkmake.R;
import com.sp.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The SDK's web pages as the demo opens them, and the dialog form of the page. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends ServerTestBase {
    static final String BASE = SdkServer.BASE + "/";

    @Test
    public void demoButtonsOpenTheUserPagesWithTheSessionAndBridge() throws Exception {
        // loggedIn sets Constant.sessionId, and it is read afterwards so the expected URLs carry
        // the live session.
        MasterActivity game = loggedIn("web01");
        String sid = Constant.sessionId;

        game.findViewById(R.id.lv_history_account).performClick();
        ActivityController<SPWebviewActivity> centre = page(game);
        assertEquals(BASE + "user/personal_center", url(centre.get()));
        // The bridge is found by its registered name spsdk, the name the pages call SDK methods
        // through.
        assertTrue(shadowOf(centre.get().mWebView).getJavascriptInterface("spsdk") instanceof JSMethod);

        game.findViewById(R.id.txt_user_safe_setting).performClick();
        // Only the part up to sdk_type= is compared; the rest of the query is not checked.
        assertTrue(url(page(game).get()).startsWith(BASE + "user/personal_information_list?session_id=" + sid + "&sdk_type="));

        withText(game.getWindow().getDecorView(), "周边商城").performClick();
        ActivityController<SPWebviewActivity> mall = page(game);
        assertEquals(BASE + "mall?session_id=" + sid + "&game_id=1001", url(mall.get()));

        game.findViewById(R.id.text).performClick();
        SPWebviewActivity trade = page(game).get();
        // The trade link does not start with BASE, so its whole URL including the session is
        // compared, together with its title bar text.
        assertEquals("https://trade.example?session_id=" + sid, url(trade));
        assertEquals("交易系统", ((TextView) trade.findViewById(id("title_text"))).getText().toString());

        // pages close when left, except the mall
        centre.pause().stop();
        mall.pause().stop();
        assertTrue(centre.get().isFinishing());
        assertFalse(mall.get().isFinishing());
    }

    @Test
    public void dialogFormLoadsItsPageWithTheBridgeAndClosesWhenThePageCancels() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle b = new Bundle();
        b.putString("URL", BASE + "agreement/user.html");
        b.putString("JAVASCRIPT_INTERFACE", "spsdk");
        SPWebViewDialog dialog = new SPWebViewDialog(host, b);
        dialog.show();
        // show loads the URL given under the Bundle's URL key into mWebView.
        assertEquals(BASE + "agreement/user.html", shadowOf(dialog.mWebView).getLastLoadedUrl());
        ((JSMethod) shadowOf(dialog.mWebView).getJavascriptInterface("spsdk")).wv_cancel_play("");
        // The looper is idled because the dismissal is only seen after queued main-thread work
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
