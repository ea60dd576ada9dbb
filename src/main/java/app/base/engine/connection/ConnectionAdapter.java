package app.base.engine.connection;

import app.connection.MenuCallback;
import app.core.Engine;

/**
 * Receives the events of a connection module (the Bluetooth module hands them on here) and
 * passes them to the game. Every event is empty here; app.ui.GameAdapter forwards them to the
 * current screen. The Bluetooth module sends:
 * <ul>
 * <li>onSearch: the adapter was switched on, so a search can start;</li>
 * <li>onReset: the adapter was switched off;</li>
 * <li>onEvent: the device became discoverable (BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);</li>
 * <li>onStop: the device is no longer discoverable (any other scan mode);</li>
 * <li>setCallback: a device was found (an app.engine.net.DeviceInfo);</li>
 * <li>onStart: the link to the peer is up;</li>
 * <li>onMessage: a line arrived from the peer;</li>
 * <li>onAlert: "F" when a connection attempt failed, "L" when the link was lost.</li>
 * </ul>
 */
public abstract class ConnectionAdapter {
    public Engine engine;

    public ConnectionAdapter(Engine engine) {
        this.engine = engine;
    }

    public void onMessage(String msg) { }

    public void onStart() { }

    public void onStop() { }

    public void onPause() { }

    public void onResume() { }

    public void onSearch() { }

    public void onReset() { }

    public void setCallback(MenuCallback callback) { }

    public void onAlert(String title) { }

    public void onEvent(int id) { }

    public void removeCallback(MenuCallback callback) { }
}
