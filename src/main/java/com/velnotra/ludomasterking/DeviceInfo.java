/*
 * Holds the address and display name of one discovered peer device.
 */
package com.velnotra.ludomasterking;

/**
 * A device information.
 */
public class DeviceInfo {
    public DeviceInfo(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String address;
    public String name;
}
