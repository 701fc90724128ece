package com.sp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sp.sdk.activity.AgreeDialogActivity;
import com.sp.stub.server.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The host's part for tests and the start: the server stand-in on 127.0.0.1:18880 (its certificate
 * trusted through the JVM's trust store setting), the launch as Android does it, and waiting
 * while the main looper runs the SDK's callbacks.
 */
public final class SdkTestHost {
    public static final String KEY = "spClientKey20261";
    public static SdkServer server;

    private SdkTestHost() {
    }

    public static SdkServer startServer() throws Exception {
        if (server == null) {
            server = new SdkServer(KEY);
            server.start();
            System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", SdkServer.TRUST_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        }
        return server;
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Boolean ok = condition.call();
            if (ok != null && ok) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The launcher (AgreeDialogActivity) as Android starts it, then the game activity it opens. */
    public static <T extends Activity> T launchGame(Class<T> gameActivity) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final AgreeDialogActivity agree = Robolectric.buildActivity(AgreeDialogActivity.class, launch).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(agree).getNextStartedActivity()) != null, 15000);
        if (next[0] == null) {
            return null;
        }
        return Robolectric.buildActivity(gameActivity, next[0]).setup().get();
    }
}
