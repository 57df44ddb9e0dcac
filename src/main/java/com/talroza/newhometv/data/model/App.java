/*
 * Gson fills both fields from the response; with no setters, versionCode stays 0 when its key is
 * absent.
 */
package com.talroza.newhometv.data.model;

/**
 * Update offered by version/newhome: the version code to compare with the installed one and the
 * link of the APK to download.
 */
public class App {
    private int versionCode;
    private String link;

    public int getVersionCode() {
        return versionCode;
    }

    public String getLink() {
        return link;
    }
}
