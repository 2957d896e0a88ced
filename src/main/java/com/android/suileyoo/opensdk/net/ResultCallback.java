package com.android.suileyoo.opensdk.net;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;

/**
 * What HttpClient calls back. readBody runs on the request's thread; the others run on the main
 * looper, deliver with what readBody returned or with the error that ended the request.
 */
public interface ResultCallback {

    void onStart();

    /**
     * Must consume the stream on the request thread. The result reaches deliver unchanged, and an
     * IOException becomes deliver's error.
     */
    Object readBody(String url, InputStream body) throws IOException;

    void deliver(int statusCode, Header[] headers, Object body, Throwable error);

    void onFinish();
}
