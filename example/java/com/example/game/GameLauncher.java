/*
 * Plays the example game end to end under Robolectric against a local BackendServer that answers
 * the SDK's paths with fixed JSON. The splash is built first, and the game is built from the
 * intent the splash started. A scripted run of login, role upload, payment, toolbar, exit and
 * logout follows, with play answering each plugin screen. run advances the main looper while real
 * time passes, since HttpClient works on its own threads and posts back to that looper. The server
 * is stopped in finally, and its requests are printed only when the script completes.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.suileyoo.opensdk.common.ApiConstants;
import com.android.suileyoo.opensdk.sdk.SdkPluginManager;
import com.android.suileyoo.opensdk.sdk.activity.SDKActivity;
import com.android.suileyoo.opensdk.storage.DeviceInfo;

import gamesdk.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the example game under Robolectric against the backend stand-in, plays the plugin's
 * screens as a person would, then prints the requests the backend received.
 * Run with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer backend = new BackendServer();
        backend.useAsProxy();
        ApiConstants.url = backend.url("/?opt=put");
        // All answers are registered before any activity is built, so requests made while the
        // splash and the game start find their paths answered.
        backend.answer("/", "{\"code\":200}");
        backend.answer("/SDK/Advert/splash", "{\"code\":200,\"data\":{\"adid\":\"spring-sale\"}}");
        backend.answer("/SDK/Advert/quit", "{\"code\":200,\"data\":{\"adid\":\"see-you\",\"buttonText\":\"Bye\"}}");
        backend.answer("/SDK/ConfigApi/index", "{\"code\":200,\"data\":{\"floatIconUrl\":\"file:///android_asset/float_icon.png\","
                + "\"floatData\":[{\"name\":\"Gifts\",\"activityClassName\":\"com.stnts.sdk.plugin.android.hover.activity.AccountActivity\","
                + "\"iconUrl\":\"file:///android_asset/float_item_account.png\",\"updateTimestamp\":\"1\"}]}}");
        backend.answer("/SDK/Upgrade", "{\"code\":200,\"data\":{\"status\":0,\"version\":1}}");
        try {
            Activity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
            run(2600);
            GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(splash).getNextStartedActivity())
                    .setup().get();
            // Polls in 50 ms steps, up to 200 times or 10 seconds of looper time, until the plugin
            // manager reports plugin info; after 200 tries the script goes on regardless.
            for (int i = 0; i < 200 && SdkPluginManager.getInstance(game).getPluginInfo() == null; i++) {
                run(50);
            }
            run(500);

            game.onLoginClicked();
            // the person signs in on the plugin's login screen
            DeviceInfo.getInstance(game).setToken("token-42");
            play(game, 200, "player-42");
            game.onLevelUp();
            game.onPayClicked();
            // the person leaves the pay screen without paying
            play(game, 0, "unpaid");
            game.onToolbarShown(true);
            game.onToolbarShown(false);
            game.onExitClicked();
            play(game, 200, "confirmed");
            game.onLogoutClicked();
            run(500);
        } finally {
            backend.stop();
        }
        for (BackendServer.Request request : backend.requests()) {
            System.out.println("backend: " + request);
        }
    }

    /** Opens the plugin screen that the game asked for and answers it. */
    private static void play(Activity game, int resultCode, String value) {
        // The game must have just started an activity, and the proxy built from it must have
        // started a screen for result; otherwise screen is null and the print line throws.
        SDKActivity proxy = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(proxy).getNextStartedActivityForResult();
        System.out.println("plugin: " + screen.intent.getComponent().getShortClassName() + " answers " + resultCode + " " + value);
        shadowOf(proxy).receiveResult(screen.intent, 100,
                new Intent().putExtra("result_code", resultCode).putExtra("result_value", value));
    }

    /**
     * Each 50 ms step idles the main looper, then sleeps 20 ms of real time so request threads can
     * post back. run(2600) makes 52 steps and waits about 1 s in real time, and a value such as 70
     * rounds up to 100.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
