package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.Engine;
import app.menu.GameScreen;
import app.ui.TableAdapter;
import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class, shadows = WifiDirectManagerTest.SearchingP2pManager.class)
public class WifiDirectManagerTest {
    /** Robolectric's P2P manager, answering peer searches as well. */
    @Implements(WifiP2pManager.class)
    public static class SearchingP2pManager extends ShadowWifiP2pManager {
        static int searches;
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            searches++;
            listener.onSuccess();
        }
    }

    /** The screen shown, hearing the manager's events through the menu's TableAdapter. */
    static class Recorder extends GameScreen {
        final List<String> events = new ArrayList<>();
        @Override public void onWifiEnabled() { events.add("enabled"); }
        @Override public void onDevicesFound() { events.add("peers"); }
        @Override public void onWifiConnected() { events.add("connect requested"); }
        @Override public void connectToPeer() { events.add("group formed"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
    }

    static WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        return device;
    }

    static Intent connectionChanged(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void theScreenHearsPeersTheGroupWithTheOwnersAddressAndTheDisconnect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        assertTrue(engine.getScene().initWifiDirect());
        WifiDirectManager wifi = engine.getScene().getWifiDirect();
        Recorder recorder = new Recorder();
        engine.getRenderer().putScreen("menu", recorder);
        engine.getRenderer().selectScreen("menu");
        SearchingP2pManager.searches = 0;
        assertTrue(wifi.startWithListener(new TableAdapter(engine)));
        assertEquals("starting searches for peers", 1, SearchingP2pManager.searches);

        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        // The system answers a peer request with its list.
        WifiP2pDeviceList peers = new WifiP2pDeviceList();
        for (WifiP2pDevice d : Arrays.asList(device("Anna", "02:00:00:00:00:01"), device("Marco", "02:00:00:00:00:02")))
            peers.update(d);
        wifi.onPeersAvailable(peers);
        assertEquals(2, wifi.getPeerCount());

        int marco = "Marco".equals(wifi.getPeerName(0)) ? 0 : 1;
        assertEquals("02:00:00:00:00:02", wifi.getPeerAddress(marco));
        wifi.connectToPeer(marco);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Marco", wifi.getConnectingDeviceName());

        // The group forms with this device as a client; the owner is this machine.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        shadowOf(wifi.getManager()).setConnectionInfo(wifi.getChannel(), info);
        context.sendBroadcast(connectionChanged(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, wifi.getGroupRole());
        assertEquals("127.0.0.1", wifi.getGroupOwnerAddress());

        context.sendBroadcast(connectionChanged(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, wifi.getPeerCount());
        assertEquals(Arrays.asList("enabled", "peers", "connect requested", "group formed", "disconnected"), recorder.events);
    }
}
