package com.elsavia.tagent;

public class TagentConfig {
    public ModelConfig modelConfig = new ModelConfig();
    public UploadConfig uploadConfig = new UploadConfig();
    public String appVersion;
    public String channel;
    public String userId;
    public String deviceId;
    /** also keys the encryption of the stored event files */
    public String appKey;
    public int uploadLimit;
    public long uploadInterval;

    public static class ModelConfig {
        /** folder under the app's files dir */
        public String dir = "tagent";
    }

    public static class UploadConfig {
        /** null: the Uploader's own host */
        public String host;
    }
}
