/*
 * Shared fixture for the SDK tests. Before each test it clears the SDK singletons and starts a
 * local HTTP backend that every plain-HTTP request and the report URL reach. It gives the backend
 * default answers and sets the app's STNTS_APPKEY meta-data to "key1". Subclasses then call
 * startSdk, poll with await or advance time with idleFor, and read what the backend received
 * through reports. After each test the backend stops and the proxy settings are cleared.
 */
package com.android.suileyoo.opensdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.android.suileyoo.opensdk.common.ApiConstants;
import com.android.suileyoo.opensdk.common.ConfigManager;
import com.android.suileyoo.opensdk.common.ExitConfigStore;
import com.android.suileyoo.opensdk.common.SplashConfigStore;
import com.android.suileyoo.opensdk.floatwindow.FloatWindow;
import com.android.suileyoo.opensdk.sdk.SdkFacade;
import com.android.suileyoo.opensdk.sdk.SdkPluginManager;
import com.android.suileyoo.opensdk.storage.DeviceInfo;
import com.stnts.dl.dynamicload.internal.STDLPluginManager;

import gamesdk.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Each test starts from a fresh SDK state against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Application app;
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets each class's static "instance" field by reflection so no state from an earlier
        // test survives; each listed class must declare a field of that name or getDeclaredField
        // throws.
        for (Class<?> singleton : new Class<?>[]{DeviceInfo.class, ConfigManager.class, ExitConfigStore.class,
                SplashConfigStore.class, SdkPluginManager.class, FloatWindow.class, STDLPluginManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        backend = new BackendServer();
        // Routes the SDK's fixed plain-HTTP addresses to this server.
        backend.useAsProxy();
        // The server matches on path only, so the "?opt=put" query is dropped and reports are kept
        // under "/".
        ApiConstants.url = backend.url("/?opt=put");
        backend.answer("/", "{\"code\":200}");
        backend.answer("/SDK/Advert/splash", "{\"code\":200,\"data\":{\"adid\":\"ad1\"}}");
        backend.answer("/SDK/Advert/quit", "{\"code\":200,\"data\":{\"adid\":\"quit1\",\"buttonText\":\"bye\"}}");
        backend.answer("/SDK/ConfigApi/index", "{\"code\":200,\"data\":{\"floatIconUrl\":\"file:///android_asset/float_icon.png\","
                + "\"floatData\":[{\"name\":\"Gifts\",\"activityClassName\":\"a.Gifts\",\"updateTimestamp\":\"5\"},"
                + "{\"name\":\"Help\",\"activityClassName\":\"https://help.example/\",\"updateTimestamp\":\"0\"}]}}");
        // Default upgrade answer giving version 1; tests that offer an upgrade replace it.
        backend.answer("/SDK/Upgrade", "{\"code\":200,\"data\":{\"status\":3,\"version\":1}}");
        Bundle metaData = new Bundle();
        metaData.putString("STNTS_APPKEY", "key1");
        // The SDK reads its app key from this meta-data; SdkFacadeTest empties it to test a
        // failing start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the SDK as a game does and waits until the plugin is loaded, reported and every config answered. */
    protected SdkFacade startSdk() {
        // "secret" is the key SdkFacadeTest uses to re-check request signs.
        SdkFacade sdk = new SdkFacade(app, "secret");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the plugin state and each config are stored under these keys and a
                // first report has arrived.
                return app.getSharedPreferences("st_sdk", 0).contains("plugin_version_state")
                        && app.getSharedPreferences("sdk_float_data", 0).contains("float_data")
                        && app.getSharedPreferences("sdk_quit_data", 0).contains("quit_data")
                        && app.getSharedPreferences("sdk_splash_data", 0).contains("splash_data")
                        && !reports().isEmpty();
            }
        });
        return sdk;
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    protected static void await(Callable<Boolean> condition) {
        // Ten-second limit on real time.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out");
                }
                // Runs posted main-thread work such as callbacks and toasts, then sleeps so
                // background threads can progress.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Only exceptions from condition or from sleep land here; fail's AssertionError is an
            // Error and passes straight through.
            throw new AssertionError(e);
        }
    }

    /** Moves the main looper's clock on while images load and posted work runs. */
    protected static void idleFor(long millis) throws InterruptedException {
        // Steps in 50 ms slices, each followed by a real 10 ms sleep: 500 ms gives 10 steps, and
        // 120 ms rounds up to 3 steps, or 150 ms.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Bodies of the reports the backend received. */
    protected List<String> reports() {
        // Bodies of requests to path "/", in arrival order.
        List<String> reports = new ArrayList<String>();
        for (BackendServer.Request request : backend.requests()) {
            if (request.path.equals("/")) {
                reports.add(request.body);
            }
        }
        return reports;
    }
}
