/*
 * Holds three values fixed in the constructor, in the order account, code, deviceId; they are
 * private with no setters, so nothing changes them afterwards.
 */
package com.talroza.newhometv.data.model;

/**
 * What the version 2 activation sends as its ACCOUNT, CODE and DEVICE headers.
 */
public class ActiveAppModelV2 {
    private String account;
    private String code;
    private String deviceId;

    public ActiveAppModelV2(String account, String code, String deviceId) {
        this.account = account;
        this.code = code;
        this.deviceId = deviceId;
    }

    public String getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
