package app.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.core.Engine;

/**
 * Wifi 管理。负责封装与 Wifi 有关的处理。
 */
public class WifiModule extends EngineComponent {
    /** Wifi 管理对象，用于查询 wifi 状态 */
    public WifiManager wifiManager = null;

    /**
     * 封装 Wifi 组件。
     */
    public WifiModule(Engine engine) {
        super(engine);
        // The application context is used so the manager is not tied to the lifetime of an
        // Activity.
        WifiManager manager = (WifiManager) engine.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager = manager;
    }

    /**
     * 检查 Wifi 连接状态，未启用 Wifi 时请求启用。
     * @return Wifi 已连接、已启用或已请求启用时为 {@code true}；
     * 没有 Wifi 管理对象时为 {@code false}。
     */
    public boolean ensureWifiEnabled() {
        // Returns true when the enable request has been sent, even before Wi-Fi actually comes on.
        if (isWifiConnected()) return true;
        if (wifiManager == null) return false;
        if (wifiManager.isWifiEnabled()) return true;

        if (!wifiManager.isWifiEnabled()) {        // Wifi 未打开
            wifiManager.setWifiEnabled(true);
            return true;
        }

        return true;
    }

    /**
     * 检查当前 Wifi 连接状态。
     *
     * @return 当前 Wifi 已连接返回 {@code true}，否则为 {@code false}。
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) engine.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity service may report no Wi-Fi network info; a null info counts as not
        // connected.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) return true;
        return false;
    }

    //***********************
    // EngineComponent
    //***********************

    /**
     * 检查 Wifi 支持状态，判断当前是否提供已建立的 Wifi 支持的管理对象。
     *
     * @return 已提供 Wifi 管理对象返回 {@code true}，否则为 {@code false}。
     */
    @Override
    public boolean isSupported() {
        if (wifiManager == null) return false;
        return true;
    }

    /**
     * 释放 Wifi 管理对象的引用。
     */
    public void release() {
        // After release, isSupported returns false and ensureWifiEnabled returns false unless
        // Wi-Fi is already connected.
        wifiManager = null;
    }

    public void onPause() {}

    public void onResume() {}
}
