package app.connection;

/**
 * Something a connection module hands to the menu through its adapter (a found Bluetooth device
 * is one, see app.engine.net.DeviceInfo).
 */
public interface MenuCallback {
}
