package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdkmake.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;

/** Steps the job tests of several packages share: launching and logging in, following a page, trapping exit. */
public final class JobSteps {
    /** Status of the last System.exit the trap stopped, null if none. */
    public static volatile Integer exitStatus;

    private JobSteps() {
    }

    public static int id(String name) {
        return XResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    /** Launches the demo and logs user (password "pw"+user) in through the SDK's login dialog. */
    public static MasterActivity loggedIn(String user) throws Exception {
        MasterActivity game = launched();
        login(game, user);
        return game;
    }

    /** The demo once the SDK's init has answered, and the 2 s in which it reports the device (MainModel.active) have passed. */
    public static MasterActivity launched() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
        TextView role = game.findViewById(R.id.ll_float_red_packet);
        assertTrue(SdkTestHost.waitFor(() -> role.getText().length() > 0, 15000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return game;
    }

    /** The demo's login button, the storage note if shown, then account and password in SPLogin. */
    public static void login(MasterActivity game, String user) throws Exception {
        SdkTestHost.server.addAccount(user, "pw" + user);
        game.findViewById(R.id.line3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d.findViewById(id("et_login_username")) == null) {
            d.findViewById(id("positive_text")).performClick();
            d = MasterAPI.getInstance().getLoginDialog();
        }
        ((TextView) d.findViewById(id("et_login_username"))).setText(user);
        ((TextView) d.findViewById(id("et_login_password"))).setText("pw" + user);
        d.findViewById(id("btn_login_login")).performClick();
        assertTrue(SdkTestHost.waitFor(() -> user.equals(MasterAPI.getInstance().getUserName()), 10000));
    }

    /** The SPWebviewActivity that from started last, created and shown. */
    public static ActivityController<SPWebviewActivity> page(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SPWebviewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SPWebviewActivity.class, next).setup();
    }

    public static WebView web(Activity page) {
        return page.findViewById(id("game_server_webview"));
    }

    public static String url(Activity page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    public static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** From now on System.exit throws SecurityException and sets exitStatus (the JVM keeps running). */
    public static void trapExit() {
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    public static void releaseExit() {
        System.setSecurityManager(null);
    }
}
