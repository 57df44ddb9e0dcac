/*
 * Pairs a category id and name from the service with a channel list built on the device.
 */
package com.talroza.newhometv.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel group from v2/cates. tvChannels is not part of the JSON: the main screen fills it with
 * the channels whose first category is this one.
 */
public class Category {
    private int id;
    private String displayName;
    private transient List<TvChannel> tvChannels;

    /**
     * Gson uses this no-argument constructor, and because tvChannels is transient Gson neither
     * reads nor writes it, so every Category starts with an empty, mutable list to fill.
     */
    public Category() {
        tvChannels = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<TvChannel> getTvChannels() {
        return tvChannels;
    }
}
