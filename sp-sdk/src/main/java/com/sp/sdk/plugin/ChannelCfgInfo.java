package com.sp.sdk.plugin;

/**
 * One ad channel: its IAdSystem class, the logcat tag its SDK logs under and the game_config keys
 * of its app id and key.
 */
public class ChannelCfgInfo {
    private String className;
    private String logcatTag;
    private String appId;
    private String appKey;

    public String getClassName() {
        return className;
    }

    public ChannelCfgInfo setClassName(String className) {
        this.className = className;
        return this;
    }

    public String getLogcatTag() {
        return logcatTag;
    }

    public ChannelCfgInfo setLogcatTag(String logcatTag) {
        this.logcatTag = logcatTag;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ChannelCfgInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public ChannelCfgInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }
}
