/*
 * Plain mutable holder that describes one plugin package file: its location, its version, its
 * package metadata, its integrity values and the names of its entry components. Fields start as
 * null or 0 and are filled through setters, and nothing is validated or derived.
 */
package com.android.suileyoo.opensdk.plugin;

import android.content.pm.PackageInfo;

public class PluginConfig {

    private String path;
    private String name;
    private int versionCode;
    private PackageInfo packageInfo;
    private String checksum;
    private String signature;
    private String activityName;
    private String serviceName;
    private String versionName;

    /**
     * Returns the reference that was stored, which is shared with the caller that set it.
     */
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Returns the value set by setActivityName, because the getter and the setter use different
     * names for the same field.
     */
    public String getMainActivity() {
        return activityName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
