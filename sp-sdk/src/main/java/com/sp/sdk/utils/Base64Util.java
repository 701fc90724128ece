// No decoder on purpose: decode returns its input unchanged. Its only callers hide strings in
// WebViewActivity, and those stay hidden.
package com.sp.sdk.utils;

public class Base64Util {

    public static String decode(String text, String charset) {
        return text;
    }
}
