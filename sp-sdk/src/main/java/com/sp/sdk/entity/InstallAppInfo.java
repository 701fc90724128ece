/*
 * Mutable record of one installed package. appName, icon, applicationName, the two install times
 * and versionName have setters but no getters here. Only packageName, versionCode and install can
 * be read back.
 */
package com.sp.sdk.entity;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息
 */
public class InstallAppInfo {
    private String appName;
    /**
     * Holds a Drawable reference, so keeping these objects alive also keeps the icon in memory.
     */
    private Drawable icon;
    private String packageName;
    private String applicationName;
    private long firstInstallTime;
    private int versionCode;
    private String versionName;
    private long lastUpdateTime;
    /**
     * Defaults to false; it is true only after setInstall(true).
     */
    private boolean install;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }
}
