/*
 * Checks ParamsGenerate's request body in two forms without a server. setUp fixes the key, game
 * params, base config, session and OAID that the common params are read from. Each test then puts
 * values and parses the result of getHttpParams; the encrypted form is decrypted here with the
 * same key.
 */
package com.sp.sdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XDeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ParamsGenerateTest {
    /**
     * Sixteen ASCII characters, so its UTF-8 bytes make a 128-bit AES key.
     */
    private static final String KEY = "spTestClientK261";
    private static final String BASE = "http://127.0.0.1:18880/";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ParamsGenerate.ENCRYPT_KEY = KEY;
        GameParams gp = new GameParams();
        gp.setGameId("1001");
        gp.setReferer("sp_test");
        MasterAPI.getInstance().setGameParams(gp);
        // The static base config is replaced by reflection with a map holding only SDK_VERSION,
        // which is where sdk_ver in the payload comes from.
        Field f = MainSDK.class.getDeclaredField("mSdkBaseConfig");
        f.setAccessible(true);
        f.set(null, Collections.singletonMap("SDK_VERSION", "3.0.1"));
        Constant.sessionId = "sid1";
        // The OAID set here is what the payload reports as device_imei.
        XDeviceManager.getInstance().setOAID("oaid-1");
    }

    // f=1: ["<b64 AES/CBC>","<iv16>"] that decrypts with ENCRYPT_KEY to the put values plus the common params
    @Test
    public void encryptedEnvelopeCarriesParamsAndCommonParams() throws Exception {
        ParamsGenerate pg = new ParamsGenerate(ctx);
        pg.put("username", "u1");
        pg.put("is_auth", true);
        pg.put("map", new JSONObject().put("title", "1001"));
        JSONArray env = new JSONArray(pg.getHttpParams("/login", 1));
        String iv = env.getString(1);
        // The IV arrives as a string whose UTF-8 bytes are used directly, so it must be 16
        // characters to fit the AES block.
        assertEquals(16, iv.length());
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        JSONObject data = new JSONObject(new String(c.doFinal(Base64.getDecoder().decode(env.getString(0))), StandardCharsets.UTF_8));
        assertEquals("u1", data.getString("username"));
        assertTrue(data.getBoolean("is_auth"));
        assertEquals("1001", data.getJSONObject("map").getString("title"));
        assertEquals("1001", data.getString("game_id"));
        assertEquals("sp_test", data.getString("channel"));
        assertEquals(3, data.getInt("platform"));
        assertEquals("3.0.1", data.getString("sdk_ver"));
        assertEquals(ctx.getPackageName(), data.getString("app_pack"));
        assertEquals("oaid-1", data.getString("device_imei"));
        assertEquals("sid1", data.getString("session_id"));
        // time is in Unix seconds; the 60 s margin covers the gap between building and checking.
        assertTrue(Math.abs(data.getLong("time") - System.currentTimeMillis() / 1000) < 60);
        // The path given to getHttpParams is kept on the instance, and getPrefixURL joins it to a
        // base ending in a slash without doubling it: base plus /login gives base plus login.
        assertEquals(BASE + "login", pg.getPrefixURL(BASE));
    }

    // f=0 and (ctx,false): plain JSON of the put values only
    @Test
    public void plainPayloadWithoutCommonParams() throws Exception {
        ParamsGenerate pg = new ParamsGenerate(ctx, false);
        pg.put("amount", "6");
        pg.put("sdk", 3);
        JSONObject data = new JSONObject(pg.getHttpParams("/pay/order/submit", 0));
        assertEquals("6", data.getString("amount"));
        assertEquals(3, data.getInt("sdk"));
        // With false, no common params such as game_id are added, even though setUp provided them.
        assertFalse(data.has("game_id"));
        assertEquals(BASE + "pay/order/submit", pg.getPrefixURL(BASE));
    }
}
