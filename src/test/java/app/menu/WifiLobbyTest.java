package app.menu;

import java.util.Arrays;
import android.Manifest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.MotionEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.shadows.util.DataSource;

import app.connection.WifiDirectManager;
import app.render.RecordingGLES20;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.network.FenvitecService;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.tyche.network.TCBaseBTConnectionService;
import net.garvilia.tyche.network.TCBaseNetworkMessage;

/**
 * The Wi-Fi lobby (panel 5) of launchers on Robolectric's Wi-Fi P2P shadow, the radio's stand-in,
 * with the game's TCP service on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = {RecordingGLES20.class, WifiLobbyTest.Radio.class})
public class WifiLobbyTest {
    /** The radio: a peer search succeeds, and each phone's peer request is answered with the phones around it. */
    @Implements(WifiP2pManager.class)
    public static class Radio extends ShadowWifiP2pManager {
        static final Map<WifiP2pManager.Channel, WifiP2pDeviceList> around = new HashMap<>();

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            listener.onSuccess();
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            listener.onPeersAvailable(around.get(channel));
        }
    }

    /**
     * The game's service on a phone of its own: the service singleton is one per process, so while
     * a phone's code runs (its frames, or its service handing on a message), it is this phone's.
     */
    public static class PhoneService extends FenvitecService {
        @Override
        public void onMessageReceived(TCBaseNetworkMessage message) {
            synchronized (PhoneService.class) {
                instance = this;
                super.onMessageReceived(message);
            }
        }
    }

    /** One phone: the launcher, and the game's service once the menu has started it. */
    static class Phone {
        final ActivityController<Fenvitec> launcher;
        final Fenvitec game;
        final WifiP2pDevice device = new WifiP2pDevice();
        ServiceController<PhoneService> service;

        Phone(String name, String address) throws InterruptedException {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.fal),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
            launcher = Robolectric.buildActivity(Fenvitec.class).setup();
            game = launcher.get();
            game.view.getRenderer().onSurfaceCreated(null, null);
            game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
            device.deviceName = name;
            device.deviceAddress = address;
            frames(60);
        }

        WifiDirectManager wifi() {
            return game.engine.getConnectionManager().getWifiDirect();
        }

        /** Runs this phone's frames. */
        void frames(int n) throws InterruptedException {
            synchronized (PhoneService.class) {
                if (service != null) TCBaseBTConnectionService.instance = service.get();
                for (int i = 0; i < n; i++) game.view.getRenderer().onDrawFrame(null);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(5);
        }

        void tap(float x, float y) throws InterruptedException {
            synchronized (PhoneService.class) {
                if (service != null) TCBaseBTConnectionService.instance = service.get();
                game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
            frames(120);
        }

        /** Main menu, multiplayer, the Wi-Fi button, then the lobby's Enable button. */
        void openWifiLobby() throws InterruptedException {
            tap(450, 510);
            tap(520, 510);
            assertEquals(5, game.menu.currentPanel);
            tap(450, 160);
            if (!wifi().isReady()) {
                // The first search asks for the runtime permissions; granted, the next touch searches.
                String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
                assertTrue(Arrays.asList(asked).contains(Manifest.permission.NEARBY_WIFI_DEVICES));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                tap(450, 160);
            }
            assertTrue(wifi().isReady());
        }

        /** This phone's system reports the group formed, with this phone's role and the owner's address. */
        void groupFormed(boolean owner) throws Exception {
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            info.isGroupOwner = owner;
            info.groupOwnerAddress = InetAddress.getLoopbackAddress();
            shadowOf(wifi().getManager()).setConnectionInfo(wifi().getChannel(), info);
            // The system runs the service the menu starts, on a phone of its own: one singleton each.
            TCBaseBTConnectionService.instance = null;
            wifi().receiver.onReceive(game, connectionChanged(true));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(FenvitecService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(PhoneService.class, started).create().startCommand(0, 1);
        }
    }

    static Intent connectionChanged(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info);
    }

    static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    Phone owner, guest;

    @After
    public void tearDown() {
        for (Phone p : new Phone[] {guest, owner}) {
            if (p != null && p.service != null) {
                TCBaseBTConnectionService.instance = p.service.get();
                p.service.destroy();
            }
        }
        Radio.around.clear();
    }

    /** Both phones open the lobby, find each other there, and the guest connects to the owner's slot. */
    void meet() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        owner = new Phone("Table A", "02:00:00:00:00:0a");
        guest = new Phone("Table B", "02:00:00:00:00:0b");
        int port = freePort();
        for (Phone p : new Phone[] {owner, guest}) {
            p.game.engine.getConnectionManager().getSocket().setPort(port);
            p.openWifiLobby();
        }
        WifiP2pDeviceList seenByOwner = new WifiP2pDeviceList(), seenByGuest = new WifiP2pDeviceList();
        seenByOwner.update(guest.device);
        seenByGuest.update(owner.device);
        Radio.around.put(owner.wifi().getChannel(), seenByOwner);
        Radio.around.put(guest.wifi().getChannel(), seenByGuest);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        owner.frames(5);
        guest.frames(5);
        assertEquals("Table B", owner.game.menu.menuButtons.get(0).getText());
        assertEquals("Table A", guest.game.menu.menuButtons.get(0).getText());
        assertEquals("-----", guest.game.menu.menuButtons.get(1).getText());

        guest.tap(450, 500);
        assertEquals("Table A", guest.wifi().getConnectingDeviceName());
        assertEquals(9, guest.game.menu.currentPanel);

        owner.groupFormed(true);
        for (int i = 0; i < 100 && owner.service.get().server == null; i++) Thread.sleep(50);
        assertNotNull("the owner listens", owner.service.get().server);
        guest.groupFormed(false);
        for (int i = 0; i < 100 && (owner.service.get().out == null || guest.service.get().out == null); i++) Thread.sleep(50);
        assertNotNull("the guest reached the owner's address", guest.service.get().out);
    }

    /**
     * Two launchers' lobbies: peers found fill the slots, a touch connects, the group owner serves
     * and the other connects to its address; the menus pass the handshake over the link, both
     * start the match, and a card played on one side is played on the other. The game's service
     * then notifies when the game is not in front.
     */
    @Test
    public void twoLaunchersMeetInTheWifiLobbyPassTheHandshakeAndPlayAMove() throws Exception {
        meet();
        // Each phone's service hands messages to its own application's screen: the owner's is
        // the real one; the guest's phone has its own.
        ((TCBaseApplication) RuntimeEnvironment.getApplication()).setEngine(owner.game.engine);
        TCBaseApplication guestApp = new TCBaseApplication();
        guestApp.setEngine(guest.game.engine);
        guest.service.get().app = guestApp;

        Phone[] phones = {owner, guest};
        // Until both have the opponent's profile and roll, and their menus have scrolled to the
        // panel (no moves still queued).
        for (int i = 0; i < 400 && !(owner.game.menu.avatarLoaded && guest.game.menu.avatarLoaded
                && owner.game.menu.opponentRoll != -1 && guest.game.menu.opponentRoll != -1
                && !owner.game.menu.panelMover.hasQueuedMoves() && !guest.game.menu.panelMover.hasQueuedMoves()); i++) {
            owner.frames(1);
            guest.frames(1);
        }
        MultiplayerListenerTest.assertHandshakePassed(owner.game.menu, guest.game.menu);
        // Ready on both; each side starts its match once the other's READY^ has come (the two
        // share one "game" preferences file here, so one starts before the other readies).
        for (Phone p : phones) {
            p.tap(MultiplayerListenerTest.READY_X, MultiplayerListenerTest.READY_Y);
            for (int frame = 0; frame < 200 && p.game.currentScreen() == p.game.menu; frame++) {
                owner.frames(1);
                guest.frames(1);
            }
        }
        for (Phone p : phones) {
            p.frames(5);
            assertSame(p.game.match, p.game.currentScreen());
        }
        for (int frame = 0; frame < 400 && (owner.game.match.players[MatchScreen.HUMAN].hand.getSize() != 3
                || guest.game.match.players[MatchScreen.HUMAN].hand.getSize() != 3); frame++) {
            owner.frames(1);
            guest.frames(1);
        }
        MatchScreen a = owner.game.match, b = guest.game.match;
        assertEquals(3, a.players[MatchScreen.HUMAN].hand.getSize());
        assertEquals(3, b.players[MatchScreen.HUMAN].hand.getSize());
        assertNotEquals(a.settings.serverMultiplayer, b.settings.serverMultiplayer);
        Phone first = a.turn == MatchScreen.HUMAN ? owner : guest;
        Phone second = first == owner ? guest : owner;
        assertEquals(MatchScreen.DROID, second.game.match.turn);
        for (int frame = 0; frame < 200 && first.game.match.players[MatchScreen.HUMAN].hand.getSize() == 3; frame++) {
            if (first.game.match.isAnimating() || first.game.match.pendingTouch != null) {
                // the cards still move
            } else if (first.game.match.pendingCard != null) {
                // the card takes in more than one way: the first capture is picked
                float[] p = first.game.match.choices.get(0).cards.get(0).getModel().getShader().position;
                first.tap(p[0] * 10, 1600 - p[1] * 10);
            } else {
                first.tap(MatchScreen.slotPositions[0] * 10, 1600 - MatchScreen.HAND_Y * 10);
            }
            first.frames(1);
        }
        for (int frame = 0; frame < 400 && second.game.match.players[MatchScreen.DROID].hand.getSize() == 3; frame++) {
            second.frames(1);
            Thread.sleep(5);
        }
        assertEquals(2, second.game.match.players[MatchScreen.DROID].hand.getSize());
        assertEquals(MatchScreen.HUMAN, second.game.match.turn);

        // The owner's game goes to the background; a message from the guest is announced.
        owner.launcher.pause();
        assertFalse(owner.game.engine.isActive());
        guest.frames(1);
        guest.game.engine.getConnectionManager().getSocket().sendMessage2("EXIT^");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) Thread.sleep(50);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.menu_wp2p_in_msg),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        // The group is lost during the match: the guest is back in the empty lobby, whose search
        // finds the owner again and whose slot connects a new game.
        guest.wifi().receiver.onReceive(guest.game, connectionChanged(false));
        shadowOf(Looper.getMainLooper()).idle();
        guest.frames(120);
        assertSame(guest.game.menu, guest.game.currentScreen());
        assertEquals(5, guest.game.menu.currentPanel);
        assertEquals("-----", guest.game.menu.menuButtons.get(0).getText());
        assertFalse(guest.wifi().isReady());
        guest.tap(450, 160);
        assertTrue(guest.wifi().isReady());
        WifiP2pDeviceList seen = new WifiP2pDeviceList();
        seen.update(owner.device);
        Radio.around.put(guest.wifi().getChannel(), seen);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        guest.frames(5);
        assertEquals("Table A", guest.game.menu.menuButtons.get(0).getText());
        guest.tap(450, 500);
        assertEquals(9, guest.game.menu.currentPanel);
    }

    /** The radio reports the group lost while the menus wait on the pregame panel: the lobby is reset. */
    @Test
    public void aLostGroupTakesTheMenuBackToTheEmptyLobbyAndStopsTheService() throws Exception {
        meet();
        guest.wifi().receiver.onReceive(guest.game, connectionChanged(false));
        shadowOf(Looper.getMainLooper()).idle();
        guest.frames(5);
        MenuScreen menu = guest.game.menu;
        assertEquals(5, menu.currentPanel);
        assertFalse(menu.okSent || menu.serveSent);
        assertEquals("-----", menu.menuButtons.get(0).getText());
        assertFalse(guest.wifi().isReady());
        Intent stopped = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FenvitecService.class.getName(), stopped.getComponent().getClassName());
    }
}
