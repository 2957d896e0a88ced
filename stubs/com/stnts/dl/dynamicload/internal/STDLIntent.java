/*
 * Stand-in for the dynamic-load framework's STDLIntent (outside code, not served by any registry):
 * an intent naming a plugin package and one of its classes.
 */
package com.stnts.dl.dynamicload.internal;

import android.content.Intent;

public class STDLIntent extends Intent {

    public STDLIntent(String pluginPackage, String pluginClass) {
        setClassName(pluginPackage, pluginClass);
    }
}
