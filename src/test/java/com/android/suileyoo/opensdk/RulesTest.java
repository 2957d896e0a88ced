/*
 * Pins down rules the SDK depends on: request signing and query encoding, reading the channel from
 * an APK entry, and the splash config's valid period and its per-orientation download match. Each
 * test feeds hand-built input and compares exact outputs.
 */
package com.android.suileyoo.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.suileyoo.opensdk.common.SplashConfigStore;
import com.android.suileyoo.opensdk.moudle.SplashBean;
import com.android.suileyoo.opensdk.util.ChannelUtils;
import com.android.suileyoo.opensdk.util.Md5Utils;
import com.android.suileyoo.opensdk.util.ParamSigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void signsSortedNonEmptyParamsWithSecretAndEncodesQuery() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("b", "2 &");
        params.put("a", 1);
        params.put("empty", "");
        params.put("none", null);
        params.put("sign", "old");
        params.put("sign_type", "MD5");
        // The signature covers only non-empty values, drops sign and sign_type, sorts the keys and
        // appends the secret after &. The result is the md5 of a=1&b=2 &secret, with the values
        // unencoded.
        assertEquals(Md5Utils.md5("a=1&b=2 &secret"), ParamSigner.sign(params, "secret"));
        assertEquals("202cb962ac59075b964b07152d234b70", Md5Utils.md5("123"));
        // The query keeps every key, sorted, with empty and null values written as key=, and
        // form-encodes the values: a space becomes + and & becomes %26.
        assertEquals("a=1&b=2+%26&empty=&none=&sign=old&sign_type=MD5", ParamSigner.buildQueryString(params));
    }

    @Test
    public void readsChannelFromApkEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // sourceDir is pointed at a temporary zip so the channel is read from its entry names. The
        // prefixed META-INF entry yields my_store, and a zip with no such entry yields an empty
        // string.
        app.getApplicationInfo().sourceDir = zip("META-INF/stnts_my_store");
        assertEquals("my_store", ChannelUtils.getChannel(app));
        app.getApplicationInfo().sourceDir = zip("META-INF/MANIFEST.MF");
        assertEquals("", ChannelUtils.getChannel(app));
    }

    /**
     * Writes a zip holding one empty entry with the given name and returns its path.
     */
    private static String zip(String entry) throws Exception {
        File file = File.createTempFile("app", ".apk");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(entry));
        out.closeEntry();
        out.close();
        return file.getPath();
    }

    @Test
    public void splashConfigHoldsBetweenItsDatesAndMatchesDownloadPerOrientation() {
        SplashConfigStore store = SplashConfigStore.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Margins of one minute on either side of now survive the format's whole-second precision.
        // The config holds between its dates, and it does not hold when both dates lie wholly
        // before or wholly after now.
        SplashBean splash = splash(now - 60000, now + 60000);
        store.saveSplash(splash);
        assertTrue(store.isWithinValidPeriod());
        store.saveSplash(splash(now + 60000, now + 120000));
        assertFalse(store.isWithinValidPeriod());
        store.saveSplash(splash(now - 120000, now - 60000));
        assertFalse(store.isWithinValidPeriod());

        // Only the landscape URL was recorded, so the check is true for landscape and false for
        // portrait.
        store.saveDownloadedUrl("http://img/land.png");
        assertTrue(store.isSplashDownloaded(true));
        assertFalse(store.isSplashDownloaded(false));
    }

    static SplashBean splash(long start, long end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SplashBean splash = new SplashBean();
        splash.setStartDate(format.format(new Date(start)));
        splash.setEndDate(format.format(new Date(end)));
        splash.setLandscapeSplashUrl("http://img/land.png");
        splash.setPortraitSplashUrl("http://img/port.png");
        splash.setAdid("ad7");
        return splash;
    }
}
