/*
 * Checks what SdkSplashActivity shows and reports through a game subclass that records when the
 * splash stops and takes its orientation from a static flag. launch builds the activity, advances
 * the clock 2.4 s and identifies the displayed image by its bitmap size. 36x64 and 64x36 are the
 * portrait and landscape images shown without a usable config, and 48x48 is the image downloaded
 * from the backend.
 */
package com.android.suileyoo.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.suileyoo.opensdk.common.ResourceHelper;
import com.android.suileyoo.opensdk.common.SplashConfigStore;
import com.android.suileyoo.opensdk.sdk.activity.SdkSplashActivity;
import com.android.suileyoo.opensdk.util.SplashImageCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class SplashTest extends SdkTestBase {

    /** A game's splash screen. */
    public static class GameSplash extends SdkSplashActivity {
        /**
         * Static because Robolectric constructs the activity, so launch sets it before building.
         */
        static boolean landscape;
        boolean stopped;

        @Override
        public void onSplashStop() {
            stopped = true;
        }

        @Override
        public boolean isLandscape() {
            return landscape;
        }
    }

    @Test
    public void withoutConfigShowsBundledImageForOrientationThenStops() throws Exception {
        // Not stopped after launch's 2.4 s of clock time, but stopped after 200 ms more.
        GameSplash splash = launch(false, "36x64");
        assertFalse(splash.stopped);
        idleFor(200);
        assertTrue(splash.stopped);
        launch(true, "64x36");
        // Both launches made exactly two requests, both reports, so without a config the splash
        // downloads nothing.
        assertEquals(2, backend.requests().size());
        assertEquals(2, reports().size());
    }

    @Test
    public void downloadsNamedImageThenShowsItOnlyWithinItsDates() throws Exception {
        // float_icon.png is the 48x48 image the later launch must show.
        backend.answer("/port.png", Files.readAllBytes(new File("src/main/assets/float_icon.png").toPath()));
        final SplashConfigStore store = SplashConfigStore.getInstance(app);
        long now = System.currentTimeMillis();
        // A config valid from one minute ago to one minute ahead.
        store.saveSplash(RulesTest.splash(now - 60000, now + 60000));
        // The first launch still shows the 36x64 image while the download runs.
        launch(false, "36x64");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "http://img/port.png".equals(store.getDownloadedUrl()) && !reports().isEmpty();
            }
        });
        assertTrue(new File(SplashImageCache.getImagePath(app)).length() > 0);
        assertTrue(reports().get(0).contains("\"adid\":\"ad7\""));

        // With the image cached and the dates current, the downloaded 48x48 image is shown.
        launch(false, "48x48");
        // Dates that ended a minute ago: the cached image is no longer shown and the 36x64 image
        // returns.
        store.saveSplash(RulesTest.splash(now - 120000, now - 60000));
        launch(false, "36x64");
    }

    /** Starts the splash and checks, by its size, the image shown before it stops. */
    private GameSplash launch(boolean landscape, String size) throws Exception {
        GameSplash.landscape = landscape;
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        idleFor(2400);
        ImageView image = splash.findViewById(ResourceHelper.getViewId(app, "splash_image"));
        // The cast throws if the ImageView holds anything but a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Comparing "WxH" strings makes a mismatch show both sizes in the message.
        assertEquals(size, bitmap.getWidth() + "x" + bitmap.getHeight());
        return splash;
    }
}
