package com.elsavia.tagent;

import android.content.Context;

import java.util.HashMap;

public interface TagentApi {
    void applyConfig(Context context, TagentConfig config);

    void recordEvent(String event, HashMap<String, String> map);

    /** Entry point: a manager with its own worker thread; call applyConfig before anything else. */
    static TagentManager create(Context context, TagentCallback callback) {
        return new TagentManager(context.getApplicationContext(), callback);
    }
}
