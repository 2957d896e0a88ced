/*
 * Stores per-install identity and session values in one private preferences file, such as the
 * device id, user id, app key and secret, token, SDK and plugin versions and launch time. One
 * lazily built instance keeps the preferences from the first context passed. Every setter writes
 * one key through EditorCommitter, and every getter reads that key back with a fixed default.
 */
package com.android.suileyoo.opensdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 设备信息存本地
 */

public class DeviceInfo {
    private static volatile DeviceInfo instance;
    private SharedPreferences prefs;

    private DeviceInfo(Context context) {
        prefs = context.getSharedPreferences("st_sdk", Context.MODE_PRIVATE);
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    public String getDeviceUuid() {
        // Stays null until setDeviceUuid runs, and MetaDataUtils.getOrCreateDeviceId fills it on
        // first use.
        return prefs.getString("device_uuid", null);
    }

    /**
     * Each setter builds a fresh editor, so two setters called in a row make two separate writes
     * rather than one batch.
     */
    public void setPluginVersionState(int code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("plugin_version_state", code);
        EditorCommitter.getInstance().commit(editor);
    }


    public void setLaunchTime(long timestamp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("launch_time", timestamp);
        EditorCommitter.getInstance().commit(editor);
    }

    /**
     * Passing null to putString removes the key, so later reads return null again.
     */
    public void setDeviceUuid(String uuid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_uuid", uuid);
        EditorCommitter.getInstance().commit(editor);
    }

    /**
     * setLong and getLong let callers use any key in this file, so a key chosen here overwrites a
     * named value such as launch_time when the names match.
     */
    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        EditorCommitter.getInstance().commit(editor);
    }

    public long getLaunchTime() {
        // Returns 0 when no launch time has been stored.
        return prefs.getLong("launch_time", 0);
    }

    public void setPluginVersionCode(int code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("plugin_version_code", code);
        EditorCommitter.getInstance().commit(editor);
    }

    public void setUserId(String userId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_id", userId);
        EditorCommitter.getInstance().commit(editor);
    }

    public String getUserId() {
        return prefs.getString("user_id", null);
    }

    public void setAppSecret(String appSecret) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_secret", appSecret);
        EditorCommitter.getInstance().commit(editor);
    }

    public String getAppSecret() {
        return prefs.getString("app_secret", null);
    }

    public void setAppKey(String appKey) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_key", appKey);
        EditorCommitter.getInstance().commit(editor);
    }

    public String getAppKey() {
        // Unlike the other string getters, this one defaults to an empty string, not null.
        return prefs.getString("app_key", "");
    }

    public void setSdkVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sdk_version", version);
        EditorCommitter.getInstance().commit(editor);
    }

    public String getSdkVersion() {
        return prefs.getString("sdk_version", null);
    }

    public void setPluginVersionName(String versionName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("plugin_version_name", versionName);
        EditorCommitter.getInstance().commit(editor);
    }

    public int getPluginVersionCode() {
        // A result of 0 means no plugin version code has been stored.
        return prefs.getInt("plugin_version_code", 0);
    }

    public long getLong(String key) {
        // Returns 0 for an absent key. A key stored with a type other than long makes getLong
        // throw ClassCastException.
        return prefs.getLong(key, 0);
    }

    public String getPluginVersionName() {
        return prefs.getString("plugin_version_name", null);
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
        EditorCommitter.getInstance().commit(editor);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }
}
