package com.sp.sdk.aotutest.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.plugin.utils.EventUtils;
import com.sp.sdk.aotutest.minterface.CaseCallBack;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.plugin.AdSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Issue 7: the auto-test runs active, register, websocket and pay, each after the previous one reported. */
@RunWith(RobolectricTestRunner.class)
public class ADTestManagerTest {

    @Test
    public void casesRunInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainSDK.getGameConfig().put("SP_CHANNEL", "gdt_01");
        AdSystem.getInstance().init(activity.getApplication());
        final List<String> seen = new ArrayList<>();
        ADTestManager.getInstance().startAutoTest(activity, new CaseCallBack() {
            public void onActiveCase() { seen.add("active"); }
            public void onGameDataCase() { seen.add("gameData"); }
            public void onPayCase() { seen.add("pay"); }
            public void onRegisterCase() { seen.add("register"); }
            public void onWsStatus() { seen.add("ws"); }
            public void onFile() { seen.add("fail"); }
        });
        // the websocket case's first message, as its listener posts it
        EventUtils.postEventBus("webSocket", "onMessage");
        ADTestManager.getInstance().ebsUnregister(activity);

        assertEquals("[active, register, ws, pay]", seen.toString());
        StringBuilder gdt = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gdt_action")) {
            gdt.append(item.msg).append('\n');
        }
        assertTrue(gdt.toString(), gdt.toString().matches("(?s).*START_APP.*REGISTER.*PURCHASE \\{\"value\":100}.*"));
    }
}
