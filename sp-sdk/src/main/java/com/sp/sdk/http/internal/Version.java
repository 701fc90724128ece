package com.sp.sdk.http.internal;

/**
 * copy from okHttp 的userAgent参数
 */
 
public final class Version {

    /**
     * Returns a fixed literal; no library version is read at runtime.
     */
    public static String userAgent() {
        return "okhttp/3.10.0";
    }

    private Version() {
    }
}
