/*
 * Drives the SDK's public facade end to end against the local backend from SdkTestBase, then
 * checks what the SDK stored, reported or started. Each test starts the SDK with startSdk and
 * triggers one action. Actions that open a screen are replayed through playScreen: the facade
 * starts SDKActivity, which starts a plugin screen for result, and the test feeds a result back.
 * The shared STCallBack then writes the outcome into the result field. Backend traffic is read
 * from the request log, with report picking a report body by event name and find picking a request
 * by path.
 */
package com.android.suileyoo.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.suileyoo.opensdk.common.CallbackRegistry;
import com.android.suileyoo.opensdk.common.ConfigManager;
import com.android.suileyoo.opensdk.common.STCallBack;
import com.android.suileyoo.opensdk.common.SplashConfigStore;
import com.android.suileyoo.opensdk.moudle.PayInfo;
import com.android.suileyoo.opensdk.moudle.ResponseItem;
import com.android.suileyoo.opensdk.moudle.SplashBean;
import com.android.suileyoo.opensdk.moudle.UserGameInfo;
import com.android.suileyoo.opensdk.sdk.SdkFacade;
import com.android.suileyoo.opensdk.sdk.activity.SDKActivity;
import com.android.suileyoo.opensdk.sdk.http.ApiClient;
import com.android.suileyoo.opensdk.sdk.http.JsonResponseHandler;
import com.android.suileyoo.opensdk.storage.DeviceInfo;
import com.android.suileyoo.opensdk.util.Md5Utils;
import com.android.suileyoo.opensdk.util.ParamSigner;
import com.google.gson.reflect.TypeToken;

import gamesdk.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SdkFacadeTest extends SdkTestBase {

    /**
     * Last outcome written by callback, as "success <msg>" or "failure <code> <msg>"; each new
     * outcome overwrites the previous one, so tests check it right after each replayed screen.
     */
    private String result;
    /**
     * One callback shared by every call in a test; its hashCode is also the key checked in
     * CallbackRegistry after a cancelled login.
     */
    private final STCallBack callback = new STCallBack() {
        @Override
        public void onSuccess(String msg) {
            result = "success " + msg;
        }

        @Override
        public void onFailure(String errorMsg, int code) {
            // A cancelled login arrives here with code 0 and an empty message, giving "failure 0 "
            // with a trailing space.
            result = "failure " + code + " " + errorMsg;
        }
    };

    @Test
    public void startLoadsPluginAndSavesSignedConfigs() {
        // startSdk returns only once the plugin state, the three configs and a first report are
        // stored, so the assertions below don't race the background calls.
        startSdk();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(app);
        assertEquals(1, deviceInfo.getPluginVersionCode());
        assertEquals("key1", deviceInfo.getAppKey());
        assertTrue(new File(app.getDir("stnts_p", 0), "stnts_sdk.apk").exists());
        assertEquals("ad1", SplashConfigStore.getInstance(app).getSplash().getAdid());
        // Two entries, matching the two floatData items that SdkTestBase answers for
        // /SDK/ConfigApi/index.
        assertEquals(2, ConfigManager.getInstance(app).loadFloatConfig().getFloatData().size());
        // The quit config is kept as a string, so checking for its adid "quit1" avoids depending
        // on its layout.
        assertTrue(app.getSharedPreferences("sdk_quit_data", 0).getString("quit_data", "").contains("quit1"));
        // The init report must carry plugin version 1, the same version DeviceInfo holds above.
        assertTrue(report("plugin_init").contains("\"plugin_version\":1"));

        Map<String, Object> params = new HashMap<String, Object>();
        Uri splashQuery = Uri.parse("http://x/?" + find("/SDK/Advert/splash").query);
        for (String name : splashQuery.getQueryParameterNames()) {
            params.put(name, splashQuery.getQueryParameter(name));
        }
        // Re-signing the collected parameters with "secret", the key startSdk passes to SdkFacade,
        // must reproduce the sign the SDK sent.
        assertEquals(ParamSigner.sign(params, "secret"), params.get("sign"));
    }

    @Test
    public void startRejectsEmptyKeyAndMissingMetaData() {
        // An empty key passed to the constructor must throw.
        assertStartFails("");
        // An empty meta-data Bundle drops STNTS_APPKEY, so even a non-empty key must make the
        // constructor throw.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        assertStartFails("secret");
    }

    /**
     * fail() throws an AssertionError, which this catch does not take, so a constructor that
     * returns normally fails the test.
     */
    private void assertStartFails(String appKey) {
        try {
            new SdkFacade(app, appKey);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void upgradeInstallsNewerPluginOnlyWhenItsMd5AndSignerMatch() throws Exception {
        // The upgrade APK bytes are served at the path that offerUpgrade advertises.
        byte[] apk = Files.readAllBytes(new File("target/stnts_sdk_upgrade.apk").toPath());
        backend.answer("/files/stnts_sdk_v2.apk", apk);
        // The installed plugin reads as signed by "0a"; the three rounds below vary the offered
        // md5 and the signer of the downloaded copy.
        signedBy("stnts_p", "stnts_sdk.apk", "target/assets/stnts_sdk.apk", "0a");
        // Round one: an md5 that cannot match the downloaded bytes, so after the download the
        // version must stay 1.
        offerUpgrade("0123");
        startSdk();
        awaitDownloads(1);
        assertEquals(1, DeviceInfo.getInstance(app).getPluginVersionCode());

        // Round two: the file's real md5, but the downloaded copy reads as signed by "0b", so the
        // version still stays 1.
        offerUpgrade(Md5Utils.getFileMd5("target/stnts_sdk_upgrade.apk"));
        signedBy("stnts_temp", "stnts_sdk_v2.apk", "target/stnts_sdk_upgrade.apk", "0b");
        startSdk();
        awaitDownloads(2);
        assertEquals(1, DeviceInfo.getInstance(app).getPluginVersionCode());

        // Round three: md5 and signer both match, so the version must move to 2 and the version
        // name read back becomes "1.1".
        signedBy("stnts_temp", "stnts_sdk_v2.apk", "target/stnts_sdk_upgrade.apk", "0a");
        startSdk();
        // No download count is awaited here; polling the version covers both the download and the
        // upgrade.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceInfo.getInstance(app).getPluginVersionCode() == 2;
            }
        });
        assertEquals("1.1", DeviceInfo.getInstance(app).getPluginVersionName());
    }

    /** What the device's package manager reads of an APK's signer; Robolectric can't verify signatures. */
    private void signedBy(String dir, String name, String apk, String signer) {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
        // Signature(String) takes hex-encoded bytes, so "0a" and "0b" are two distinct one-byte
        // signers.
        info.signatures = new Signature[]{new Signature(signer)};
        // Registered under the path dir/name inside the app's private storage, where the SDK
        // inspects its copy, not under the source path apk.
        shadowOf(pm).setPackageArchiveInfo(new File(app.getDir(dir, 0), name).getAbsolutePath(), info);
    }

    /**
     * Counts requests for the upgrade APK over the whole backend log, so count is cumulative
     * across rounds; round two waits for 2, not 1.
     */
    private void awaitDownloads(final int count) throws InterruptedException {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int downloads = 0;
                for (BackendServer.Request request : backend.requests()) {
                    downloads += request.path.equals("/files/stnts_sdk_v2.apk") ? 1 : 0;
                }
                return downloads == count;
            }
        });
        // Advances the looper's clock after the download so posted work on the file runs before
        // the caller reads the version.
        idleFor(500);
    }

    /**
     * Replaces the default /SDK/Upgrade answer with one offering version 2 at the backend's APK
     * path and the given md5; the answer stays for later startSdk calls.
     */
    private void offerUpgrade(String md5) {
        backend.answer("/SDK/Upgrade", "{\"code\":200,\"data\":{\"status\":1,\"version\":2,\"path\":\""
                + backend.url("/files/stnts_sdk_v2.apk") + "\",\"md5\":\"" + md5 + "\"}}");
    }

    @Test
    public void loginResultReachesCallback() {
        SdkFacade sdk = startSdk();
        // Result code 200 reaches onSuccess with the value, as "success uid1".
        sdk.login(app, callback);
        playScreen("login.activity.LoginActivity", 200, "uid1");
        assertEquals("success uid1", result);
        sdk.login(app, callback);
        // Result code 500 reaches onFailure with that code and the value as message.
        playScreen("login.activity.LoginActivity", 500, "denied");
        assertEquals("failure 500 denied", result);
        sdk.login(app, callback);
        // A cancel is replayed by hand because playScreen always sends result code 100 with data;
        // here the result is RESULT_CANCELED with no data.
        SDKActivity proxy = Robolectric.buildActivity(SDKActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("failure 0 ", result);
        // After the cancel the callback is no longer registered under its hashCode.
        assertNull(CallbackRegistry.getCallback(callback.hashCode()));
    }

    @Test
    public void payNeedsLoginAndSendsOrderToPayScreen() {
        SdkFacade sdk = startSdk();
        PayInfo payInfo = new PayInfo();
        payInfo.setProductOrderId("order9");
        payInfo.setProductName("gems");
        payInfo.setProductPrices(6.5);
        sdk.pay(app, payInfo, callback);
        // Without a token, pay shows only a toast and starts no activity.
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A token set straight into DeviceInfo is enough for pay to proceed.
        DeviceInfo.getInstance(app).setToken("tok");
        sdk.pay(app, payInfo, callback);
        // Result code 0 with value "unpaid" ends as "failure 0 unpaid"; the returned intent
        // carries the PayInfo fields as extras.
        Intent payScreen = playScreen("pay.activity.CommonPayActivity", 0, "unpaid");
        assertEquals("order9", payScreen.getStringExtra("productOrderId"));
        assertEquals("gems", payScreen.getStringExtra("productName"));
        // Delta 0 is fine: 6.5 is exact in binary, so it must arrive unchanged.
        assertEquals(6.5, payScreen.getDoubleExtra("productPrices", 0), 0);
        assertEquals("failure 0 unpaid", result);
    }

    @Test
    public void exitResultReachesCallback() {
        SdkFacade sdk = startSdk();
        sdk.exitGame(app, callback);
        playScreen("exit.activity.ExitActivity", 200, "exit");
        assertEquals("success exit", result);
    }

    /**
     * Builds the SDKActivity from the intent the facade just started on the application and checks
     * that it started the named screen for result under com.stnts.sdk.plugin.android.
     */
    private Intent playScreen(String screen, int resultCode, String value) {
        SDKActivity proxy = Robolectric.buildActivity(SDKActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals("com.stnts.sdk.plugin.android." + screen, started.intent.getComponent().getClassName());
        // Result code 100 with result_code and result_value extras; the callback outcome follows
        // those extras.
        shadowOf(proxy).receiveResult(started.intent, 100,
                new Intent().putExtra("result_code", resultCode).putExtra("result_value", value));
        // Returned so callers can check the extras the screen was started with.
        return started.intent;
    }

    @Test
    public void logoutClearsTokenAndAsksForLoginWhenThereIsNone() {
        SdkFacade sdk = startSdk();
        DeviceInfo.getInstance(app).setToken("tok");
        assertEquals("tok", sdk.getToken(app));
        // With a token, logout clears it to an empty string and shows no toast.
        sdk.logout(app);
        assertEquals("", sdk.getToken(app));
        assertEquals(0, ShadowToast.shownToastCount());
        // A second logout, with the token now empty, shows the same toast text that pay shows
        // without login.
        sdk.logout(app);
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleInfoAndReleaseReachBackend() {
        SdkFacade sdk = startSdk();
        UserGameInfo info = new UserGameInfo();
        info.setRoleName("Knight");
        info.setServiceArea("S2");
        info.setGrade("30");
        sdk.uploadRoleInfo(app, info);
        sdk.release(app);
        // Waits for three reports: role and exit are found below, and the third is the first
        // report startSdk waited for.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports().size() == 3;
            }
        });
        String role = report("role");
        assertTrue(role, role.contains("\"role_name\":\"Knight\"") && role.contains("\"service_area\":\"S2\"")
                && role.contains("\"grade\":\"30\""));
        assertTrue(report("exit").contains("\"app_key\":\"key1\""));
    }

    /**
     * Returns the first report whose body has the given event, or "" when none does, so a missing
     * report fails the later contains checks instead of throwing.
     */
    private String report(String event) {
        for (String report : reports()) {
            if (report.contains("\"event\":\"" + event + "\"")) {
                return report;
            }
        }
        return "";
    }

    @Test
    public void jsonHandlerReadsEmptyDataAndToastsFailures() {
        // An empty-string data field must still give a successful item holding a SplashBean.
        backend.answer("/empty", "{\"code\":200,\"data\":\"\"}");
        backend.answer("/bad", "not json");
        // A one-element array lets the anonymous handler hand its result back to the test thread.
        final ResponseItem<?>[] item = new ResponseItem<?>[1];
        JsonResponseHandler<ResponseItem<SplashBean>> handler = new JsonResponseHandler<ResponseItem<SplashBean>>(
                new TypeToken<ResponseItem<SplashBean>>() {
                }.getType(), app) {
            @Override
            protected void handleResult(ResponseItem<SplashBean> object) {
                item[0] = object;
            }
        };
        ApiClient.doPost(backend.url("/empty"), null, handler);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item[0] != null;
            }
        });
        assertTrue(item[0].isSuccess() && item[0].getData() instanceof SplashBean);

        // A body that isn't JSON must show the toast.
        ApiClient.doPost(backend.url("/bad"), null, handler);
        awaitToasts(1);
        assertEquals("服务器开小差，请稍后重试", ShadowToast.getTextOfLatestToast());
        // No answer is registered for /missing, so the backend sends 404, which must show the same
        // toast.
        ApiClient.doPost(backend.url("/missing"), null, handler);
        awaitToasts(2);
        assertEquals("服务器开小差，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Toasts are counted across the whole test, so count is cumulative.
     */
    private void awaitToasts(final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == count;
            }
        });
    }

    /**
     * First request to the path, or null when there is none.
     */
    private BackendServer.Request find(String path) {
        for (BackendServer.Request request : backend.requests()) {
            if (request.path.equals(path)) {
                return request;
            }
        }
        return null;
    }
}
