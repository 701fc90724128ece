/*
 * Read-only holder for configuration values whose snake_case field names look like JSON keys,
 * exposed through camelCase getters. setUpdateSwitch is the only mutator. Three nested classes
 * group box, mall and version settings, and each is null when its field was never set. Many flags
 * are ints rather than booleans, so callers compare them numerically.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * /sdk/config 返回的 config
 */
public class ConfigInfo {
    /**
     * Int flags such as this read as 0 when unset, so callers see 0 for any value that was never
     * filled.
     */
    private int adult_verify_skip;
    private int anti_addiction;
    /**
     * One of the few boolean fields; it reads as false when unset.
     */
    private boolean anti_addiction_report_mock;
    private int animation_switch;
    private String animation_landscape;
    private String animation_portrait;
    private String bind_cellphone;
    private int buoy_gift;
    private int buoy_kefu;
    private int buoy_privacy_protocol;
    private String user_protocol_url;
    private String privacy_protocol_url;
    private String children_privacy_protocol_url;
    private int customer_service;
    private String gm_phone;
    private String gm_qq;
    private String gm_qq_group;
    private String gm_qq_group_key;
    private String gm_url;
    private String mobile_site;
    private String log_off_user_url;
    private int login_swift;
    /**
     * The limit is an int while the verify start and end are strings, so any time-window check has
     * to parse those strings first.
     */
    private int login_time_limit;
    private String login_verify_start;
    private String login_verify_end;
    private int oauth_login_switch;
    private String question_url;
    private String quit_copywriting;
    /**
     * Both service lists stay null, not empty, when unset, so callers must check for null before
     * iterating.
     */
    private List<String> main_services;
    private List<String> get_services;
    /**
     * The only camelCase field; its getter isShowSpBox shares that spelling.
     */
    private boolean isShowSpBox;
    private int update_switch;
    private SpBox sp_box;
    private SpMall sp_mall;
    private VersionControl version_control;

    public int getAdultVerifySkip() {
        return adult_verify_skip;
    }

    public int getAntiAddiction() {
        return anti_addiction;
    }

    public boolean getAntiAddictionReportMock() {
        return anti_addiction_report_mock;
    }

    public int getAnimationSwitch() {
        return animation_switch;
    }

    public String getAnimationLandscape() {
        return animation_landscape;
    }

    public String getAnimationPortrait() {
        return animation_portrait;
    }

    public String getBindCellphone() {
        return bind_cellphone;
    }

    public int getBuoyGift() {
        return buoy_gift;
    }

    public int getBuoyKefu() {
        return buoy_kefu;
    }

    /**
     * Keeps the underscored spelling, unlike the neighbouring getters.
     */
    public int getBuoy_privacy_protocol() {
        return buoy_privacy_protocol;
    }

    public String getUserProtocolUrl() {
        return user_protocol_url;
    }

    public String getPrivacyProtocolUrl() {
        return privacy_protocol_url;
    }

    public String getChildrenPrivacyProtocolUrl() {
        return children_privacy_protocol_url;
    }

    public int getCustomerService() {
        return customer_service;
    }

    public String getGmPhone() {
        return gm_phone;
    }

    public String getGmQq() {
        return gm_qq;
    }

    public String getGmQqGroup() {
        return gm_qq_group;
    }

    public String getGmQqGroupKey() {
        return gm_qq_group_key;
    }

    public String getGmUrl() {
        return gm_url;
    }

    public String getMobileSite() {
        return mobile_site;
    }

    public String getLogOffUserUrl() {
        return log_off_user_url;
    }

    public int getLoginSwift() {
        return login_swift;
    }

    public int getLoginTimeLimit() {
        return login_time_limit;
    }

    public String getLoginVerifyStart() {
        return login_verify_start;
    }

    public String getLoginVerifyEnd() {
        return login_verify_end;
    }

    public int getOauthLoginSwitch() {
        return oauth_login_switch;
    }

    public String getQuestionUrl() {
        return question_url;
    }

    public String getQuitCopywriting() {
        return quit_copywriting;
    }

    public List<String> getMainServices() {
        return main_services;
    }

    /**
     * Named getGetServices because the field itself is get_services.
     */
    public List<String> getGetServices() {
        return get_services;
    }

    public boolean isShowSpBox() {
        return isShowSpBox;
    }

    public int getUpdateSwitch() {
        return update_switch;
    }

    public SpBox getSpBox() {
        return sp_box;
    }

    public SpMall getSpMall() {
        return sp_mall;
    }

    public VersionControl getVersionControl() {
        return version_control;
    }

    /**
     * The only setter, so update_switch can be overridden after the object is built.
     */
    public void setUpdateSwitch(int updateSwitch) {
        this.update_switch = updateSwitch;
    }

    /**
     * Groups the box URLs and topic id; getSpBox returns null when sp_box was never set.
     */
    public static class SpBox {
        private String api_url;
        private String home_url;
        private String message_url;
        private String android_download_link;
        private String topic_id;

        public String getApiUrl() {
            return api_url;
        }

        public String getHomeUrl() {
            return home_url;
        }

        public String getMessageUrl() {
            return message_url;
        }

        public String getAndroidDownloadLink() {
            return android_download_link;
        }

        public String getTopicId() {
            return topic_id;
        }
    }

    public static class SpMall {
        private String home_url;

        public String getHomeUrl() {
            return home_url;
        }
    }

    /**
     * latest_version is kept as a string, so any comparison with an installed version is left to
     * the caller.
     */
    public static class VersionControl {
        private String latest_version;
        private String download_url;
        private boolean force_update;

        public String getLatestVersion() {
            return latest_version;
        }

        public String getDownloadUrl() {
            return download_url;
        }

        public boolean isForceUpdate() {
            return force_update;
        }
    }
}
