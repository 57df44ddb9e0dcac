/*
 * Gson fills devices from the payload; it stays null when the key is missing.
 */
package com.talroza.newhometv.data.model;

import java.util.List;

/**
 * Socket "message" payload: the ids of the devices that must log out.
 */
public class ListDeviceIDLogout {
    private List<String> devices;

    public List<String> getDevices() {
        return devices;
    }
}
