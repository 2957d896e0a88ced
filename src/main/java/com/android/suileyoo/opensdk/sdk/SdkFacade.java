/*
 * Starts the SDK and sends each game request to the SDK's own screens. The constructor reads the
 * distribution channel, checks the app key and manifest meta-data, stores the SDK parameters in
 * DeviceInfo, starts loading the plugin, and asks the server for splash and exit settings, in that
 * order. Login, pay and exit each open SDKActivity with an action code and a callback id. The
 * session token kept in DeviceInfo is the shared state: it gates logout and pay.
 */
package com.android.suileyoo.opensdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.suileyoo.opensdk.log.Logger;
import com.android.suileyoo.opensdk.common.CallbackRegistry;
import com.android.suileyoo.opensdk.common.STCallBack;
import com.android.suileyoo.opensdk.storage.DeviceInfo;
import com.android.suileyoo.opensdk.util.ChannelUtils;
import com.android.suileyoo.opensdk.util.MetaDataUtils;
import com.android.suileyoo.opensdk.floatwindow.FloatWindow;
import com.android.suileyoo.opensdk.moudle.PayInfo;
import com.android.suileyoo.opensdk.moudle.UserGameInfo;
import com.android.suileyoo.opensdk.sdk.activity.SDKActivity;
import com.android.suileyoo.opensdk.sdk.report.EventReporter;
import com.android.suileyoo.opensdk.sdk.http.ApiClient;

import java.io.File;

/**
 * A public interactive interface, which provides an entrance of the public service.
 */
public class SdkFacade {

    /**
     * Distribution channel read from ChannelUtils during init. It decides whether debug logging is
     * on and is sent with the exit-config request.
     */
    private String channel;

    /**
     * Validates the parameters and starts the SDK services.
     */
    public SdkFacade(Context context, String appKey) {
        Logger.tag("SDKMatrix").debug("进入构造函数");
        // Construction does all start-up work at once, so a bad key throws from the constructor
        // and no facade is returned.
        this.init(context, appKey);
    }

    /**
     * Reads the channel, validates the parameters, prepares the plugin and starts the services.
     */
    private void init(Context context, String appKey) {
        // The channel must be read before validateParams, because that method uses it to switch
        // debug logging.
        channel = ChannelUtils.getChannel(context);
        this.validateParams(context, appKey);
        this.preparePlugin(context);
        this.fetchSplash(context);
        this.fetchExitConfig(context);
    }

    /**
     * Validates the app key and the manifest meta-data, then stores the SDK parameters.
     */
    private void validateParams(Context context, String appKey) {
        Logger.tag("SDKMatrix").debug("初始化参数开始");
        // An empty or null key stops start-up with an unchecked exception before any storage or
        // plugin work.
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("App密钥不能为空!");
        }

        // The manifest meta-data STNTS_APPKEY is required as well as the key argument. Both are
        // checked before anything is written to DeviceInfo.
        if (TextUtils.isEmpty(MetaDataUtils.getMetaData(context, "STNTS_APPKEY"))) {
            throw new RuntimeException("请参照最新sdk接入文档，正确配置AndroidManifest.xml中相关meta-data参数!");
        }

        // With no channel configured, debug logging is switched on. Any non-empty channel switches
        // it off.
        if (TextUtils.isEmpty(channel)) {
            Logger.setDebug(true);
        } else {
            Logger.setDebug(false);

        }
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // The key passed by the caller is stored as the app secret. The manifest value is stored
        // as the app key.
        deviceInfo.setAppSecret(appKey);
        // The same version literal is sent by fetchExitConfig and by
        // SdkPluginManager.checkUpgrade, so all three must change together.
        deviceInfo.setSdkVersion("2.3.6");
        deviceInfo.setAppKey(MetaDataUtils.getMetaData(context, "STNTS_APPKEY"));
        Logger.tag("SDKMatrix").debug("sdk version：2.3.6");
        Logger.tag("SDKMatrix").debug("初始化参数完成");
    }

    /**
     * Initialises the plugin from the plugin directory.
     */
    private void preparePlugin(Context context) {
        // Context.getDir creates the private directory if it is missing. SdkPluginManager also
        // copies the bundled plugin and downloaded updates into this directory.
        File file = context.getDir("stnts_p", Context.MODE_PRIVATE);
        SdkPluginManager.getInstance(context).init(file);
    }

    /**
     * Fetches the exit config for the SDK version, channel and package name.
     */
    private void fetchExitConfig(Context context) {
        ApiClient.fetchExitConfig(context, "2.3.6", channel, context.getPackageName());
    }

    /**
     * Requests the splash settings. The constructor calls this after preparePlugin and before
     * fetchExitConfig.
     */
    private void fetchSplash(Context context) {
        ApiClient.fetchSplash(context);
    }

    /**
     * A method, which attends to acquire the token.
     */
    public String getToken(Context context) {
        return DeviceInfo.getInstance(context).getToken();
    }

    /**
     * A method, which logout from current game.
     */
    public void logout(Context context) {
        // With no token stored there is nothing to clear, so the user only sees a toast.
        if (TextUtils.isEmpty(DeviceInfo.getInstance(context).getToken())) {
            Toast.makeText(context, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // Logging out only clears the stored token.
        DeviceInfo.getInstance(context).setToken("");
    }

    public void release(Context context) {
        // Reports the exit event. Nothing local is released.
        EventReporter.reportExit(context);
    }

    /**
     * A method, which attends to enter into the login activity.
     *
     * @param context
     * @param callback
     */
    public void login(Context context, final STCallBack callback) {
        Intent intent = new Intent(context, SDKActivity.class);
        // The flag is needed because startActivity may be called with a non-Activity context, such
        // as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // SDKActivity's action code is 0 for login, 1 for pay and 3 for exit.
        intent.putExtra("action_code", 0);
        // The intent carries only an int id, and the callback object stays in CallbackRegistry
        // under its hashCode. A null callback throws here, before any activity starts.
        int callbackId = callback.hashCode();
        CallbackRegistry.registerCallback(callbackId, callback);
        intent.putExtra("callback_id", callbackId);
        context.startActivity(intent);
    }

    public void pay(Context context, PayInfo payInfo, final STCallBack callback) {
        // Pay needs a logged-in session. Without a token the request is dropped and the callback
        // is never registered or called.
        if (TextUtils.isEmpty(DeviceInfo.getInstance(context).getToken())) {
            Toast.makeText(context, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, SDKActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // Each PayInfo field is copied into the extras under its own key. The price goes in as a
        // double rather than as text.
        bundle.putCharSequence("productOrderId", payInfo.getProductOrderId());
        bundle.putCharSequence("productName", payInfo.getProductName());
        bundle.putCharSequence("callBackUrl", payInfo.getCallBackUrl());
        bundle.putDouble("productPrices", payInfo.getProductPrices());
        bundle.putCharSequence("ext", payInfo.getExt());
        intent.putExtras(bundle);
        intent.putExtra("action_code", 1);
        int callbackId = callback.hashCode();
        CallbackRegistry.registerCallback(callbackId, callback);
        intent.putExtra("callback_id", callbackId);
        context.startActivity(intent);
    }

    public void uploadRoleInfo(Context context, UserGameInfo userGameInfo) {
        EventReporter.reportRoleInfo(context, userGameInfo.getRoleName(), userGameInfo.getServiceArea(), userGameInfo
                .getGrade());
    }

    public void showToolbar(Activity activity) {
        // The toolbar needs an Activity, not just a Context, and FloatWindow keeps its own
        // instance.
        FloatWindow.getInstance(activity).show();
    }

    public void hideToolbar(Activity activity) {
        FloatWindow.getInstance(activity).hide();
    }

    /**
     * Unlike pay, exit needs no login. It opens SDKActivity with action code 3 and registers the
     * callback the same way login does.
     */
    public void exitGame(Context context, final STCallBack callback) {
        Intent intent = new Intent(context, SDKActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("action_code", 3);
        int callbackId = callback.hashCode();
        CallbackRegistry.registerCallback(callbackId, callback);
        intent.putExtra("callback_id", callbackId);
        context.startActivity(intent);
    }
}
