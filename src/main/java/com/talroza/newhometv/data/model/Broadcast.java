/*
 * Describes one schedule entry as read from the JSON, plus one field kept on the device. Only
 * downloadStatus has a setter; every other field is set by deserialisation and read through its
 * getter.
 */
package com.talroza.newhometv.data.model;

import java.util.List;

/**
 * One programme of a channel's schedule. start and end are "yyyy-MM-dd HH:mm:ss" on the service's
 * clock; live is non-empty while it airs; link is the catch-up playlist, present once it has ended.
 * downloadStatus is only set on the device.
 */
public class Broadcast {
    private int id;
    /**
     * The JSON key is start while the getter is getStartTime, and end pairs with getEndTime the
     * same way; Gson maps by field name, so renaming these fields breaks parsing.
     */
    private String start;
    private String end;
    private String program;
    private String link;
    private List<String> live;
    private DownloadStatus downloadStatus;

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return start;
    }

    public String getEndTime() {
        return end;
    }

    public String getProgram() {
        return program;
    }

    public String getLink() {
        return link;
    }

    public List<String> getLive() {
        return live;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
