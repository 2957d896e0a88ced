/*
 * Looks up resource ids by name at run time in the calling context's package, with one method for
 * each resource type.
 */
package com.android.suileyoo.opensdk.common;

import android.content.Context;

/**
 * Description: 按名称获取资源id
 */
public class ResourceHelper {

    public static int getLayoutId(Context context, String resName) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers should
        // check for 0 before using the id.
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(
                resName, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String resName) {
        return context.getResources().getIdentifier(
                resName, "id", context.getPackageName());
    }

    public static int getDimenId(Context context, String resName) {
        return context.getResources().getIdentifier(
                resName, "dimen", context.getPackageName());
    }
}
