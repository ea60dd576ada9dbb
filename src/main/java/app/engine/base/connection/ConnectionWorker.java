package app.engine.base.connection;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.connection.BluetoothModule;
import app.core.Engine;

/**
 * Serves one Bluetooth connection on its own thread. Built on a listening channel it first
 * waits for one peer to connect; built on a connected socket it starts reading at once. Each
 * text line from the peer goes to the engine's Bluetooth module; send writes one line.
 */
public class ConnectionWorker {
    public static final String THREAD_NAME = "BT2PTP_Worker";

    public Engine engine;
    public BluetoothServerSocket channel;
    public BluetoothSocket socket;
    public OutputStream out = null;
    public Thread thread = null;
    public volatile boolean running = false;

    public ConnectionWorker(Engine engine, BluetoothServerSocket channel) {
        this.engine = engine;
        this.channel = channel;
    }

    public ConnectionWorker(Engine engine, BluetoothSocket socket) {
        this.engine = engine;
        this.socket = socket;
    }

    /**
     * Starts the thread once; later calls (a service reusing the worker) do nothing.
     */
    public synchronized void start() {
        if (thread != null) return;
        running = true;
        thread = new Thread(THREAD_NAME) {
            @Override
            public void run() {
                serve();
            }
        };
        thread.start();
    }

    public void serve() {
        BluetoothModule module = engine.getConnectionManager().getBluetooth();
        try {
            if (socket == null) {
                if (channel == null) return;
                BluetoothSocket accepted = channel.accept();
                // One peer per worker: the listening channel closes once it has one.
                channel.close();
                channel = null;
                socket = accepted;
            }
            synchronized (this) {
                out = socket.getOutputStream();
            }
            module.onConnected(this);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (running && (line = in.readLine()) != null) {
                module.onLine(line);
            }
        } catch (IOException x) {
            // The link is gone; reported below when it was not stopped on purpose.
        }
        if (running) {
            stop();
            module.onLost(this);
        }
    }

    /**
     * Writes the text and a line end to the peer.
     * @return false when there is no link or writing failed.
     */
    public synchronized boolean send(String str) {
        if (out == null) return false;
        try {
            out.write((str + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException x) {
            return false;
        }
    }

    /**
     * Ends the thread by closing the channel and the socket it blocks on.
     */
    public void stop() {
        running = false;
        try {
            if (channel != null) channel.close();
        } catch (IOException x) {
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException x) {
        }
        synchronized (this) {
            out = null;
        }
    }
}
