/*
 * Gathers device, network and app facts: build properties, manifest meta-data, package versions
 * and label, network type, an emulator guess from /proc files, and a generated device id kept in
 * DeviceInfo. The methods are static and independent. Lookups of the app's own package return
 * empty strings or 0 instead of throwing when the package is not found.
 */
package com.android.suileyoo.opensdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.suileyoo.opensdk.storage.DeviceInfo;

import java.util.UUID;

/**
 * Description: 获取手机信息
 */

public class MetaDataUtils {


    /**
     * 获取用户设备的IMEI，需要"android.permission.READ_PHONE_STATE"权限。
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId returns null when no device id is available.
        return tm.getDeviceId();
    }

    public static String getMetaData(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception ignore) {
        }
        if (appInfo == null) {
            return "";
        }
        Bundle metaData = appInfo.metaData;

        if (metaData == null) {
            return "";
        }
        Object val = metaData.get(key);
        if (val == null) {
            return "";
        }
        // Values are converted with toString, so a number given in the manifest, which the
        // platform stores as an Integer or Float, comes back as its decimal text.
        return val.toString();
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "STNTS_APPKEY");
    }

    /**
     * 判断是否是模拟器
     *
     * @return
     */
    public static boolean isEmulator() {
        String deviceString = FileUtils.readFile("/proc/diskstats", "UTF-8").toString();
        String driversString = FileUtils.readFile("/proc/tty/drivers", "UTF-8").toString();
        // The device counts as an emulator only when none of the three markers appears: the
        // mmcblk0 disk in diskstats, or either driver name in the tty driver list.
        return !deviceString.contains("mmcblk0") && !driversString.contains("tty_driver") &&
                !driversString.contains("usbserial");
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return info;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备的唯一标识
     *
     * @return
     */
    public static String getOrCreateDeviceId(Context context) {
        if (TextUtils.isEmpty(DeviceInfo.getInstance(context).getDeviceUuid())) {
            // An empty or absent id is replaced once by a random UUID. Because apply makes the new
            // value readable at once, the next line returns it.
            DeviceInfo.getInstance(context).setDeviceUuid(UUID.randomUUID().toString());
        }
        return DeviceInfo.getInstance(context).getDeviceUuid();
    }

    /**
     * 1--wifi
     * 2--移动网络
     * 3--其他
     *
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, and any type other than Wi-Fi or mobile such as Ethernet, falls
        // through to 3.
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //WIFI
                return 1;
            }
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                //移动网络
                return 2;
            }
        }
        //其它
        return 3;

    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        // Returns 0 when the package lookup fails.
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getDeviceType() {
        // Returns 2 for a suspected emulator and 1 otherwise. It rereads the /proc files on each
        // call.
        return isEmulator() ? 2 : 1;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        // versionName can itself be null when the manifest sets none.
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /*获取App的名字*/
    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        String name = "";
        try {
            packageInfo = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }
        // Loads the label from the manifest and resolves string resources. It returns an empty
        // string only when the package lookup fails.
        CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
        name = label.toString();
        return name;
    }
}
