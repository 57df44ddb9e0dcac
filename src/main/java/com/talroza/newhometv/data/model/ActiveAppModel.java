/*
 * Holds an immutable pair set once in the constructor: the activation code and the MAC address it
 * binds, read back only through the getters.
 */
package com.talroza.newhometv.data.model;

/**
 * Body of the version 1 activation (active-code): the code and the MAC address it is bound to.
 */
public class ActiveAppModel {
    private String code;
    private String mac_address;

    public ActiveAppModel(String code, String mac_address) {
        this.code = code;
        this.mac_address = mac_address;
    }

    public String getCode() {
        return code;
    }

    public String getMac_address() {
        return mac_address;
    }
}
