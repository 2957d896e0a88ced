/*
 * Keeps the splash ad description and the URL of the last downloaded splash image in a private
 * preferences file. saveSplash and getSplash round-trip the bean as JSON. The check methods read
 * the bean back to decide whether the ad is inside its time window and whether the image for the
 * current orientation matches the recorded download.
 */
package com.android.suileyoo.opensdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.suileyoo.opensdk.storage.EditorCommitter;
import com.android.suileyoo.opensdk.moudle.SplashBean;
import com.android.suileyoo.opensdk.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;

/**
 * Description: 广告存本地
 */

public class SplashConfigStore {
    private static volatile SplashConfigStore instance;
    private SharedPreferences prefs;

    private SplashConfigStore(Context context) {
        prefs = context.getSharedPreferences(
                "sdk_splash_data", Context.MODE_PRIVATE);
    }


    public static SplashConfigStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new SplashConfigStore(context);
                }
            }
        }
        return instance;
    }

    public void saveSplash(SplashBean config) {
        if (config != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("splash_data", new Gson().toJson(config));
            EditorCommitter.getInstance().commit(editor);
        }
    }

    /**
     * Records which image URL has been downloaded, and isSplashDownloaded compares against this
     * value. Passing null removes the key.
     */
    public void saveDownloadedUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("already_download_splash_url", url);
        EditorCommitter.getInstance().commit(editor);
    }

    public boolean isWithinValidPeriod() {
        try {
            SplashBean splash = getSplash();
            Date now = new Date();
            // When no bean is stored, getSplash returns null and the getter call throws, which
            // lands in the catch and returns false.
            Date startTime = DateUtils.parseDate(splash.getStartDate(), "yyyy-MM-dd HH:mm:ss");
            Date endTime = DateUtils.parseDate(splash.getEndDate(), "yyyy-MM-dd HH:mm:ss");
            // Both ends are exclusive, so a current time exactly equal to the start or the end in
            // milliseconds returns false.
            return now.getTime() > startTime.getTime() && now.getTime() < endTime.getTime();
        } catch (Exception ignore) {

        }
        return false;
    }

    public boolean isSplashDownloaded(boolean isLandscape) {
        SplashBean splash = getSplash();
        if (splash != null) {
            String splashUrl = isLandscape ? splash.getLandscapeSplashUrl() : splash.getPortraitSplashUrl();
            String cachedUrl = getDownloadedUrl();
            // TextUtils.equals treats two nulls as equal, so a bean whose URL for this orientation
            // is null counts as downloaded when no URL has been recorded.
            return TextUtils.equals(splashUrl, cachedUrl);
        }
        return false;

    }

    public SplashBean getSplash() {
        SplashBean splashBean = null;
        try {
            String json = prefs.getString(
                    "splash_data",
                    null);
            if (json != null) {
                splashBean = new Gson().fromJson(json,
                        new TypeToken<SplashBean>() {
                        }.getType());
            }
        } catch (Exception ignore) {
        }

        return splashBean;
    }

    public String getDownloadedUrl() {
        return prefs.getString("already_download_splash_url", null);
    }
}
