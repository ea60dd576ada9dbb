package app.connection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import app.base.engine.connection.ConnectionAdapter;
import app.core.Engine;
import app.engine.base.connection.ConnectionWorker;
import app.engine.net.DeviceInfo;
import net.garvilia.tyche.network.TCBTConnectionService;

/**
 * 蓝牙管理。Discovery through the default adapter and a broadcast receiver; a listening
 * channel and a client socket on one service UUID; one ConnectionWorker per connection, which
 * reads lines. Events go to the ConnectionAdapter given with setListener (see its list), all on
 * the main thread: the receiver's there, and the workers' posted there.
 */
@SuppressLint("MissingPermission")
public class BluetoothModule extends EngineComponent {
    /** Service record both ends use, so only this game answers. */
    public static final UUID SERVICE_UUID = UUID.fromString("b0820730-2b38-49a3-a57b-26e5cc8806ab");
    public static final String SERVICE_NAME = "BT2PTP";
    /** How long makeDiscoverable asks the device to stay visible, in seconds. */
    public static final int DISCOVERABLE_SECONDS = 300;
    /** Status handed to onAlert: a connection attempt failed / the link was lost. */
    public static final String STATUS_FAILED = "F";
    public static final String STATUS_LOST = "L";
    /** Request code of the runtime permissions' request (Android 12 on). */
    public static final int PERMISSIONS_REQUEST = 9311;

    public BluetoothAdapter adapter = null;
    public ConnectionAdapter listener = null;
    public ConnectionWorker worker = null;
    public BluetoothServerSocket channel = null;
    /** 服务意图。用于启动和停止服务 */
    public Intent service = null;
    public BroadcastReceiver receiver = null;
    public final IntentFilter intentFilter = new IntentFilter();
    /** Hands the workers' events to the listener on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Counts the releases, so a connection finishing after one is dropped. */
    private int generation = 0;

    public BluetoothModule(Engine engine) {
        super(engine);
        adapter = BluetoothAdapter.getDefaultAdapter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver();
    }

    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (listener == null) return;

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onSearch();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onReset();
                }
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
                if (mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    listener.onEvent(mode);
                } else {
                    listener.onStop();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    listener.setCallback(new DeviceInfo(device.getName(), device.getAddress()));
                }
            }
        }
    }

    public void setListener(ConnectionAdapter listener) {
        this.listener = listener;
    }

    public ConnectionAdapter getListener() {
        return listener;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to make this device visible; the system switches Bluetooth on as well.
     */
    public void makeDiscoverable() {
        if (!requestPermissions()) return;
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        engine.getContext().startActivity(intent);
    }

    /**
     * Starts a new search; each device found is handed to the listener's setCallback.
     */
    public boolean startDiscovery() {
        if (adapter == null || !requestPermissions()) return false;
        if (adapter.isDiscovering()) adapter.cancelDiscovery();
        return adapter.startDiscovery();
    }

    /**
     * Starts the given Service class (a TCBTConnectionService, which serves the channel).
     */
    /**
     * From Android 12 on, scanning, being visible, connecting and the game's notification are
     * runtime permissions: asks the player for them while any is not granted.
     * @return true when all are granted, false when they were asked for.
     */
    public boolean requestPermissions() {
        if (Build.VERSION.SDK_INT < 31) return true;
        // The found devices come with the location permission too (the manifest's BLUETOOTH_SCAN
        // does not say neverForLocation); notifications are asked for from Android 13 on.
        String[] needed = { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS };
        if (Build.VERSION.SDK_INT < 33) needed = Arrays.copyOf(needed, needed.length - 1);
        for (String permission : needed) {
            if (engine.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (engine.getContext() instanceof Activity) {
                    ((Activity) engine.getContext()).requestPermissions(needed, PERMISSIONS_REQUEST);
                }
                return false;
            }
        }
        return true;
    }

    public boolean startService(Class<?> clazz) {
        service = new Intent(engine.getContext(), clazz);
        engine.getContext().startService(service);
        return true;
    }

    public void stopService() {
        if (service != null) {
            engine.getContext().stopService(service);
            service = null;
        }
    }

    /**
     * The listening channel on the service UUID, opened on first use; null without an adapter
     * or when it cannot be opened.
     */
    public BluetoothServerSocket getChannel() {
        if (channel == null && adapter != null) {
            try {
                channel = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
            } catch (IOException x) {
                channel = null;
            }
        }
        return channel;
    }

    public ConnectionWorker getWorker() {
        return worker;
    }

    public void setWorker(ConnectionWorker worker) {
        this.worker = worker;
    }

    /**
     * Connects to the device with the given address on a new thread. On success a worker serves
     * the new socket in place of any listening one; on failure the listener hears "F".
     */
    public void connect(final String address) {
        if (adapter == null) return;
        adapter.cancelDiscovery();
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        final int started;
        synchronized (this) {
            started = generation;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                    socket.connect();
                } catch (IOException x) {
                    try {
                        if (socket != null) socket.close();
                    } catch (IOException y) {
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onAlert(STATUS_FAILED);
                        }
                    });
                    return;
                }
                synchronized (BluetoothModule.this) {
                    if (started != generation) {
                        try {
                            socket.close();
                        } catch (IOException y) {
                        }
                        return;
                    }
                    if (worker != null) worker.stop();
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (IOException y) {
                        }
                    }
                    channel = null;
                    worker = new ConnectionWorker(engine, socket);
                    worker.start();
                }
            }
        };
        thread.start();
    }

    /**
     * Sends one line to the peer.
     * @return false when no link is up.
     */
    public boolean send(String str) {
        ConnectionWorker w = worker;
        return w != null && w.send(str);
    }

    /** Called by a worker (on its thread) once its link is up. */
    public void onConnected(ConnectionWorker w) {
        // The listening channel has served its one peer (or was closed for a client link).
        channel = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStart();
            }
        });
    }

    /** Called by a worker (on its thread) for each line from the peer. */
    public void onLine(final String line) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onMessage(line);
                TCBTConnectionService service = TCBTConnectionService.getInstance();
                if (service != null) service.report(line);
            }
        });
    }

    /** Called by a worker (on its thread) whose link broke. */
    public void onLost(ConnectionWorker w) {
        if (worker == w) {
            worker = null;
            channel = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAlert(STATUS_LOST);
            }
        });
    }

    public void registerReceiver() {
        if (receiver == null) {
            receiver = new BluetoothReceiver();
            engine.getContext().registerReceiver(receiver, intentFilter);
        }
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            engine.getContext().unregisterReceiver(receiver);
        }
        receiver = null;
    }

    public void onResume() {
        registerReceiver();
    }

    public void onPause() {
        unregisterReceiver();
    }

    //***********************
    // EngineComponent
    //***********************

    @Override
    public boolean isSupported() {
        return adapter != null;
    }

    /**
     * Drops the link, the listening channel, the receiver and the service.
     */
    public void release() {
        unregisterReceiver();
        synchronized (this) {
            generation++;
            if (worker != null) worker.stop();
            worker = null;
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException x) {
                }
            }
            channel = null;
        }
        stopService();
    }
}
