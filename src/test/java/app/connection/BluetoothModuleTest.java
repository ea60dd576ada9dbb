package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.Engine;
import app.engine.net.DeviceInfo;
import app.menu.GameScreen;
import app.ui.GameAdapter;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.network.FenvitecBTService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class BluetoothModuleTest {
    /** The screen shown, hearing the module's events through the menu's GameAdapter. */
    static class Recorder extends GameScreen {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<DeviceInfo> devices = new CopyOnWriteArrayList<>();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        @Override public void onBluetoothEnabled() { events.add("on"); }
        @Override public void onBluetoothDisabled() { events.add("off"); }
        @Override public void onBluetoothStarted(int mode) { events.add("discoverable " + mode); }
        @Override public void onBluetoothNotDiscoverable() { events.add("not discoverable"); }
        @Override public void onBluetoothConnected() { events.add("connected"); }
        @Override public void onStatusChanged(String status) { events.add("status " + status); }
        @Override public void setClient(DeviceInfo device) { devices.add(device); }
        @Override public void onPeerMessageReceived(String msg) { lines.add(msg); }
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
        assertTrue(engine.getScene().initBluetooth());
        bt = engine.getScene().getBluetooth();
        recorder = new Recorder();
        engine.getRenderer().putScreen("menu", recorder);
        engine.getRenderer().selectScreen("menu");
        bt.setListener(new GameAdapter(engine));
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The workers' events come to the screen through the main looper. */
    void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 100 && !recorder.events.contains(event); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(recorder.events + " has " + event, recorder.events.contains(event));
    }

    String nextLine() throws InterruptedException {
        for (int i = 0; i < 100 && recorder.lines.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder.lines.poll();
    }

    @Test
    public void adapterEventsAndDiscoveryReachTheScreenWithTheFoundDevices() {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE));
        assertTrue(bt.startDiscovery());
        assertTrue(adapter.isDiscovering());

        BluetoothDevice named = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(named).setName("Anna");
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:66");
        for (BluetoothDevice device : new BluetoothDevice[] { named, unnamed })
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("on", "discoverable " + BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, "not discoverable", "off"),
                recorder.events);
        assertEquals(2, recorder.devices.size());
        assertEquals("Anna", recorder.devices.get(0).name);
        assertEquals("00:11:22:33:44:55", recorder.devices.get(0).address);
        assertNull(recorder.devices.get(1).name);
        assertEquals("00:11:22:33:44:66", recorder.devices.get(1).address);

        // Paused, the module hears nothing.
        bt.onPause();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, recorder.events.size());
    }

    @Test
    public void theServiceServesTheChannelALinePassesBothWaysAndADropIsReported() throws Exception {
        ((TCBaseApplication) context).setEngine(engine);
        // The game's service; the engine is not started, so the game counts as not in front.
        ServiceController<FenvitecBTService> service = Robolectric.buildService(FenvitecBTService.class).create();
        try {
            assertNotNull("the service started a worker", bt.getWorker());
            BluetoothSocket link = shadowOf(bt.channel).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
            waitFor("connected");

            OutputStream fromPeer = shadowOf(link).getInputStreamFeeder();
            fromPeer.write("OK^\n".getBytes(StandardCharsets.UTF_8));
            fromPeer.flush();
            assertEquals("OK^", nextLine());
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(context.getString(R.string.app_name),
                    shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());

            assertTrue(bt.send("READY^"));
            BufferedReader toPeer = new BufferedReader(new InputStreamReader(shadowOf(link).getOutputStreamSink(), StandardCharsets.UTF_8));
            assertEquals("READY^", toPeer.readLine());

            fromPeer.close();
            waitFor("status " + BluetoothModule.STATUS_LOST);
            assertNull(bt.getWorker());
            assertEquals(false, bt.send("LEAVE^"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aClientConnectsToTheChosenDeviceAndReadsItsLines() throws Exception {
        bt.connect("00:11:22:33:44:55");
        waitFor("connected");
        OutputStream fromPeer = shadowOf(bt.getWorker().socket).getInputStreamFeeder();
        fromPeer.write("SERV^3\n".getBytes(StandardCharsets.UTF_8));
        fromPeer.flush();
        assertEquals("SERV^3", nextLine());
        bt.release();
    }
}
