package com.example.game;

import android.content.Intent;

import com.android.suileyoo.opensdk.sdk.activity.SdkSplashActivity;

/**
 * The example game's splash screen: the SDK shows its splash, then the game goes on.
 */
public class GameSplashActivity extends SdkSplashActivity {

    /**
     * finish() keeps the splash out of the back stack once the game screen is started.
     */
    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, GameActivity.class));
        finish();
    }

    @Override
    public boolean isLandscape() {
        // Asks for the portrait splash.
        return false;
    }
}
