package com.elsavia.sdk.event;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the UC Gism SDK's event: an action with key/values, and the builders of the plain events. */
public class GismEvent {
    public final String action;
    public final Map<String, Object> values;

    GismEvent(String action, Map<String, Object> values) {
        this.action = action;
        this.values = values;
    }

    public static class Builder {
        String action;
        final Map<String, Object> values = new LinkedHashMap<>();

        public Builder(String action) {
            this.action = action;
        }

        public Builder putKeyValue(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public GismEvent build() {
            return new GismEvent(action, values);
        }
    }

    public static class RegisterBuilder extends Builder {
        public RegisterBuilder() {
            super("register");
        }

        public RegisterBuilder isRegisterSuccess(boolean success) {
            putKeyValue("success", success);
            return this;
        }

        public RegisterBuilder registerType(String type) {
            putKeyValue("type", type);
            return this;
        }
    }

    public static class UpgradeBuilder extends Builder {
        public UpgradeBuilder() {
            super("upgrade");
        }

        public UpgradeBuilder level(int level) {
            putKeyValue("level", level);
            return this;
        }
    }
}
