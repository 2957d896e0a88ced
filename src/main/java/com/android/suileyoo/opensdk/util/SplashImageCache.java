/*
 * Downloads the splash image through ApiClient into one fixed file under the app's files folder.
 * Only on success is the URL recorded in SplashConfigStore, so a URL is recorded only after its
 * image was written.
 */
package com.android.suileyoo.opensdk.util;

import android.content.Context;

import com.android.suileyoo.opensdk.common.SplashConfigStore;
import com.android.suileyoo.opensdk.log.Logger;
import com.android.suileyoo.opensdk.net.FileResponseHandler;
import com.android.suileyoo.opensdk.sdk.http.ApiClient;

import org.apache.http.Header;

import java.io.File;

/**
 * Description: 启动广告图片的本地缓存
 */
public class SplashImageCache {

    public static String getImagePath(Context context) {
        // Always the same path, so each new download replaces the previous image.
        return new File(context.getFilesDir(), "stnts_splash").getAbsolutePath();
    }

    /**
     * 下载广告图片, 保存成功后记录其地址
     */
    public static void download(final Context context, final String url, final String adid) {
        Logger.tag("SplashImageCache").debug("download splash " + adid + ": " + url);
        ApiClient.download(url, new FileResponseHandler(new File(getImagePath(context)), false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                SplashConfigStore.getInstance(context).saveDownloadedUrl(url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // adid serves only for logging here.
                Logger.tag("SplashImageCache").error(error, "download splash " + adid + " fail");
            }
        });
    }
}
