/*
 * Three download states: finished, in progress, and not downloaded.
 */
package com.talroza.newhometv.data.model;

public enum DownloadStatus {
    DOWNLOADED,
    DOWNLOADING,
    NOT_DOWNLOAD
}
