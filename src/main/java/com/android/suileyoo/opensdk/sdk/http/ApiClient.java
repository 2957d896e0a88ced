/*
 * Builds signed requests to the SDK backend and sends them through one shared HttpClient. Each
 * fetch method puts the app key, channel, package name and a millisecond timestamp into a map. It
 * signs the map with the app secret, adds the signature and sends everything as a query string on
 * a body-less POST. Its JsonResponseHandler subclass parses the reply into a ResponseItem of
 * splash, float or exit config and stores the data only when isSuccess holds. doGet, doPost and
 * postJson are the low-level senders.
 */
package com.android.suileyoo.opensdk.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.suileyoo.opensdk.net.FileResponseHandler;
import com.android.suileyoo.opensdk.net.HttpClient;
import com.android.suileyoo.opensdk.net.RequestParams;
import com.android.suileyoo.opensdk.net.ResultCallback;
import com.android.suileyoo.opensdk.log.Logger;
import com.android.suileyoo.opensdk.common.ApiConstants;
import com.android.suileyoo.opensdk.common.ConfigManager;
import com.android.suileyoo.opensdk.common.ExitConfigStore;
import com.android.suileyoo.opensdk.common.SplashConfigStore;
import com.android.suileyoo.opensdk.storage.DeviceInfo;
import com.android.suileyoo.opensdk.util.ChannelUtils;
import com.android.suileyoo.opensdk.util.ParamSigner;
import com.android.suileyoo.opensdk.moudle.ExitConfig;
import com.android.suileyoo.opensdk.moudle.FloatConfig;
import com.android.suileyoo.opensdk.moudle.ResponseItem;
import com.android.suileyoo.opensdk.moudle.SplashBean;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class ApiClient {
    /**
     * Shared by every request from this class, so a timeout set by one call applies to all later
     * ones.
     */
    private static HttpClient client = new HttpClient(true, 80, 443);

    // 加载广告配置
    public static void fetchSplash(final Context context) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("app_key", DeviceInfo.getInstance(context).getAppKey());
        paramsMap.put("sdkVersion", "2.3.6");
        String channel = ChannelUtils.getChannel(context);
        // An empty or null channel is sent as "default".
        paramsMap.put("channelId",
                TextUtils.isEmpty(channel) ? "default"
                        : channel);
        paramsMap.put("packageName", context.getPackageName());
        paramsMap.put("timestamp", System.currentTimeMillis());
        // Signed before sign itself is added, so the signature covers only the entries put so far.
        String sign = ParamSigner.sign(paramsMap,
                DeviceInfo.getInstance(context).getAppSecret());
        paramsMap.put("sign", sign);
        String url = "http://mobileapi.gamesdk.example/SDK/Advert/splash?"
                + ParamSigner.buildQueryString(paramsMap);

        // Null params makes doPost call client.post, with every value carried in the URL.
        doPost(url, null, new JsonResponseHandler<ResponseItem<SplashBean>>(
                new TypeToken<ResponseItem<SplashBean>>() {
                }.getType(), context) {
            @Override
            protected void handleResult(ResponseItem<SplashBean> object) {
                // A reply that parses but is not successful is dropped here; network and parse
                // failures are shown by JsonResponseHandler as toasts.
                if (object.isSuccess()) {
                    SplashConfigStore.getInstance(context).saveSplash(object.getData());
                }
            }
        });
    }


    // 加载配置
    public static void fetchConfig(final Context context) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("app_key", DeviceInfo.getInstance(context).getAppKey());
        paramsMap.put("pluginVersionCode", DeviceInfo.getInstance(context).getPluginVersionCode());
        String channel = ChannelUtils.getChannel(context);
        paramsMap.put("channelId",
                TextUtils.isEmpty(channel) ? "default"
                        : channel);
        paramsMap.put("packageName", context.getPackageName());
        paramsMap.put("timestamp", System.currentTimeMillis());
        String sign = ParamSigner.sign(paramsMap,
                DeviceInfo.getInstance(context).getAppSecret());
        paramsMap.put("sign", sign);
        String url = "http://mobileapi.gamesdk.example/SDK/ConfigApi/index?"
                + ParamSigner.buildQueryString(paramsMap);

        doPost(url, null,
                new JsonResponseHandler<ResponseItem<FloatConfig>>(
                        new TypeToken<ResponseItem<FloatConfig>>() {
                        }.getType(), context) {
                    @Override
                    protected void handleResult(ResponseItem<FloatConfig> object) {
                        if (object.isSuccess()) {
                            ConfigManager.getInstance(context).saveFloatConfig(object.getData());
                        }
                    }
                });
    }

    // 加载退出广告配置
    public static void fetchExitConfig(final Context context, String sdkVersion, String channelId, String packageName) {
        // Unlike fetchSplash, channel and package name come from the caller, and an empty channel
        // is not replaced.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("app_key", DeviceInfo.getInstance(context).getAppKey());
        paramsMap.put("timestamp", System.currentTimeMillis());
        paramsMap.put("sdkVersion", sdkVersion);
        paramsMap.put("channelId", channelId);
        paramsMap.put("packageName", packageName);

        String sign = ParamSigner.sign(paramsMap,
                DeviceInfo.getInstance(context).getAppSecret());
        paramsMap.put("sign", sign);
        String url = "http://mobileapi.gamesdk.example/SDK/Advert/quit?"
                + ParamSigner.buildQueryString(paramsMap);
        doPost(url, null,
                new JsonResponseHandler<ResponseItem<ExitConfig>>(
                        new TypeToken<ResponseItem<ExitConfig>>() {
                        }.getType(), context) {
                    @Override
                    protected void handleResult(ResponseItem<ExitConfig> object) {
                        if (object.isSuccess()) {
                            ExitConfigStore.getInstance(context).saveExitConfig(object.getData());
                        }
                    }
                });
    }


    // 以JSON正文提交到固定接口
    public static void postReport(String json, ResultCallback resultCallback) {
        // Sent to ApiConstants.url as an application/json body rather than as a query string.
        postJson(ApiConstants.url, json, resultCallback);
    }

    public static void download(String url, FileResponseHandler fileResponseHandler) {
        doGet(url, null, fileResponseHandler);
    }


    public static void doGet(String url, RequestParams params, ResultCallback callback) {
        // 15000 ms, set on the shared client before every send.
        client.setTimeout(15000);
        // Null params selects the plain variant, so the URL must already hold any query.
        if (params == null) {
            client.get(url, callback);
        } else {
            client.getWithParams(url, params, callback);
        }
        Logger.tag("").debug("Get:" + url);
    }

    public static void doPost(String url, RequestParams params, ResultCallback callback) {
        client.setTimeout(15000);
        if (params == null) {
            client.post(url, callback);
        } else {
            client.postWithParams(url, params, callback);
        }
        Logger.tag("").debug("Post:" + url);
    }


    public static void checkUpgrade(Context context, String currentImei, int pluginVersion, String sdkVersion, String channelId, String packageName, ResultCallback resultCallback) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("imei", currentImei);
        paramsMap.put("version", pluginVersion + "");
        paramsMap.put("app_key", DeviceInfo.getInstance(context).getAppKey());
        paramsMap.put("timestamp", System.currentTimeMillis());
        String sign = ParamSigner.sign(paramsMap, DeviceInfo.getInstance(context).getAppSecret());
        paramsMap.put("sign", sign);
        // These five entries are added after signing, so they travel in the query but are not
        // covered by sign.
        paramsMap.put("isSdkLogin", "1");
        paramsMap.put("token_flag", "2");
        paramsMap.put("sdkVersion", sdkVersion);
        paramsMap.put("channelId", channelId);
        paramsMap.put("packageName", packageName);
        String url = "http://mobileapi.gamesdk.example/SDK/Upgrade?" + ParamSigner.buildQueryString(paramsMap);
        doPost(url, null, resultCallback);
    }


    public static void postJson(String url, String json, ResultCallback callback) {
        // getBytes without an argument encodes with the platform default charset.
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        client.setTimeout(15000);

        client.postEntity(null, url, entity, "application/json", callback);
    }
}
