/*
 * Drives the SDK facade from plain public methods that stand for button presses, and prints each
 * call and each callback result to standard output with a game: prefix. The facade is created once
 * in onCreate and shared by every handler, so none of them may run before onCreate. Calls that
 * report back get an STCallBack from callback(), tagged with the call's name; the others print
 * right after the call returns.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.android.suileyoo.opensdk.common.STCallBack;
import com.android.suileyoo.opensdk.moudle.PayInfo;
import com.android.suileyoo.opensdk.moudle.UserGameInfo;
import com.android.suileyoo.opensdk.sdk.SdkFacade;

/**
 * The example game: starts the SDK and calls it from its buttons, printing what each call or
 * callback returned.
 */
public class GameActivity extends Activity {

    private SdkFacade sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with this activity and an app key string; every later sdk call depends on this
        // assignment.
        sdk = new SdkFacade(this, "example-app-secret");
        print("SDK started");
    }

    public void onLoginClicked() {
        sdk.login(this, callback("login"));
    }

    public void onPayClicked() {
        PayInfo payInfo = new PayInfo();
        payInfo.setProductOrderId("order-1001");
        payInfo.setProductName("60 gems");
        payInfo.setProductPrices(6.0);
        payInfo.setCallBackUrl("http://game.example/pay/notify");
        sdk.pay(this, payInfo, callback("pay"));
    }

    public void onLevelUp() {
        UserGameInfo info = new UserGameInfo();
        info.setRoleName("Knight");
        info.setServiceArea("S1");
        info.setGrade("12");
        sdk.uploadRoleInfo(this, info);
        print("uploadRoleInfo sent");
    }

    public void onToolbarShown(boolean shown) {
        if (shown) {
            sdk.showToolbar(this);
        } else {
            sdk.hideToolbar(this);
        }
        print((shown ? "showToolbar" : "hideToolbar") + " done");
    }

    public void onExitClicked() {
        sdk.exitGame(this, callback("exitGame"));
    }

    public void onLogoutClicked() {
        print("getToken: " + sdk.getToken(this));
        sdk.logout(this);
        // The token is printed in quotes so that an empty value is still visible after logout.
        print("logout done, getToken: \"" + sdk.getToken(this) + "\"");
        // release comes last, after logout and the token reads that still use the facade.
        sdk.release(this);
        print("release sent");
    }

    /**
     * The call name is captured so that interleaved callbacks from different calls can be told
     * apart in the output.
     */
    private STCallBack callback(final String call) {
        return new STCallBack() {
            @Override
            public void onSuccess(String msg) {
                print(call + " onSuccess: " + msg);
            }

            @Override
            public void onFailure(String errorMsg, int code) {
                print(call + " onFailure: " + code + " " + errorMsg);
            }
        };
    }

    private static void print(String line) {
        System.out.println("game: " + line);
    }
}
