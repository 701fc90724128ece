/*
 * Exercises the channel, meta-data and core-version helpers and the task helpers on an activity
 * built for each test instance. Expected values come from the test manifest's meta-data and from
 * the core bundled in assets.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: the hot-update core's helpers and the task helpers. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerUtilsTest {
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void channelFromMetaDataAndCoreVersionFromTheBundledCore() {
        assertEquals("qr1024", SDKManagerUtils.getChannel(act));
        assertEquals("qr1024", SDKManagerUtils.getMetaValues(act, "SP_CHANNEL"));
        // A key absent from meta-data returns the key itself.
        assertEquals("NO_KEY", SDKManagerUtils.getMetaValues(act, "NO_KEY"));
        int bundled = SDKManagerUtils.getAssetsVersion(act);
        assertEquals(101, bundled);
        // Before copyCore the installed version reads 100, one below the bundled 101. Copying the
        // bundled core makes the two match.
        assertEquals(100, SDKManagerUtils.getSDKVersion(act));
        IOUtils.copyCore(act);
        assertEquals(bundled, SDKManagerUtils.getSDKVersion(act));
    }

    @Test
    public void qqChatOpensOnlyWhereQqIsInstalled() {
        // Without the package installed, callQQ only toasts. Once the shadow package manager has
        // com.tencent.mobileqq, the started intent carries the chat URI built from the number.
        TaskManagerUtils.callQQ(act, "12345");
        assertEquals("[Client]：QQ未安装或版本不被支持", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(act.getPackageManager()).installPackage(qq);
        TaskManagerUtils.callQQ(act, "12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345&version=2", shadowOf(act).getNextStartedActivity().getDataString());
        // hasPermission must be true for CAMERA and false for GET_TASKS, and getTopActName gives
        // an empty string here.
        assertTrue(TaskManagerUtils.hasPermission(act, "android.permission.CAMERA"));
        assertFalse(TaskManagerUtils.hasPermission(act, "android.permission.GET_TASKS"));
        assertEquals("", TaskManagerUtils.getTopActName(act));
    }
}
