package app.engine.net;

import app.connection.MenuCallback;

/**
 * A remote device found by discovery: its name (null when the device gives none) and its
 * hardware address.
 */
public class DeviceInfo implements MenuCallback {
    public String name;
    public String address;

    public DeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
