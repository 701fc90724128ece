/*
 * Encrypts and decrypts strings with AES, turning ciphertext into Base64 text and back.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request/response cipher: AES/CBC/PKCS5Padding, UTF-8 key and 16-character iv, Base64 text
 * without line wraps. Any failure (wrong key, bad text) gives "".
 */
public class AESEncryptor {

    public static String encrypt(String key, String iv, String data) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String key, String iv, String data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // A new Cipher is built for each call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and iv are used as their UTF-8 bytes, so the key needs 16, 24 or 32 bytes and the iv
        // 16. Otherwise init throws and the caller returns an empty string.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
