/*
 * Reads the distribution channel name from a marker file name placed in the installed APK's
 * META-INF directory, scanning the APK as a zip.
 */
package com.android.suileyoo.opensdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取渠道配置
 */
public class ChannelUtils {

    /**
     * 读取渠道
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry with this prefix wins, and any later matches are ignored.
                if (entryName.startsWith("META-INF/stnts_")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The channel is the text after the first underscore. An entry named with the prefix
        // followed by abc_1 gives abc_1. An entry that is only the prefix, or no match at all,
        // splits into one piece and gives an empty string.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            ret = ret.substring(split[0].length() + 1);
        } else {
            ret = "";
        }
        return ret;

    }
}
