/*
 * Logs through android.util.Log under a per-instance tag, with debug output gated by one static
 * flag shared by every Logger.
 */
package com.android.suileyoo.opensdk.log;

import android.util.Log;

/**
 * Description: 日志输出, debug信息只在调试模式下输出
 */
public class Logger {

    private static boolean debug = false;
    private String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    /**
     * Formats only when arguments are given, so a message containing % with no arguments is logged
     * as is.
     */
    public void debug(String message, Object... args) {
        if (debug) {
            Log.d(tag, args.length == 0 ? message : String.format(message, args));
        }
    }

    public void error(Throwable t, String message) {
        Log.e(tag, message, t);
    }

    public void json(String json) {
        debug(json);
    }
}
