/*
 * Holds at most one instance each of the socket, Bluetooth, Wi-Fi Direct and Wi-Fi modules. The
 * init methods create them on demand and reuse them on later calls. Lifecycle calls from the
 * engine reach only the modules that exist. clear releases each module and nulls its field, so a
 * later init builds a fresh instance. Creation is gated by availability checks: Bluetooth needs a
 * default adapter and Wi-Fi Direct needs API level 14 or higher.
 */
package app.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.core.Engine;
import app.core.EngineModule;
import app.core.Label;

/**
 * 管理蓝牙、Socket、Wifi 与 Wifi-Direct 等连接模块。
 */
public class ConnectionManager extends EngineModule {
    /**
     * Each field stays null until its init method runs, and again after clear, so callers of the
     * getters must handle null.
     */
    public SocketModule socket = null;
    public BluetoothModule bluetooth = null;
    public WifiDirectManager wifiDirect = null;
    public WifiModule wifi = null;

    public ConnectionManager(Context context, Engine engine) {
        super(context, engine);
    }

    public boolean isBluetoothAvailable() {
        // getDefaultAdapter returns null on devices without Bluetooth, so a null adapter means
        // Bluetooth is unavailable.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null;
    }

    public boolean isSocketSupported() {
        return true;
    }

    public boolean isWifiSupported() {
        return true;
    }

    public boolean isWifiDirectSupported() {
        if (Build.VERSION.SDK_INT < 14) return false;
        return true;
    }

    /**
     * 打开系统的无线网络设定界面。
     * <p> <b>注意</b>：仅在 API 14、15 且上下文为 Activity 时有效。
     */
    public void openWirelessSettings() {
        Context c = engine.getContext();
        // The context comes from the engine, and startActivity needs the Activity cast, so a plain
        // Context is never used to launch the screen.
        if ((Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) &&
                c instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            ((Activity)c).startActivity(intent);
        }
    }

    public boolean initBluetooth() {
        if (!isBluetoothAvailable()) return false;
        if (bluetooth == null) bluetooth = new BluetoothModule(engine);
        return true;
    }

    public boolean initSocket() {
        // Like the other init methods, this reuses an existing SocketModule.
        if (socket == null) socket = new SocketModule(engine);
        return true;
    }

    public boolean initWifi() {
        if (!isWifiSupported()) return false;
        if (wifi == null) wifi = new WifiModule(engine);
        return true;
    }

    public boolean initWifiDirect() {
        if (Build.VERSION.SDK_INT < 14) return false;
        // An existing manager is kept and reported as success rather than replaced.
        if (wifiDirect != null) return true;
        wifiDirect = new WifiDirectManager(engine);
        return true;
    }

    /**
     * Engine messages are ignored by this module.
     */
    @Override
    public void dispatch(Label msg) {
    }

    /**
     * 恢复时通知各连接模块。
     */
    @Override
    public void onResume() {
        // Wi-Fi Direct registers its receiver here and unregisters it in onPause, so the two calls
        // stay paired across the lifecycle.
        if (wifiDirect != null) wifiDirect.registerReceiver2();
        if (bluetooth != null) bluetooth.onResume();
        // XXX: 实际上暂未使用
        if (wifi != null) wifi.onResume();
    }

    /**
     * 暂停时通知各连接模块。
     */
    @Override
    public void onPause() {
        if (wifiDirect != null) wifiDirect.unregisterReceiver2();
        if (bluetooth != null) bluetooth.onPause();
        // XXX: 实际上暂未使用
        if (wifi != null) wifi.onPause();
    }

    @Override
    public void clear() {
        // Each module is released before its field is nulled, so the init methods then see null
        // and create new instances.
        if (wifi != null) {
            wifi.release();
            wifi = null;
        }

        if (wifiDirect != null) {
            wifiDirect.release();
            wifiDirect = null;
        }

        if (bluetooth != null) {
            bluetooth.release();
            bluetooth = null;
        }

        if (socket != null) {
            socket.release();
            socket = null;
        }
    }

    public BluetoothModule getBluetooth() { return bluetooth; }

    public SocketModule getSocket() { return socket; }

    public WifiModule getWifi() { return wifi; }

    public WifiDirectManager getWifiDirect() {
        // Below API 14 this returns null whatever the field holds.
        if (!isWifiDirectSupported()) return null;
        return wifiDirect;
    }
}
