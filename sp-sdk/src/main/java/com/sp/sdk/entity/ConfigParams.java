/*
 * Read-only view over a caller-supplied string map; the reference is kept, not copied.
 */
package com.sp.sdk.entity;

import java.util.Map;

/**
 * plugin_config.properties 的配置项
 */
public class ConfigParams {
    private Map<String, String> mParams;

    public ConfigParams(Map<String, String> params) {
        mParams = params;
    }

    public String getString(String key) {
        return mParams.get(key);
    }

    /**
     * Any failure yields 0: a missing key, a null value, or text such as "12a". A stored 0
     * therefore looks the same as an absent key. " 12 " gives 12 after trim.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(mParams.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
