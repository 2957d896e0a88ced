/*
 * Stand-in for the dynamic-load framework's STDLUtils (outside code, not served by any registry):
 * only the member that the SDK calls.
 */
package com.stnts.dl.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class STDLUtils {

    /** Reads the package, version and components of an APK file. */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
    }
}
