/*
 * Orders files newest first by last-modified time.
 */
package com.android.suileyoo.opensdk.plugin;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间倒序比较文件
 */
public class VersionComparator implements Comparator<File> {

    public int compareModified(File a, File b) {
        long dateA = a.lastModified();
        long dateB = b.lastModified();
        // The arguments are swapped to give descending order. With a at 200 and b at 100 the
        // result is -1, so a sorts first.
        return Long.compare(dateB, dateA);
    }

    @Override
    public int compare(File a, File b) {
        return compareModified(a, b);
    }
}
