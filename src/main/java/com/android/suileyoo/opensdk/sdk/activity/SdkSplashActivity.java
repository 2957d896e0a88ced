/*
 * Shows a full-screen splash image for 2500 ms, then hands control to the subclass through
 * onSplashStop. A cached ad image is used when it is marked downloaded for the current
 * orientation, exists on disk and is within its valid period. Otherwise a bundled asset for the
 * orientation is shown. When no download is recorded, an ad image is fetched for later launches,
 * and each launch reports a display event with the ad id.
 */
package com.android.suileyoo.opensdk.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.suileyoo.opensdk.log.Logger;
import com.android.suileyoo.opensdk.common.ResourceHelper;
import com.android.suileyoo.opensdk.common.SplashConfigStore;
import com.android.suileyoo.opensdk.util.FileUtils;
import com.android.suileyoo.opensdk.util.SplashImageCache;
import com.android.suileyoo.opensdk.moudle.SplashBean;
import com.android.suileyoo.opensdk.sdk.report.EventReporter;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * @description 启动广告页面
 */
public abstract class SdkSplashActivity extends Activity {
    private final String tag = "SdkSplashActivity";

    private ImageView splashImage;


    private void showSplash() {
        if (isLandscape()) {
            Picasso.with(this).load("file:///android_asset/splash_landscape.png").into(splashImage);
        } else {
            Picasso.with(this).load("file:///android_asset/splash_portrait.png").into(splashImage);
        }
    }

    public abstract void onSplashStop();

    public abstract boolean isLandscape();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.tag(tag).debug("启动了广告页面SdkSplashActivity");
        // 去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏顶部通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature request above has to come before setContentView, or Android throws.
        setContentView(ResourceHelper.getLayoutId(this, "activity_splash"));

        splashImage = (ImageView) findViewById(ResourceHelper.getViewId(
                this, "splash_image"));
        SplashBean splashBean = SplashConfigStore.getInstance(this).getSplash();
        // Both the stored flag and the file must agree; a flag without the file falls back to the
        // asset and starts a new download.
        if (SplashConfigStore.getInstance(this).isSplashDownloaded(isLandscape()) && FileUtils.exists(SplashImageCache.getImagePath(this))) {

            if (SplashConfigStore.getInstance(this).isWithinValidPeriod()) {
                Picasso.with(this).load(new File(SplashImageCache.getImagePath(this))).into(splashImage);
            } else {
                showSplash();
            }
        } else {
            showSplash();
            if (splashBean != null) {
                // The downloaded image is not shown on this launch; it serves later ones.
                SplashImageCache.download(this, isLandscape() ? splashBean.getLandscapeSplashUrl() : splashBean.getPortraitSplashUrl(), splashBean.getAdid());
            }
        }
        // The Handler is created on the main thread in onCreate, so onSplashStop runs there after
        // the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, 2500);
        // Reports null as the ad id when no splash config is stored.
        EventReporter.reportActionDetail(this, 4, 12, splashBean != null ? splashBean.getAdid() : null, null);
    }

}
