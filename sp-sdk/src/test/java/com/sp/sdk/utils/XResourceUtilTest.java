/*
 * Resolves resources by name within the test app's package and checks that each lookup is typed by
 * resource kind. A string name resolves through getStringId but gives 0 through getId, and an
 * unknown name gives 0.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Resources are found by name and type in the app's package; an unknown name gives 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XResourceUtilTest {

    @Test
    public void looksUpByNameAndType() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("SPGame", ctx.getString(XResourceUtil.getStringId(ctx, "app_name")));
        assertEquals("spClientKey20261", ctx.getString(XResourceUtil.getStringId(ctx, "pupu_client_id")));
        assertNotEquals(0, XResourceUtil.getLayoutId(ctx, "sp_webview_common"));
        assertNotEquals(0, XResourceUtil.getId(ctx, "game_server_webview"));
        // app_name exists only as a string, so a lookup among view ids finds nothing.
        assertEquals(0, XResourceUtil.getId(ctx, "app_name"));
        assertEquals(0, XResourceUtil.getStringId(ctx, "no_such_string"));
    }
}
