/*
 * Pairs a DownloadStatus with an integer position, both set at construction and replaceable
 * through setters.
 */
package com.talroza.newhometv.data.model;

public class DownloadFileModel {
    private DownloadStatus downloadStatus;

    public DownloadFileModel(DownloadStatus downloadStatus, int pos) {
        this.downloadStatus = downloadStatus;
        this.pos = pos;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Placed below the accessors, but the constructor still assigns it.
     */
    private int pos;

}
