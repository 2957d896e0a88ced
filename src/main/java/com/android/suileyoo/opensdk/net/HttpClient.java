/*
 * Performs HTTP requests with HttpURLConnection on one new thread per request and reports back
 * through a ResultCallback. execute first posts onStart to the main looper. The worker then opens
 * the connection, writes any entity, reads the status and headers, and lets the callback parse the
 * body on that thread. Whatever was gathered, including a caught exception, is posted back, so
 * deliver and then onFinish run on the main looper in that order.
 */
package com.android.suileyoo.opensdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.suileyoo.opensdk.util.ParamSigner;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends each request on a thread of its own over HttpURLConnection and calls its callback back
 * on the main looper.
 */
public class HttpClient {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private int timeout = 10000;
    /**
     * Bound to the main looper, so posts made from worker threads run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * HttpURLConnection already answers on the schemes' default ports given here and retries a
     * dropped keep-alive connection, so the arguments need nothing more.
     */
    public HttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(String url, ResultCallback callback) {
        execute("GET", url, null, null, callback);
    }

    /**
     * Appends the encoded parameters with & when the URL already has a query and with ? otherwise,
     * so base?x=1 becomes base?x=1&a=1.
     */
    public void getWithParams(String url, RequestParams params, ResultCallback callback) {
        get(url + (url.contains("?") ? "&" : "?") + ParamSigner.buildQueryString(params), callback);
    }

    public void post(String url, ResultCallback callback) {
        execute("POST", url, null, null, callback);
    }

    /**
     * Uses the same encoding as getWithParams, but sends it as a UTF-8 form body.
     */
    public void postWithParams(String url, RequestParams params, ResultCallback callback) {
        execute("POST", url, new StringEntity(ParamSigner.buildQueryString(params), "UTF-8"),
                "application/x-www-form-urlencoded", callback);
    }

    public void postEntity(Context context, String url, HttpEntity entity, String contentType,
                           ResultCallback callback) {
        execute("POST", url, entity, contentType, callback);
    }

    private void execute(final String method, final String url, final HttpEntity entity,
                         final String contentType, final ResultCallback callback) {
        // onStart is posted before the thread starts, so on the main looper it always runs ahead
        // of deliver.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                // statusCode stays 0 and headers stay null when the connection fails before a
                // response arrives.
                int statusCode = 0;
                Header[] headers = null;
                Object body = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod(method);
                    if (entity != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        entity.writeTo(connection.getOutputStream());
                    }
                    statusCode = connection.getResponseCode();
                    headers = readHeaders(connection);
                    // Any status of 300 or above becomes an error. For example, 404 delivers
                    // statusCode 404, the headers and a null body, so readBody only sees statuses
                    // below 300.
                    if (statusCode >= 300) {
                        throw new IOException("HTTP " + statusCode + " " + url);
                    }
                    body = callback.readBody(url, connection.getInputStream());
                } catch (Exception e) {
                    error = e;
                }
                final int finalStatusCode = statusCode;
                final Header[] finalHeaders = headers;
                final Object finalBody = body;
                final Throwable finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliver(finalStatusCode, finalHeaders, finalBody, finalError);
                        callback.onFinish();
                    }
                });
            }
        }.start();
    }

    private static Header[] readHeaders(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line appears under a null key and is skipped; a header with several
            // values becomes one Header per value.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[0]);
    }
}
