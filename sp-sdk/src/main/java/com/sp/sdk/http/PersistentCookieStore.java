/*
 * Stores cookies in a private SharedPreferences file under keys of the form host|name, each value
 * a JSON array of the cookie's fields. add writes the array. get scans every key with the URL's
 * host prefix and rebuilds Cookie objects. remove deletes one key and removeAll the whole file.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cookies per host in SharedPreferences, one entry per host and name. Cookies are never dropped by
 * expiresAt: those copied from the WebView (OkHttp.cookieBuild) expire at the moment they are made.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("sp_cookies", Context.MODE_PRIVATE);
    }

    public void add(String host, Cookie cookie) {
        if (host == null || cookie == null) {
            return;
        }
        // This field order fixes the indexes get reads back: 0 name, 1 value, 2 expiresAt, 3
        // domain, 4 path, 5 secure, 6 httpOnly, 7 hostOnly, 8 persistent; change both places
        // together.
        String value = new JSONArray().put(cookie.name()).put(cookie.value()).put(cookie.expiresAt())
                .put(cookie.domain()).put(cookie.path()).put(cookie.secure()).put(cookie.httpOnly())
                .put(cookie.hostOnly()).put(cookie.persistent()).toString();
        // There is one key per host and name, so a later cookie with the same name replaces the
        // earlier one; apply writes in the background.
        prefs.edit().putString(host + "|" + cookie.name(), value).apply();
    }

    public void remove(HttpUrl url, Cookie cookie) {
        prefs.edit().remove(url.host() + "|" + cookie.name()).apply();
    }

    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The trailing | keeps host a.com from matching keys stored for a.com.cn.
            if (entry.getKey().startsWith(url.host() + "|")) {
                try {
                    JSONArray fields = new JSONArray((String) entry.getValue());
                    Cookie.Builder builder = new Cookie.Builder().name(fields.getString(0)).value(fields.getString(1))
                            .expiresAt(fields.getLong(2)).path(fields.getString(4));
                    // hostOnly decides which builder call restores the domain, so host-only
                    // cookies stay limited to their exact host.
                    if (fields.getBoolean(7)) {
                        builder.hostOnlyDomain(fields.getString(3));
                    } else {
                        builder.domain(fields.getString(3));
                    }
                    if (fields.getBoolean(5)) {
                        builder.secure();
                    }
                    if (fields.getBoolean(6)) {
                        builder.httpOnly();
                    }
                    builder.persistent = fields.getBoolean(8);
                    cookies.add(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cookies;
    }

    public void removeAll() {
        prefs.edit().clear().apply();
    }
}
