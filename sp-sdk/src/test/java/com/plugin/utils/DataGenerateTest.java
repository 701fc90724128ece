/*
 * Turns on the marketing report through the game config, initialises AdSystem and reports a
 * payment of 6.0, then reads the request body from the first AdMkt log line. The body must carry
 * the account and action set ids as numbers, PURCHASE, the configured channel and a current
 * action_time in seconds. Its action_param must be a JSON string holding the app name and the
 * value.
 */
package com.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.XDeviceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** Issue 15: with IS_UP_MKT the jrtt back end also sends the marketing report DataGenerate builds. */
@RunWith(RobolectricTestRunner.class)
public class DataGenerateTest {
    @Test
    public void marketingPayReportCarriesTheGameTheSetAndTheTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> config = MainSDK.getGameConfig();
        // The config map is changed in place before AdSystem.init, so these values are what init
        // reads.
        config.put("IS_UP_MKT", "1");
        config.put("MKT_ACCOUNT_ID", "301");
        config.put("MKT_USER_ACTION_SET_ID", "302");
        config.put("MKT_CHANNEL", "mkt_1");
        config.put("SP_CHANNEL", "jrtt_5");
        AdSystem.getInstance().init(app);
        AdSystem.getInstance().upPay(6.0, new JSONObject());

        String line = ShadowLog.getLogsForTag("AdMkt").get(0).msg;
        // The JSON body starts at the first brace of the log message, after any text in front of
        // it.
        JSONObject body = new JSONObject(line.substring(line.indexOf('{')));
        assertEquals(301, body.getInt("account_id"));
        assertEquals(302, body.getInt("action_set_id"));
        assertEquals("PURCHASE", body.getString("action_type"));
        assertEquals("mkt_1", body.getString("channel"));
        long now = System.currentTimeMillis() / 1000;
        // Allows up to 60 s between the reported time and now, so the check does not depend on
        // exact timing.
        assertTrue(body.toString(), Math.abs(now - body.getLong("action_time")) < 60);
        JSONObject param = new JSONObject(body.getString("action_param"));
        assertEquals(XDeviceManager.getAppName(app), param.getString("game_name"));
        // value is the amount as a string, so 6.0 appears as "6.0".
        assertEquals("6.0", param.getString("value"));
    }
}
