/*
 * Encrypts a login response with the JDK's own AES/CBC/PKCS5Padding cipher and Base64, the way the
 * server side would. AESEncryptor is then checked against that result in both directions and on
 * bad input.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The response cipher: what the server encrypts (AES/CBC, Base64) decrypts as OKHttpCallback does. */
@RunWith(RobolectricTestRunner.class)
public class AESEncryptorTest {
    /**
     * Both strings are 16 UTF-8 bytes, so the key is AES-128 and the IV fills one 16-byte CBC
     * block.
     */
    private static final String KEY = "spClientKey20261";
    private static final String IV = "a1B2c3D4e5F6g7H8";

    @Test
    public void serverEnvelopeDecryptsAndWrongKeyGivesEmpty() throws Exception {
        String json = "{\"status\":0,\"msg\":\"登录成功\"}";
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        String server = Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));

        assertEquals(json, AESEncryptor.decrypt(KEY, IV, server));
        // With the same key and IV, CBC is deterministic, so encrypt must reproduce the server
        // string exactly.
        assertEquals(server, AESEncryptor.encrypt(KEY, IV, json));
        // Another 16-byte key, or input that is not Base64, makes decrypt return an empty string
        // rather than throw.
        assertEquals("", AESEncryptor.decrypt("spTestClientK261", IV, server));
        assertEquals("", AESEncryptor.decrypt(KEY, IV, "not base64 cipher"));
    }
}
