/*
 * Read-only view of one stream as deserialised; with no setters, an absent key leaves null for the
 * strings and 0 for id.
 */
package com.talroza.newhometv.data.model;

/**
 * One source of a channel: its id (logged), its type (named in the error notice) and its HLS link.
 */
public class Stream {
    private int id;
    private String type;
    private String link;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
