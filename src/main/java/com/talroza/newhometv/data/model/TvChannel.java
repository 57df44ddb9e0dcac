/*
 * Gson builds the whole tree from the channel list: the nested Category, Stream and Broadcast
 * objects come from the cates, streams and broad keys. Only cout has a setter, so it is the one
 * value the device changes after parsing.
 */
package com.talroza.newhometv.data.model;

import java.util.List;

/**
 * A channel from chanels: its categories (the first one groups it), its streams in the order they
 * are tried and today's broadcasts. cout is the number the main screen gives it.
 */
public class TvChannel {
    private int id;
    private String name;
    private String images;
    private List<Category> cates;
    private List<Stream> streams;
    private List<Broadcast> broad;
    /**
     * Stays 0 until setCout is called.
     */
    private int cout;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImages() {
        return images;
    }

    public List<Category> getCates() {
        return cates;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public List<Broadcast> getBroad() {
        return broad;
    }

    public int getCout() {
        return cout;
    }

    public void setCout(int cout) {
        this.cout = cout;
    }
}
