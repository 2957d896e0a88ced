/*
 * Computes MD5 digests of strings and files as 32-character lowercase hex; md5("123") gives
 * 202cb962ac59075b964b07152d234b70.
 */
package com.android.suileyoo.opensdk.util;

import com.android.suileyoo.opensdk.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: md5摘要, 小写十六进制
 */
public class Md5Utils {

    public static String md5(String text) {
        MessageDigest digest = newDigest();
        // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the platform's
        // default charset is.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 文件的md5, 读取失败时返回null
     */
    public static String getFileMd5(String path) {
        MessageDigest digest = newDigest();
        try {
            // Streams the file in 8192-byte chunks, so a large file is never held whole in memory;
            // any read failure returns null.
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.tag("Md5Utils").error(e, "read " + path + " fail");
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is treated as impossible and
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension: byte -1 prints as ff and 10 prints as 0a,
            // two digits each.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
