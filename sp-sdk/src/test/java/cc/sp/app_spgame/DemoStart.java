package cc.sp.app_spgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sp.sdk.SdkTestHost;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.SPLogin;
import com.sp.sdkmake.R;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The start (not in the normal test run): the app as Android runs it (GameApplication, the launcher
 * AgreeDialogActivity, then GAME_ACTIVITY) against the server stand-in. It presses the buttons in
 * -Dbuttons (demo names below, or the name or text of a view on the dialog or screen on top;
 * name=text types into a field), answers permission requests as the user granting them, starts the
 * activities the app asks for, and prints toasts, dialogs, activities and the demo's callback logs.
 * -Duser/-Dpassword: an account on the server, typed into the login dialog when it opens.
 * -Dwait: ms to wait after each press (3000).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {
    /**
     * Raised to WARNING in start so the mock server's per-request logging does not bury the
     * printed trace.
     */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    /**
     * Maps the demo's button names to view ids. press looks here before searching views, so these
     * names win over any view whose text happens to match.
     */
    private static final Map<String, Integer> IDS = new HashMap<>();
    /**
     * The message carried by the SecurityException thrown on exit. start searches an error's cause
     * chain for it to tell an app exit apart from an ordinary failure.
     */
    private static final String EXIT = "System.exit";

    static {
        // ids and names are parallel arrays: the id at index i gets the name at index i, e.g.
        // R.id.line3 is "login" and R.id.bottom is "certification". Both arrays must keep the same
        // length and order.
        int[] ids = {R.id.line3, R.id.ll_auto, R.id.login_rlayout_username, R.id.bottom, R.id.bt_send_verification_code,
                R.id.txt_rl_cash_coupon, R.id.lv_history_account, R.id.txt_touser_login, R.id.et_verification_code,
                R.id.src_in, R.id.txt_user_safe_setting, R.id.text, R.id.neutral_text};
        String[] names = {"login", "logout", "pay", "certification", "certInfo", "roleData", "personalCenter",
                "validUser", "init", "share", "userManifest", "transaction", "refresh"};
        for (int i = 0; i < ids.length; i++) IDS.put(names[i], ids[i]);
    }

    /** The activity stack, the game first; the ones the app started have controllers. */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Only activities that report started have controllers. The game comes from SdkTestHost and
     * never has one, which is why report never closes the bottom entry of the stack.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /**
     * The last printed text of each dialog, or null once it is not showing. report compares
     * against it so it prints only changes and a single "closed" line per close.
     */
    private final Map<Dialog, String> dialogs = new HashMap<>();
    /**
     * The permission request last answered for each activity, compared by identity so the same
     * request object is not granted twice.
     */
    private final Map<Activity, ShadowActivity.PermissionsRequest> asked = new HashMap<>();
    /**
     * The number of toasts and log entries already printed. Each report resumes from these
     * indexes.
     */
    private int toasts, logs;
    /**
     * The login dialog already filled in, so each dialog instance gets the credentials typed into
     * it only once.
     */
    private SPLogin typedInto;
    private final String user = System.getProperty("user"), password = System.getProperty("password");

    @Test
    public void start() throws Exception {
        SERVER_LOG.setLevel(Level.WARNING);
        // Milliseconds to let pass after each press, taken from -Dwait with a default of 3000.
        long wait = Long.getLong("wait", 3000);
        SdkTestHost.startServer();
        // Android ends the process on System.exit; here the start reports it and stops.
        System.setSecurityManager(new SecurityManager() {
            // An empty override lets every other permission check pass, so installing this manager
            // blocks nothing except exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            // Turns any System.exit call into a SecurityException carrying EXIT, which surfaces in
            // press instead of ending the JVM.
            @Override
            public void checkExit(int status) {
                throw new SecurityException(EXIT);
            }
        });
        try {
            // The account is added only when both -Duser and -Dpassword are given. typeLogin
            // checks the same condition before typing.
            if (user != null && password != null) {
                SdkTestHost.server.addAccount(user, password);
            }
            System.out.println("> start");
            final MasterActivity game = SdkTestHost.launchGame(MasterActivity.class);
            // Even without a game activity, report still prints what appeared during the launch
            // before the test returns.
            if (game == null) {
                report();
                return;
            }
            activities.add(game);
            final TextView role = game.findViewById(R.id.ll_float_red_packet);
            // tick runs inside the wait, so the looper advances and the trace keeps printing. The
            // wait lasts up to 15 s, until the role field is filled, which is how Demo.launch also
            // detects the end of init.
            SdkTestHost.waitFor(() -> tick() && role.getText().length() > 0, 15000);
            settle(wait);
            // Lists each non-empty EditText as hint=text; a field with hint "price" holding 6
            // prints " price=6".
            StringBuilder fields = new StringBuilder("  fields:");
            for (View v : views(game.getWindow().getDecorView())) {
                if (v instanceof EditText && ((EditText) v).length() > 0) {
                    fields.append(' ').append(((EditText) v).getHint()).append('=').append(((EditText) v).getText());
                }
            }
            System.out.println(fields);
            // Button names are comma-separated and trimmed. Blank entries, such as one after a
            // trailing comma, are skipped.
            for (String b : System.getProperty("buttons", "").split(",")) {
                if (b.trim().isEmpty()) continue;
                System.out.println("> " + b);
                try {
                    press(game, b.trim());
                    settle(wait);
                } catch (Throwable e) {
                    Throwable c = e;
                    while (c.getCause() != null && !EXIT.equals(c.getMessage())) c = c.getCause();
                    if (EXIT.equals(c.getMessage())) {
                        System.out.println("  the app ends its process (System.exit)");
                        // After an exit no further buttons are pressed, and the finally block
                        // still removes the manager and stops the server.
                        break;
                    }
                    System.out.print("  error: ");
                    e.printStackTrace(System.out);
                }
            }
        } finally {
            // Runs even when start fails, so exit works normally again for the rest of the JVM.
            System.setSecurityManager(null);
            SdkTestHost.stopServer();
        }
    }

    private void press(MasterActivity game, String b) {
        // "back" goes to the top activity in the local list, not to a dialog.
        if (b.equals("back")) {
            activities.get(activities.size() - 1).onBackPressed();
            return;
        }
        Integer id = IDS.get(b);
        int eq = b.indexOf('=');
        // Resolution order is: a name in IDS first; for name=text, the part before '=' as a key;
        // then "malls", mapped to its button's text; otherwise the name itself. The last three are
        // searched by find. A '=' at index 0 gives eq 0, so the whole entry is used as a key. For
        // example, "account=abc" finds the view keyed "account" and types "abc" into it.
        View v = id != null ? game.findViewById(id) : find(eq > 0 ? b.substring(0, eq) : b.equals("malls") ? "周边商城" : b);
        if (v == null) {
            System.out.println("  no such button or field");
        } else if (eq > 0) {
            ((TextView) v).setText(b.substring(eq + 1));
        } else {
            v.performClick();
        }
    }

    /** A view by resource name, text or hint: on the dialog on top, else on the latest activity. */
    private View find(String key) {
        // Activities are added first and showing dialogs after them, so searching from the end
        // puts dialogs before activities and the latest activity before the game.
        List<View> roots = new ArrayList<>();
        for (Activity a : activities) roots.add(a.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        // An id of 0 is never matched, so such a key falls back to comparing each TextView's text
        // and hint.
        int id = XResourceUtil.getId(RuntimeEnvironment.getApplication(), key);
        for (int r = roots.size() - 1; r >= 0; r--) {
            for (View v : views(roots.get(r))) {
                // Only shown views can match; this keeps hidden views on a lower window from
                // catching the key.
                if (v.isShown() && (id != 0 && v.getId() == id || v instanceof TextView
                        && (key.equals(((TextView) v).getText().toString()) || key.equals(String.valueOf(((TextView) v).getHint()))))) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Once the login dialog is on screen: -Duser/-Dpassword typed in, login pressed. */
    private void typeLogin() {
        SPLogin login = MasterAPI.getInstance().getLoginDialog();
        // Typing happens only when credentials were given, a login dialog exists, it is not the
        // one already filled, and report has recorded it as showing (a non-null entry in dialogs).
        if (user == null || password == null || login == null || login == typedInto || dialogs.get(login) == null) return;
        typedInto = login;
        System.out.println("> login dialog: " + user + " / " + password);
        ((TextView) login.findViewById(XResourceUtil.getId(login.getContext(), "et_login_username"))).setText(user);
        ((TextView) login.findViewById(XResourceUtil.getId(login.getContext(), "et_login_password"))).setText(password);
        // Login is pressed right after typing, without waiting; its outcome appears in later
        // reports.
        login.findViewById(XResourceUtil.getId(login.getContext(), "btn_login_login")).performClick();
    }

    private void settle(long ms) throws Exception {
        // tick always returns true, so the condition never holds and settle always lasts the full
        // ms, ticking and reporting throughout.
        SdkTestHost.waitFor(() -> !tick(), ms);
    }

    /** Lets the main looper's clock follow the real one (delayed tasks run), then reports. */
    private boolean tick() throws Exception {
        // Each tick advances the main looper by 20 ms, so delayed tasks run as real time passes
        // between waitFor's polls.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return report();
    }

    /** Prints what appeared since the last call and does the host's part; always true. */
    private boolean report() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Toast text is read from the shadow's "text" field by reflection.
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog that is not showing maps to null; a showing one maps to its joined visible
            // texts.
            String texts = d.isShowing() ? texts(d.getWindow().getDecorView()) : null;
            // "closed" is printed only for a dialog previously recorded as showing. A dialog first
            // seen already closed prints nothing.
            if (dialogs.containsKey(d) && texts == null && dialogs.get(d) != null) {
                System.out.println("  dialog closed: " + d.getClass().getSimpleName());
            } else if (texts != null && !texts.equals(dialogs.get(d))) {
                System.out.println("  dialog " + d.getClass().getSimpleName() + ": " + texts);
            }
            dialogs.put(d, texts);
        }
        List<ShadowLog.LogItem> all = ShadowLog.getLogs();
        for (; logs < all.size(); logs++) {
            ShadowLog.LogItem l = all.get(logs);
            // Only the "init" and "pay" tags are printed; all other log entries are skipped but
            // still counted.
            if ("init".equals(l.tag) || "pay".equals(l.tag)) System.out.println("  log " + l.tag + ": " + l.msg);
        }
        // While launchGame is still running, the game is not yet in the list, so only printing
        // happens.
        if (activities.isEmpty()) return true;
        typeLogin();
        // Drains every started-activity intent. Permission intents are skipped because the loop
        // below answers them from each activity's recorded request.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) continue;
            // Reading keySet unparcels the extras, so the Bundle printed below lists its entries.
            if (i.getExtras() != null) i.getExtras().keySet();
            System.out.println("  activity: " + (i.getComponent() != null ? i.getComponent().getShortClassName()
                    : i.getAction() + " " + i.getData()) + " " + (i.getExtras() != null ? i.getExtras() : ""));
            Class<? extends Activity> type;
            // An intent with no component, such as an action with a data URI, throws here and is
            // only printed.
            try {
                type = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (Exception e) {
                continue;
            }
            // The activity below gets pause and stop, as on a device, before setup creates, starts
            // and resumes the new one.
            Activity below = activities.get(activities.size() - 1);
            ins.callActivityOnPause(below);
            ins.callActivityOnStop(below);
            ActivityController<?> c = Robolectric.buildActivity(type, i).setup();
            activities.add(c.get());
            controllers.put(c.get(), c);
        }
        Activity top = activities.get(activities.size() - 1);
        // Only the top entry is checked, and never the game (size > 1). A finishing activity is
        // destroyed through its controller, and the one below is restarted, started and resumed.
        if (activities.size() > 1 && top.isFinishing()) {
            System.out.println("  closed: " + top.getClass().getSimpleName());
            controllers.remove(top).pause().stop().destroy();
            activities.remove(top);
            top = activities.get(activities.size() - 1);
            ins.callActivityOnRestart(top);
            ins.callActivityOnStart(top);
            ins.callActivityOnResume(top);
        }
        for (Activity a : activities) {
            // Each new request is granted in the shadow application, and the activity's callback
            // then gets an all-zero results array, i.e. PERMISSION_GRANTED for each permission.
            ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
            if (p != null && p != asked.get(a)) {
                asked.put(a, p);
                System.out.println("  permissions " + String.join(", ", p.requestedPermissions) + ": granted");
                shadowOf(app).grantPermissions(p.requestedPermissions);
                a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);
            }
        }
        return true;
    }

    /**
     * Joins visible TextViews in breadth-first order with " | ". An empty EditText contributes its
     * hint in brackets, and newlines become spaces, so a title "Login" above an empty field hinted
     * "account" gives "Login | [account]".
     */
    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(root)) {
            if (!v.isShown() || !(v instanceof TextView)) continue;
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) t = "[" + ((EditText) v).getHint() + "]";
            if (t.length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(t.toString().trim().replace('\n', ' '));
        }
        return sb.toString();
    }

    /**
     * Builds a breadth-first list of the root and every descendant by appending children while the
     * index walks the growing list; the root always comes first.
     */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int j = 0; j < g.getChildCount(); j++) out.add(g.getChildAt(j));
            }
        }
        return out;
    }
}
