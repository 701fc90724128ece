/*
 * Drives the start flow with Robolectric against the shared server for this class. Each test
 * changes a server config switch, a served file or preferences, then launches AgreeDialogActivity,
 * the game or SplashActivity directly. It taps views found by resource name through JobSteps.id
 * and checks started intents, dialogs, toasts and preferences. ServerTestBase keeps one server for
 * the whole class, so each test that changes a config switch resets it in a finally block. The
 * splash test also resets a flag on the MainController singleton, which would otherwise carry over
 * into later tests in the same JVM.
 */
package com.sp.sdk.activity;

import static com.sp.sdk.JobSteps.id;
import static com.sp.sdk.JobSteps.launched;
import static com.sp.sdk.JobSteps.page;
import static com.sp.sdk.JobSteps.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sp.app_spgame.MasterActivity;

import com.sp.sdk.JobSteps;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.ServerTestBase;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.MainLoadingDialog;
import com.sp.sdkmake.R;
import com.sp.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** What the player meets at start: the privacy box of the launcher, the splash, the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest extends ServerTestBase {
    /**
     * Agreement, splash and download URLs are built from this, so the assertions match the
     * server's base with one trailing slash.
     */
    static final String BASE = SdkServer.BASE + "/";

    /**
     * Fires only the first ClickableSpan covering the first character of the first occurrence of
     * part. A link span that starts earlier still matches as long as it covers that character.
     */
    static void tapLink(TextView text, String part) {
        Spanned s = (Spanned) text.getText();
        int i = s.toString().indexOf(part);
        s.getSpans(i, i + 1, ClickableSpan.class)[0].onClick(text);
    }

    /**
     * Reads the message line (view named tip_text) of the SDK's tip dialogs, as used by the update
     * and mobile-data prompts below.
     */
    static String tip(Dialog d) {
        return ((TextView) d.findViewById(id("tip_text"))).getText().toString();
    }

    /**
     * With agreement_confirmation_switch on, the launcher holds the game back until the privacy
     * box is answered.
     */
    @Test
    public void privacyBoxOpensTheAgreementsRefusingExitsAndAgreeingStartsTheGame() throws Exception {
        SdkTestHost.server.setConfig("agreement_confirmation_switch", 1);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            AgreeDialogActivity agree = Robolectric.buildActivity(AgreeDialogActivity.class, launch).setup().get();
            View box = agree.findViewById(id("sp_ll_privacy_box"));
            // Polls with the main looper running, since the box can become visible only after
            // setup returns. The null check that follows shows the game was not started while the
            // box waits.
            assertTrue(SdkTestHost.waitFor(() -> box.getVisibility() == View.VISIBLE, 15000));
            assertNull(shadowOf(agree).getNextStartedActivity());

            TextView text = agree.findViewById(id("sp_tv_privacy_content"));
            // Each link starts an SPWebviewActivity whose loaded URL is read back through
            // JobSteps.page. The span texts must match the content exactly, including their
            // bracket marks.
            tapLink(text, "《用户协议》");
            assertEquals(BASE + "agreement/user.html", url(page(agree).get()));
            tapLink(text, "《隐私协议》");
            assertEquals(BASE + "agreement/privacy.html", url(page(agree).get()));
            tapLink(text, "《儿童隐私政策》");
            assertEquals(BASE + "agreement/children.html", url(page(agree).get()));

            // The first refusal opens only a confirm dialog. Its positive button closes that
            // dialog and leaves the launcher up, which is why refuse is tapped a second time
            // below.
            agree.findViewById(id("btn_refuse")).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("温馨提示", ((TextView) ask.findViewById(id("tv_title"))).getText().toString());
            ask.findViewById(id("positive_text")).performClick();
            assertFalse(ask.isShowing());
            agree.findViewById(id("btn_refuse")).performClick();
            // While trapped, System.exit throws SecurityException and records its status in
            // JobSteps.exitStatus. releaseExit sits in finally so the trap is removed whether or
            // not the click throws.
            JobSteps.trapExit();
            try {
                ShadowDialog.getLatestDialog().findViewById(id("negative_text")).performClick();
            } catch (SecurityException expected) {
                // System.exit stopped by the trap
            } finally {
                JobSteps.releaseExit();
            }
            // Status 0 shows that the negative button of the second confirm exits the process
            // rather than returning to the box.
            assertEquals(Integer.valueOf(0), JobSteps.exitStatus);

            // Agreeing starts MasterActivity, finishes the launcher and saves the agreement flag
            // in preferences.
            agree.findViewById(id("btn_agree")).performClick();
            assertEquals(MasterActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
            assertTrue(agree.isFinishing());
            assertTrue(XPreferenceUtil.getPreference(agree, Constant.IS_AGREE_LOGIN_SCHEME, false));
        } finally {
            SdkTestHost.server.setConfig("agreement_confirmation_switch", 0);
        }
    }

    @Test
    public void serverSplashRunsBeforeTheGameHearsInit() throws Exception {
        // With animation_switch on and a portrait video file served, the game starts
        // SplashActivity before anything else.
        SdkTestHost.server.setConfig("animation_switch", 1);
        SdkTestHost.server.putFile("splash_portrait.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        try {
            MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
            Intent next = shadowOf(game).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            TextView role = game.findViewById(R.id.ll_float_red_packet);
            // Runs the looper for a full second with a condition that never holds. This shows the
            // role text stays empty, meaning no init result reaches the game while the splash is
            // up.
            SdkTestHost.waitFor(() -> false, 1000);
            assertEquals("", role.getText().toString());

            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, next).setup();
            // Moves the main looper clock 4 s so the splash finishes. Only after it is destroyed
            // does the role name from init appear in the game view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(splash.get().isFinishing());
            splash.pause().stop().destroy();
            assertEquals("恶魔猎人", role.getText().toString());
        } finally {
            SdkTestHost.server.setConfig("animation_switch", 0);
            // a new process starts without a splash run (MainController never clears this)
            Field run = MainController.class.getDeclaredField("isRunSplash");
            run.setAccessible(true);
            run.set(MainController.getInstance(), false);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void imageSplashInLandscapeShowsTheLandscapeImage() {
        Context app = RuntimeEnvironment.getApplication();
        XPreferenceUtil.savePreference(app, "animation_switch", 1);
        XPreferenceUtil.savePreference(app, "sp_splash_logo", BASE + "splash_landscape.png");
        Intent start = new Intent(app, SplashActivity.class).putExtra(SplashActivity.IMG_NAME_TAG, "sp_splash_img");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // The image view is read by reflection, and its drawable's source resource id shows that
        // the bundled landscape mipmap was used.
        ImageView image = ReflectionHelpers.getField(splash, "imageView");
        assertEquals(R.mipmap.sp_splash_img_landscape, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newVersionIsDownloadedInRangesAndInstalled() throws Exception {
        // Fills 5000 bytes with i mod 256, so a misplaced range or a shifted write changes the
        // content and fails the byte comparison, not just the length check.
        byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // latest_version 2 with force_update set makes the launch show the update prompt.
        SdkTestHost.server.setConfig("version_control", new JSONObject().put("latest_version", "2")
                .put("download_url", BASE + "download/game.apk").put("force_update", true));
        try {
            MasterActivity game = launched();
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本,是否安装?", tip(update));
            update.findViewById(id("sure")).performClick();
            Dialog mobile = ShadowDialog.getLatestDialog();
            assertEquals("当前为使用数据流量,是否安装?", tip(mobile));
            mobile.findViewById(id("sure")).performClick();
            // game.apk is not served yet, so this first download ends in a toast that begins with
            // the failure text.
            assertTrue(SdkTestHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("[Client]：下载失败["), 10000));

            SdkTestHost.server.putFile("game.apk", apk);
            // updateGame shows the same two prompts again, update and then mobile data, so two
            // confirm taps follow.
            MasterAPI.getInstance().updateGame();
            ShadowDialog.getLatestDialog().findViewById(id("sure")).performClick();
            ShadowDialog.getLatestDialog().findViewById(id("sure")).performClick();
            File file = new File(game.getCacheDir(), "game.apk");
            // The download runs off the test thread, so the bytes are compared only once the file
            // length reaches 5000.
            assertTrue(SdkTestHost.waitFor(() -> file.length() == apk.length, 10000));
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // After 5 s of looper time, the loading dialog must be hidden and a view intent with
            // the APK MIME type must have been started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof MainLoadingDialog);
            assertFalse(loading.isShowing());
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            SdkTestHost.server.setConfig("version_control", new JSONObject().put("latest_version", "1")
                    .put("download_url", BASE + "download/game.apk").put("force_update", false));
        }
    }
}
