package cc.sp.app_spgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdkmake.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Demo buttons and SDK dialogs the pay, role-data and certification tests press (login: JobSteps). */
final class Demo {
    private Demo() {
    }

    /** The demo launched and initialised, not logged in (JobSteps.loggedIn also logs in). */
    static MasterActivity launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
        assertTrue(SdkTestHost.waitFor(() -> ((EditText) game.findViewById(R.id.ll_float_red_packet)).length() > 0, 15000));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the device report 2 s after init
        return game;
    }

    /** The roleData button with the party field as data type. */
    static void roleData(MasterActivity game, String dataType) {
        ((EditText) game.findViewById(R.id.login_rlayout_password)).setText(dataType);
        game.findViewById(R.id.txt_rl_cash_coupon).performClick();
    }

    static void pay(MasterActivity game, String price) {
        ((EditText) game.findViewById(R.id.lv_sp_redpack_detailed)).setText(price);
        game.findViewById(R.id.login_rlayout_username).performClick();
    }

    /** The demo's certification button (R.id.bottom), 实名认证 on its dialog, then the SDK's dialog; returns the demo's dialog. */
    static Dialog certifyFromDemo(MasterActivity game, String idCard) throws Exception {
        game.findViewById(R.id.bottom).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        view(reward, "sure").performClick();
        certify(idCard);
        return reward;
    }

    /** Fills the SDK's real-name dialog (the latest dialog) and waits until it has closed. */
    static void certify(String idCard) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) view(d, "et_name")).setText("张三");
        ((EditText) view(d, "et_id_card")).setText(idCard);
        view(d, "btn_identity_verification").performClick();
        assertTrue(SdkTestHost.waitFor(() -> !d.isShowing(), 10000));
    }

    /** An id card number (valid check digit) of someone who is age years old today. */
    static String idCard(int age) {
        String id = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return id + "10X98765432".charAt(sum % 11);
    }

    /**
     * Robolectric's WebView loads nothing, so the cashier page's post of its HEADER fields to its
     * URL is made here, as the WebView would; the server makes the order.
     */
    static void post(Activity page) throws Exception {
        JSONObject post = new JSONObject(page.getIntent().getStringExtra("HEADER"));
        FormBody.Builder form = new FormBody.Builder();
        for (Iterator<String> it = post.keys(); it.hasNext(); ) {
            String k = it.next();
            form.add(k, post.getString(k));
        }
        Request r = new Request.Builder().url(page.getIntent().getStringExtra("URL")).post(form.build()).build();
        new OkHttpClient().newCall(r).execute().close();
    }

    /** Waits until a SDK notice (MainDialog) other than seen shows, and returns it. */
    static Dialog notice(Dialog seen) throws Exception {
        Dialog[] d = new Dialog[1];
        assertTrue(SdkTestHost.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != seen
                && d[0] instanceof MainDialog && d[0].isShowing(), 10000));
        return d[0];
    }

    static View view(Dialog d, String name) {
        return d.findViewById(XResourceUtil.getId(d.getContext(), name));
    }

    static String text(Dialog d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }
}
