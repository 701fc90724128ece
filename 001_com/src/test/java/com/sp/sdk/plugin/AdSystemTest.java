package com.sp.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.utils.XDeviceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/** Issue 7: the ad back end picked from the SP channel reports through its SDK; the OAID becomes the device id. */
@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

    static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    static void initWithSpChannel(String spChannel) {
        MainSDK.getGameConfig().put("SP_CHANNEL", spChannel);
        AdSystem.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gdtChannelReportsOnlySuccessfulRegisterAndPayInFen() throws Exception {
        initWithSpChannel("gdt_01");
        AdSystem.getInstance().upRegister("mobile", "u1", true);
        AdSystem.getInstance().upRegister("mobile", "u2", false);
        AdSystem.getInstance().upPay(6.49, new JSONObject());
        String gdt = log("gdt_action");
        assertTrue(gdt, gdt.contains("LogAction success: REGISTER {\"username\":\"u1\"}"));
        assertFalse(gdt, gdt.contains("u2"));
        assertTrue(gdt, gdt.contains("LogAction success: PURCHASE {\"value\":600}"));
    }

    @Test
    public void ucChannelIsBuiltWithTheSpChannelAndPaysTheAmount() {
        initWithSpChannel("uc_7");
        AdSystem.getInstance().upRegister("", "u1", true);
        AdSystem.getInstance().upPay(6.0, new JSONObject());
        String uc = log("GISM-LOGGER");
        assertTrue(uc, uc.contains("ev_ac=register {success=true, type=def} success=1"));
        assertTrue(uc, uc.contains("ev_ac=pay {success=true, amount=6.0, channel=uc_7"));
    }

    @Test
    public void oaidReadOnTheDeviceBecomesTheDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12ab34cd");
        Method getOaid = MainController.class.getDeclaredMethod("getOaid");
        getOaid.setAccessible(true);
        getOaid.invoke(MainController.getInstance());
        String oaid = OaIdApi.getInstance().getOAID();
        assertEquals(36, oaid.length());
        assertEquals(oaid, XDeviceManager.getInstance().getImei(app));
    }
}
