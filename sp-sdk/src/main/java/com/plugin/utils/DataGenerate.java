/*
 * Builds one JSON event payload from a parameter object and hands it out as a string. The
 * constructor fills the payload at once, and getHttpParams then returns its text. The user and
 * action details are stored as JSON-encoded strings, not as nested objects.
 */
package com.plugin.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataGenerate {
    private static String CUSTOM = "CUSTOM";
    /**
     * Payload being built; each initParams call replaces it with a fresh object.
     */
    private JSONObject data;

    public DataGenerate(JSONObject jsonObjectParams, String action_type, boolean isCustomAction) {
        initParams(jsonObjectParams, action_type, isCustomAction);
    }

    public void initParams(JSONObject jsonObjectParams, String action_type, boolean isCustomAction) {
        try {
            // Assigned before any lookup, so if a required key is missing and the catch runs,
            // getHttpParams still returns the fields added so far instead of failing.
            data = new JSONObject();
            JSONObject user_id = new JSONObject();
            JSONObject action_param = new JSONObject();
            user_id.put("ip", jsonObjectParams.getString("ip"));
            user_id.put("user_agent", jsonObjectParams.getString("user_agent"));
            action_param.put("package_name", jsonObjectParams.getString("package_name"));
            action_param.put("game_name", jsonObjectParams.getString("game_name"));
            put("account_id", jsonObjectParams.getInt("account_id"));
            put("action_set_id", jsonObjectParams.getInt("user_action_set_id"));
            // Seconds since the epoch as a string; for example 12345 ms becomes "12".
            put("action_time", String.valueOf(System.currentTimeMillis() / 1000));

            if (isCustomAction) {
                //自定义
                put("action_type", CUSTOM);
                // Custom events keep the fixed type and carry the caller's event name in a
                // separate field.
                put("custom_action", action_type);
            } else {
                put("action_type", action_type);
                if (action_type.equals("PURCHASE")) {
                    // Must run before action_param is serialised below, or the amount would be
                    // missing from the payload.
                    action_param.put("value", jsonObjectParams.getString("amount"));
                }
            }

            put("user_id", user_id.toString());
            put("action_param", action_param.toString());
            put("channel", jsonObjectParams.getString("channel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both put overloads swallow JSON errors, so callers need no try block.
     */
    public void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, int value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHttpParams() {

        return this.data.toString();
    }

}
