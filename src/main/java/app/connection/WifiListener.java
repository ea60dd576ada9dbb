package app.connection;

import app.core.Engine;

/**
 * Receives the Wi-Fi Direct events of WifiDirectManager. Every event is empty here; a
 * listener overrides the ones it handles (app.ui.TableAdapter forwards them to the screen).
 */
public class WifiListener {
    public Engine engine;

    public WifiListener(Engine engine) {
        this.engine = engine;
    }

    /** Wi-Fi P2P was switched on. */
    public void onWifiEnabled() { }

    /** Wi-Fi P2P was switched off. */
    public void onWifiDisabled() { }

    /** The group is formed and its connection info (role, owner address) is ready. */
    public void onWifiConnected() { }

    /** The group was left or the link went down. */
    public void onWifiDisconnected() { }

    /** A connection to the chosen peer was requested. */
    public void onScanStarted() { }

    /** Peer discovery could not start. */
    public void onScanFinished() { }

    /** This device's own name or address changed. */
    public void onPeerFound() { }

    /** The connection request to the chosen peer failed. */
    public void onPeerLost() { }

    /** The list of peers changed. */
    public void onPeerChanged() { }
}
