/*
 * Acts as a host activity that opens a page inside a dynamically loaded plugin and turns the
 * plugin's result into a call on a registered STCallBack. onCreate loads the plugin config and
 * manager first. handleIntent then reads an action code from the launching Intent and picks the
 * main, pay, exit or a named plugin activity. The main, pay and exit pages are started for a
 * result, so control returns in onActivityResult. There the callback is looked up by the
 * callback_id taken from the Intent, told of success or failure, unregistered, and the host
 * finishes.
 */
package com.android.suileyoo.opensdk.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.suileyoo.opensdk.log.Logger;
import com.android.suileyoo.opensdk.common.STCallBack;
import com.android.suileyoo.opensdk.common.CallbackRegistry;
import com.android.suileyoo.opensdk.plugin.PluginConfig;
import com.android.suileyoo.opensdk.sdk.SdkPluginManager;
import com.stnts.dl.dynamicload.internal.STDLIntent;
import com.stnts.dl.dynamicload.internal.STDLPluginManager;

/**
 * 插件Activity的代理Activity
 *
 */
public class SDKActivity extends Activity {

    /**
     * Key into CallbackRegistry, read from the launching Intent (0 when absent) or restored from
     * saved state, and used once the plugin returns.
     */
    private int callbackId;
    private STDLPluginManager pluginManager;
    private PluginConfig pluginConfig;

    /**
     * 收到外部交互的Intent时解析Intent
     */
    private void handleIntent() {
        // Without plugin config there is nothing to launch, so the host closes at once and no
        // callback is invoked.
        if (pluginConfig == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        callbackId = intent.getIntExtra("callback_id", 0);
        // Codes 0 to 3 choose the main, pay, named or exit page; any other code launches nothing.
        switch (intent.getIntExtra("action_code", 0)) {
            case 0:
                startMainPlugin(intent.getExtras());
                break;
            case 1:
                startPayPlugin(intent.getExtras());
                break;
            case 2:
                startNamedActivity();
                break;
            case 3:
                startExitPlugin(intent.getExtras());
                break;
            default:
                break;
        }
    }

    private void startMainPlugin(Bundle bundle) {
        // The target class comes from the plugin config rather than a fixed name, and the caller's
        // extras are forwarded unchanged.
        STDLIntent intent = new STDLIntent(pluginConfig.getPackageInfo().packageName, pluginConfig.getMainActivity());
        intent.putExtras(bundle);
        // Started for a result so the outcome arrives in onActivityResult; 200 | 1 evaluates to
        // request code 201, which onActivityResult does not check.
        pluginManager.startPluginActivityForResult(this, intent, 200 | 1);
    }

    /**
     * init plugin loader.
     */
    private void initPlugin() {
        // Must run before handleIntent, which reads both pluginConfig and pluginManager.
        pluginConfig = SdkPluginManager.getInstance(getApplicationContext()).getPluginInfo();
        pluginManager = STDLPluginManager.getInstance(this);
    }

    private void startPayPlugin(Bundle bundle) {
        STDLIntent intent = new STDLIntent(pluginConfig.getPackageInfo().packageName, "com.stnts.sdk.plugin.android.pay.activity.CommonPayActivity");
        intent.putExtras(bundle);
        pluginManager.startPluginActivityForResult(this, intent, 200 | 1);
    }

    private void startNamedActivity() {
        String activityName = getIntent().getStringExtra("activity_class_name");
        STDLIntent intent = null;
        if (!activityName.startsWith("http://") && !activityName.startsWith("https://")) {
            intent = new STDLIntent(pluginConfig.getPackageInfo().packageName, activityName);
        } else {
            intent = new STDLIntent(pluginConfig.getPackageInfo().packageName, "com.stnts.sdk.plugin.android.hover.activity.HtmlActivity");
            Bundle bundle = new Bundle();
            bundle.putString("html_url", activityName);
            intent.putExtras(bundle);
        }
        // Started without a result and the host finishes right away, so this path never reaches
        // onActivityResult and the registered callback is not called here.
        pluginManager.startPluginActivity(this, intent);
        finish();
    }


    private void startExitPlugin(Bundle bundle) {
        STDLIntent intent = new STDLIntent(pluginConfig.getPackageInfo().packageName, "com.stnts.sdk.plugin.android.exit.activity.ExitActivity");
        intent.putExtras(bundle);
        pluginManager.startPluginActivityForResult(this, intent, 200 | 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.tag("SDKActivity").debug("onActivityResult() %d %d", requestCode, resultCode);
        Logger.tag("SDKActivity").debug("000000");
        Logger.tag("SDKActivity").debug("11111" + data);
        // The same lookup serves both branches; when nothing is registered under callbackId, no
        // callback is made and the activity just finishes.
        STCallBack callBack = CallbackRegistry.getCallback(callbackId);
        Logger.tag("SDKActivity").debug("22222" + callBack);
        // Result code 100 with data means the plugin sent a payload, and inside it result_code 200
        // means success: result_value "x" with 200 gives onSuccess("x"), while a missing
        // result_code defaults to 0 and goes to onFailure.
        if (resultCode == 100 && data != null && callBack != null) {
            String value = data.getStringExtra("result_value");
            int pluginResultCode = data.getIntExtra("result_code", 0);
            Logger.tag("SDKActivity").debug("onActivityResult() %s %d", value, pluginResultCode);
            if (pluginResultCode == 200) {
                callBack.onSuccess(value);
            } else {
                callBack.onFailure(value, pluginResultCode);
            }
            // Unregistered after one delivery, so each id's callback fires at most once here.
            CallbackRegistry.unregisterCallback(callbackId);
        } else if (callBack != null) {
            // 插件页面取消或未返回结果
            callBack.onFailure("", resultCode);
            CallbackRegistry.unregisterCallback(callbackId);
        }
        // Finishes on every path, so the host does not stay on screen after the plugin returns.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlugin();
        // On recreation the plugin page is not launched again; only callbackId is restored, so the
        // pending result still reaches the right callback.
        if (savedInstanceState == null) {
            handleIntent();
        } else {
            callbackId = savedInstanceState.getInt("callback_id");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("callback_id", callbackId);
        super.onSaveInstanceState(outState);
    }
}
