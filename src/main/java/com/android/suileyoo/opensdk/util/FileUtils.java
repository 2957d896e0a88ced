/*
 * Small stream and file helpers for reading text, copying and writing bytes; some of them throw
 * IOException and the others absorb it.
 */
package com.android.suileyoo.opensdk.util;

import com.android.suileyoo.opensdk.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Description: 文件读写
 */
public class FileUtils {

    /**
     * Reads in 4096-char chunks until the end of the stream, and closes the stream through the
     * reader even when reading fails.
     */
    public static StringBuilder readStream(InputStream in, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return sb;
    }

    /**
     * 读取文件内容, 读取失败时返回空内容
     */
    public static StringBuilder readFile(String path, String charset) {
        // A missing or unreadable file yields an empty builder, so callers cannot tell it apart
        // from an empty file.
        try {
            return readStream(new FileInputStream(path), charset);
        } catch (IOException e) {
            return new StringBuilder();
        }
    }

    public static boolean exists(String path) {
        // A null path counts as absent instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * Overwrites the destination; failures are logged and not thrown, so the caller gets no sign
     * of them.
     */
    public static void copyFile(String fromPath, String toPath) {
        try {
            InputStream in = new FileInputStream(fromPath);
            try {
                writeToFile(toPath, in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.tag("FileUtils").error(e, "copy " + fromPath + " to " + toPath + " fail");
        }
    }

    public static void writeToFile(String path, InputStream in) throws IOException {
        writeToFile(path, in, false);
    }

    /**
     * The caller keeps ownership of in, which is read to its end but not closed; only out is
     * closed here. With append false an existing file is truncated, and a missing parent folder
     * makes FileOutputStream throw.
     */
    public static void writeToFile(String path, InputStream in, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(path, append);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
