/*
 * Carries a code, box id, stream id and an optional broadcast id; NetworkService.writeLog sends it
 * as the body of the logs-chanel POST.
 */
package com.talroza.newhometv.data.model;

public class LogModel {
    private String code;
    private String box_id;
    private String stream_id;

    public String getBroadcasts_id() {
        return broadcasts_id;
    }

    public void setBroadcasts_id(String broadcasts_id) {
        this.broadcasts_id = broadcasts_id;
    }

    /**
     * Declared below its accessors; only the four-argument constructor or the setter assigns it.
     */
    private String broadcasts_id;



    public LogModel(String code, String box_id, String stream_id, String broadcasts_id) {
        this.code = code;
        this.box_id = box_id;
        this.stream_id = stream_id;
        this.broadcasts_id = broadcasts_id;
    }

    /**
     * Leaves broadcasts_id null; setBroadcasts_id can fill it in afterwards.
     */
    public LogModel(String code, String box_id, String stream_id) {
        this.code = code;
        this.box_id = box_id;
        this.stream_id = stream_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBox_id() {
        return box_id;
    }

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }
}
