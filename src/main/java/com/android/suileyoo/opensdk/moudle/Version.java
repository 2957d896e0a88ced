package com.android.suileyoo.opensdk.moudle;

/**
 * The newest plugin the backend offers: its version code, upgrade status, download address and
 * the md5 of the file.
 */
public class Version {

    /**
     * There are no setters. Fields that are not parsed keep their defaults: 0 for the ints and
     * null for the strings.
     */
    private int status;

    private int version;

    private String path;

    private String md5;

    public int getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public String getMd5() {
        return md5;
    }
}
