/*
 * Checks that values written through the SDK's preference helpers read back with the type they
 * were saved as: a boolean, a boxed long, an int stored through setParam, and a counter bumped by
 * LogUtil.saveTimes. The last assertion reads a key through com.plugin.utils.XPreferenceUtil and
 * expects both helpers to see the same stored value.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The preference overloads as the SDK calls them, sharing the ad modules' file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XPreferenceUtilTest {

    @Test
    public void overloadsReadWhatWasSaved() {
        Context ctx = RuntimeEnvironment.getApplication();
        XPreferenceUtil.savePreference(ctx, "iscodelogin", true);
        boolean codeLogin = XPreferenceUtil.getPreference(ctx, "iscodelogin", false);
        assertTrue(codeLogin);
        // Passes a boxed Long, and the (long) 0 default makes the read come back as a long for the
        // comparison.
        XPreferenceUtil.savePreference(ctx, "LAST_LOGIN_TIMESTAMP", Long.valueOf(1700000000123L));
        assertEquals(1700000000123L, (long) XPreferenceUtil.getPreference(ctx, "LAST_LOGIN_TIMESTAMP", (long) 0));
        XPreferenceUtil.setParam(ctx, "start_times", 3);
        assertEquals(3, (int) XPreferenceUtil.getPreference(ctx, "start_times", 0));
        // main_services is never saved here, so the empty default is returned.
        assertEquals("", XPreferenceUtil.getPreference(ctx, "main_services", ""));
        // counters the ad modules write are what the helper dialog shows
        LogUtil.saveTimes("active_times", ctx);
        // Two calls on a fresh key read back as 2, so each call adds one, starting from 0.
        LogUtil.saveTimes("active_times", ctx);
        assertEquals(2, ((Integer) XPreferenceUtil.getPreference(ctx, "active_times", 0)).intValue());
        assertTrue(com.plugin.utils.XPreferenceUtil.getPreference(ctx, "iscodelogin", false));
    }
}
