/*
 * Stand-in for the dynamic-load framework's STDLPluginManager (outside code, not served by any
 * registry): it keeps the packages of the loaded plugin APKs and starts an activity of a loaded
 * plugin as an ordinary activity intent; it loads no plugin code. Only the members the SDK calls.
 */
package com.stnts.dl.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.stnts.dl.utils.STDLUtils;

import java.util.HashMap;
import java.util.Map;

public class STDLPluginManager {

    private static STDLPluginManager instance;
    private Context context;
    private Map<String, PackageInfo> packagesHolder = new HashMap<String, PackageInfo>();

    private STDLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized STDLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new STDLPluginManager(context);
        }
        return instance;
    }

    /** Loads the APK at the path; returns its package, or null when it can't be read. */
    public PackageInfo loadApk(String apkPath) {
        PackageInfo packageInfo = STDLUtils.getPackageInfo(context, apkPath);
        if (packageInfo != null) {
            packagesHolder.put(packageInfo.packageName, packageInfo);
        }
        return packageInfo;
    }

    public void cleanPackagesHolderMap() {
        packagesHolder.clear();
    }

    public void startPluginActivity(Context context, STDLIntent intent) {
        if (isLoaded(intent)) {
            context.startActivity(intent);
        }
    }

    public void startPluginActivityForResult(Activity activity, STDLIntent intent, int requestCode) {
        if (isLoaded(intent)) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private boolean isLoaded(STDLIntent intent) {
        if (packagesHolder.containsKey(intent.getComponent().getPackageName())) {
            return true;
        }
        Log.e("STDLPluginManager", "plugin not loaded: " + intent.getComponent());
        return false;
    }
}
