package com.elsavia.sdk;

import android.app.Application;

/** Stand-in for the UC Gism SDK's config and its builder. */
public class GismConfig {
    Application application;
    String appId;
    String appName;
    String channel;

    public static Builder newBuilder(Application application) {
        Builder builder = new Builder();
        builder.config.application = application;
        return builder;
    }

    public static class Builder {
        private final GismConfig config = new GismConfig();

        public Builder appID(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder appChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public GismConfig build() {
            return config;
        }
    }
}
