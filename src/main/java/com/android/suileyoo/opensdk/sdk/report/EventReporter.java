/*
 * Builds analytics events as ordered maps and posts each one as JSON through ApiClient.postReport.
 * newEvent fills the shared fields from DeviceInfo, MetaDataUtils, ChannelUtils and the context,
 * and each report method adds its own fields after them. Sending is fire and forget: success is
 * ignored and failure is only logged.
 */
package com.android.suileyoo.opensdk.sdk.report;

import android.content.Context;

import com.android.suileyoo.opensdk.log.Logger;
import com.android.suileyoo.opensdk.net.BaseResponseHandler;
import com.android.suileyoo.opensdk.sdk.http.ApiClient;
import com.android.suileyoo.opensdk.storage.DeviceInfo;
import com.android.suileyoo.opensdk.util.ChannelUtils;
import com.android.suileyoo.opensdk.util.MetaDataUtils;
import com.google.gson.Gson;

import org.apache.http.Header;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 事件上报, 每个事件一条JSON发送到上报地址
 */
public class EventReporter {

    /**
     * 上报用户某个行为的详细情况
     */
    public static void reportActionDetail(Context context, int module, int action, String adid, String target) {
        Map<String, Object> event = newEvent(context, "action");
        event.put("module", module);
        event.put("action", action);
        event.put("adid", adid);
        event.put("target", target);
        send(event);
    }

    public static void reportAction(Context context, int module, int action) {
        // Passes null adid and target; with Gson's default settings, those null entries are left
        // out of the JSON.
        reportActionDetail(context, module, action, null, null);
    }

    public static void reportExit(Context context) {
        send(newEvent(context, "exit"));
    }

    public static void reportRoleInfo(Context context, String roleName, String serviceArea, String grade) {
        Map<String, Object> event = newEvent(context, "role");
        event.put("role_name", roleName);
        event.put("service_area", serviceArea);
        event.put("grade", grade);
        send(event);
    }

    public static void reportPluginInit(Context context) {
        send(newEvent(context, "plugin_init"));
    }

    private static Map<String, Object> newEvent(Context context, String type) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // A LinkedHashMap keeps insertion order, so every JSON body starts with event and time,
        // then the shared fields, then the fields of that event type.
        Map<String, Object> event = new LinkedHashMap<String, Object>();
        event.put("event", type);
        // Milliseconds since the epoch at the moment the event is built, not when it is sent.
        event.put("time", System.currentTimeMillis());
        event.put("app_key", deviceInfo.getAppKey());
        event.put("user_id", deviceInfo.getUserId());
        event.put("device_id", MetaDataUtils.getOrCreateDeviceId(context));
        event.put("sdk_version", deviceInfo.getSdkVersion());
        event.put("plugin_version", deviceInfo.getPluginVersionCode());
        event.put("channel", ChannelUtils.getChannel(context));
        event.put("package_name", context.getPackageName());
        event.put("app_version", MetaDataUtils.getVersionName(context));
        event.put("os_version", MetaDataUtils.getOsVersion());
        event.put("model", MetaDataUtils.getModel());
        event.put("network", MetaDataUtils.getNetworkType(context));
        return event;
    }

    private static void send(Map<String, Object> event) {
        // Each call serializes one event to one JSON string with a fresh Gson.
        ApiClient.postReport(new Gson().toJson(event), new BaseResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                Logger.tag("EventReporter").error(error, "report fail");
            }
        });
    }
}
