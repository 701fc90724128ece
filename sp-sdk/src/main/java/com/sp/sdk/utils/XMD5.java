package com.sp.sdk.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class XMD5 {

    /** MD5 of the UTF-8 bytes as 32 lower-case hex characters. */
    public static String getMD5(String text) {
        return DigestUtils.md5Hex(text);
    }
}
