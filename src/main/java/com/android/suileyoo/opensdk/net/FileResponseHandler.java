/*
 * Writes a response body to disk on the request thread, then reports the resulting File through
 * onSuccess or the error through onFailure; both hooks do nothing unless overridden.
 */
package com.android.suileyoo.opensdk.net;

import android.net.Uri;

import com.android.suileyoo.opensdk.util.FileUtils;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves the response to a file; given a folder, to the URL's file name in it.
 */
public class FileResponseHandler implements ResultCallback {

    private File file;
    private boolean append;

    public FileResponseHandler(File file, boolean append) {
        this.file = file;
        this.append = append;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
    }

    @Override
    public Object readBody(String url, InputStream body) throws IOException {
        // For a folder, only the final name of the last path segment is kept, so a URL whose path
        // ends in /img/a.png?v=2 saves to folder/a.png. A URL with no path segment makes new
        // File(null) throw, which ends the request as an error.
        File target = file.isDirectory() ? new File(file, new File(Uri.parse(url).getLastPathSegment()).getName()) : file;
        FileUtils.writeToFile(target.getAbsolutePath(), body, append);
        return target;
    }

    @Override
    public void deliver(int statusCode, Header[] headers, Object body, Throwable error) {
        if (error == null) {
            onSuccess(statusCode, headers, (File) body);
        } else {
            onFailure(statusCode, headers, error, file);
        }
    }
}
