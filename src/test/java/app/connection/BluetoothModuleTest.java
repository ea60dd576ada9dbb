/*
 * Drives the Bluetooth module under Robolectric by sending system broadcasts for adapter state,
 * scan mode and found devices, and checks that each one reaches the selected screen as a screen
 * callback through the menu's GameAdapter. setUp builds the engine's modules, initialises
 * Bluetooth, registers a recording screen as the selected "menu" screen and wires the adapter as
 * the module's listener, all before any broadcast is sent. The test then idles the main looper so
 * queued broadcasts are delivered, and compares the recorded event order and device list. It also
 * checks that broadcasts sent after onPause add no events.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.Engine;
import app.engine.net.DeviceInfo;
import app.menu.GameScreen;
import app.ui.GameAdapter;
import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class BluetoothModuleTest {
    /** The screen shown, hearing the module's events through the menu's GameAdapter. */
    static class Recorder extends GameScreen {
        /**
         * Copy-on-write lists, so callbacks can append while the test reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<DeviceInfo> devices = new CopyOnWriteArrayList<>();
        @Override public void onBluetoothEnabled() { events.add("on"); }
        @Override public void onBluetoothDisabled() { events.add("off"); }
        /**
         * The scan mode is recorded with its numeric value so the assertion can check which mode
         * was reported.
         */
        @Override public void onBluetoothStarted(int mode) { events.add("discoverable " + mode); }
        @Override public void onBluetoothNotDiscoverable() { events.add("not discoverable"); }
        /**
         * Each found device arrives here as a DeviceInfo, whose name and address the test reads
         * back.
         */
        @Override public void setClient(DeviceInfo device) { devices.add(device); }
    }

    Context context;
    Engine engine;
    BluetoothModule bt;
    Recorder recorder;
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        engine = new Engine(context);
        engine.createModules(context);
        // The test relies on initBluetooth succeeding before it fetches the module from the
        // connection manager.
        assertTrue(engine.getConnectionManager().initBluetooth());
        bt = engine.getConnectionManager().getBluetooth();
        recorder = new Recorder();
        // Selecting the recorder as the menu screen is what lets events forwarded through the
        // GameAdapter be observed.
        engine.getScreenManager().putScreen("menu", recorder);
        engine.getScreenManager().selectScreen("menu");
        bt.setListener(new GameAdapter(engine));
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow application grants the scan, connect, advertise, location and notification
        // permissions the Bluetooth calls may check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void adapterEventsAndDiscoveryReachTheScreenWithTheFoundDevices() {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The discoverable mode should yield a "discoverable" event carrying the mode, and the
        // connectable-only mode after it should yield "not discoverable".
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE));
        // startDiscovery returns true and the shadow adapter then reports that discovery is
        // running.
        assertTrue(bt.startDiscovery());
        assertTrue(adapter.isDiscovering());

        BluetoothDevice named = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(named).setName("Anna");
        // No name is set on this device, to check that a null name is passed through and the
        // device is not dropped.
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:66");
        for (BluetoothDevice device : new BluetoothDevice[] { named, unnamed })
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Broadcasts are delivered on the main looper, so idling it runs every queued receiver
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The expected order matches the broadcast order: on, discoverable with its mode, not
        // discoverable, off. The ACTION_FOUND broadcasts add devices, not events.
        assertEquals(List.of("on", "discoverable " + BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, "not discoverable", "off"),
                recorder.events);
        assertEquals(2, recorder.devices.size());
        assertEquals("Anna", recorder.devices.get(0).name);
        assertEquals("00:11:22:33:44:55", recorder.devices.get(0).address);
        // The unnamed device keeps a null name alongside its address.
        assertNull(recorder.devices.get(1).name);
        assertEquals("00:11:22:33:44:66", recorder.devices.get(1).address);

        // Paused, the module hears nothing.
        bt.onPause();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Still the four events from before the pause, so the STATE_ON broadcast sent after
        // onPause was not received.
        assertEquals(4, recorder.events.size());
    }
}
