/*
 * Both fields are filled only by deserialisation, as there are no setters; a missing key leaves
 * its getter returning null.
 */
package com.talroza.newhometv.data.model;

/**
 * The box returned by info. expired_date is "yyyy-MM-dd HH:mm:ss"; id goes into the play logs.
 */
public class Box {
    private String id;
    private String expired_date;

    public String getId() {
        return id;
    }

    public String getExpired_date() {
        return expired_date;
    }
}
