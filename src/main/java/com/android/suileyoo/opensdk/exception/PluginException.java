/*
 * Builds the message as code, colon, message: code 404 with "missing" gives "404:missing".
 */
package com.android.suileyoo.opensdk.exception;

/**
 * Description: 插件处理异常, 消息带错误码
 */
public class PluginException extends Exception {

    public PluginException(String message, int code, Throwable cause) {
        super(code + ":" + message, cause);
    }
}
