/*
 * Gson model that maps the JSON key "data" to one DataLink value, read and written through a plain
 * getter and setter.
 */
package com.talroza.newhometv.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderViewer {

    /**
     * Gson leaves this null when the JSON has no "data" key, so callers of getData should handle
     * null.
     */
    @SerializedName("data")
    @Expose
    private DataLink data;

    public DataLink getData() {
        return data;
    }

    public void setData(DataLink data) {
        this.data = data;
    }

}
