/*
 * Inflates each named layout from the application's resources, resolving names to ids with
 * getIdentifier. Every failure is collected in one list, so a single run reports all broken
 * layouts together. Beyond inflating, it checks two structural rules: three dialog layouts must
 * have dialog_view as their root, and the floating-window icon must hold an AnimationDrawable.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every layout the code looks up by name (and the demo's activity_main) exists and inflates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    /**
     * A misspelt or missing name resolves to id 0, and inflating id 0 throws, which is recorded as
     * a failure.
     */
    private static final String[] LAYOUTS = {
            "activity_main", "sp_activity_navigation", "sp_adapter_history_account",
            "sp_adapter_miltiaccount", "sp_agreement_activity", "sp_alert_dialog", "sp_aotu_test",
            "sp_binding_phone", "sp_can_not_login_pop", "sp_custom_dialog", "sp_customer_service",
            "sp_dialog_idcard", "sp_dialog_login", "sp_dialog_phone_login_setpsw",
            "sp_float_window", "sp_forget_account", "sp_forget_password",
            "sp_item_interface", "sp_loding_dialog", "sp_marquee_text_layout", "sp_modify_password",
            "sp_popup_miltiaccount", "sp_register", "sp_select_confirm_dialog", "sp_user_center",
            "sp_webview_common"};
    /**
     * Layouts whose root view must carry the dialog_view id.
     */
    private static final List<String> DIALOG_VIEW_ROOTS =
            Arrays.asList("sp_alert_dialog", "sp_select_confirm_dialog", "sp_loding_dialog");

    @Test
    public void everyLayoutInflates() {
        Context ctx = RuntimeEnvironment.getApplication();
        String pkg = ctx.getPackageName();
        // Resolved once for all layouts; if dialog_view were missing this would be 0 and every
        // dialog root check would fail.
        int dialogView = ctx.getResources().getIdentifier("dialog_view", "id", pkg);
        List<String> failed = new ArrayList<>();
        for (String name : LAYOUTS) {
            try {
                View root = LayoutInflater.from(ctx).inflate(
                        ctx.getResources().getIdentifier(name, "layout", pkg), null);
                // The dialogs re-add dialog_view as content, and FloatLayout casts the icon's drawable.
                if (DIALOG_VIEW_ROOTS.contains(name) && root.getId() != dialogView) {
                    failed.add(name + ": root is not dialog_view");
                }
                if (name.equals("sp_float_window") && !(((ImageView) root.findViewById(ctx.getResources()
                        .getIdentifier("iv_float_main_btn", "id", pkg))).getDrawable() instanceof AnimationDrawable)) {
                    failed.add(name + ": icon is not an AnimationDrawable");
                }
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        // The assertion message lists every failed name with its reason.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
