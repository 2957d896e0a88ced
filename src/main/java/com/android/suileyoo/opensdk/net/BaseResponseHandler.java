/*
 * Turns a response body into a String and hands it to the overridable onSuccess or onFailure
 * hooks, whose defaults do nothing. readBody runs on the request thread and reads the whole stream
 * as UTF-8. deliver runs afterwards with that String, or with the error, in which case content is
 * null.
 */
package com.android.suileyoo.opensdk.net;

import com.android.suileyoo.opensdk.util.FileUtils;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the response as text.
 */
public class BaseResponseHandler implements ResultCallback {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(int statusCode, Header[] headers, String content) {
    }

    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
    }

    @Override
    public Object readBody(String url, InputStream body) throws IOException {
        return FileUtils.readStream(body, "UTF-8").toString();
    }

    @Override
    public void deliver(int statusCode, Header[] headers, Object body, Throwable error) {
        if (error == null) {
            onSuccess(statusCode, headers, (String) body);
        } else {
            onFailure(statusCode, headers, null, error);
        }
    }
}
