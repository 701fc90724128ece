package com.sp.sdk.http.internal.publicsuffix;

import android.content.Context;

/**
 * The relocated Cookie and HttpUrl look public suffixes up here; okhttp's own database does the work.
 */
public final class PublicSuffixDatabase {
    private static final PublicSuffixDatabase instance = new PublicSuffixDatabase();

    public static PublicSuffixDatabase get() {
        return instance;
    }

    /**
     * okhttp reads its list from its own jar, so no context is needed.
     */
    public void setContext(Context context) {
    }

    public String getEffectiveTldPlusOne(String domain) {
        return okhttp3.internal.publicsuffix.PublicSuffixDatabase.get().getEffectiveTldPlusOne(domain);
    }
}
