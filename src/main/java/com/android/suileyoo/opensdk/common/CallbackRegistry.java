/*
 * Keeps one process-wide map from command number to result callback, so code can register a
 * callback and later look it up or drop it by command.
 */
package com.android.suileyoo.opensdk.common;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {

    private static Map<Integer, STCallBack> callbacks = new HashMap<>();

    public static STCallBack getCallback(int cmd) {
        return callbacks.get(cmd);
    }

    public static void registerCallback(Integer command, STCallBack callback) {
        // Null callbacks are ignored, and a second registration for the same command replaces the
        // first.
        if (callback != null) {
            callbacks.put(command, callback);
        }
    }

    public static void unregisterCallback(int command) {
        callbacks.remove(command);
    }
}
