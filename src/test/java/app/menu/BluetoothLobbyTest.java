package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import app.connection.BluetoothModule;
import app.render.RecordingGLES20;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.FenvitecApp;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.network.FenvitecBTService;
import net.garvilia.tyche.ui.elements.TCUIBaseText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = FenvitecApp.class, shadows = RecordingGLES20.class)
public class BluetoothLobbyTest {
    /** On the 900x1600 surface: the lobby's Enable button, its first device row, the pregame Ready button. */
    static final int ENABLE_X = 450, ENABLE_Y = 150, ROW_X = 450, ROW_Y = 480, READY_X = 650, READY_Y = 1340;
    static final String SERVER_ADDRESS = "00:11:22:33:44:55", CLIENT_ADDRESS = "00:11:22:33:44:66";

    BluetoothAdapter adapter;
    ServiceController<FenvitecBTService> service = null;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://net.garvilia.game.fenvitec/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @After
    public void tearDown() {
        // The service's instance is static: leave none for the next tests.
        if (service != null) service.destroy();
    }

    /**
     * Frames drawn on each launcher in turn, the clock moving a frame's time (the menus' slides and
     * the handshake's resends go by it); the links' lines reach the menus through the main looper.
     */
    static void frames(int n, Fenvitec... games) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            for (Fenvitec game : games) game.view.getRenderer().onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Thread.sleep(2);
        }
    }

    static void tap(Fenvitec game, int x, int y) throws InterruptedException {
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(5, game);
    }

    /** The game started by its launcher intent, its menu through the multiplayer panel on the Bluetooth lobby. */
    static ActivityController<Fenvitec> lobby() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Fenvitec> controller = Robolectric.buildActivity(Fenvitec.class, launch).setup();
        Fenvitec game = controller.get();
        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        frames(120, game);
        tap(game, 450, 510);
        frames(120, game);
        tap(game, 520, 360);
        frames(120, game);
        assertEquals(6, game.menu.currentPanel);
        return controller;
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** What the system does once the player lets the device be visible: Bluetooth on, discoverable. */
    void switchedOnAndDiscoverable(Context context) {
        shadowOf(adapter).setEnabled(true);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
    }

    void found(Context context, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void enablingAsksForThePermissionsThenDiscoveryFillsTheSlotsWithTheFoundDevicesNames() throws Exception {
        Fenvitec game = lobby().get();
        tap(game, ENABLE_X, ENABLE_Y);
        assertEquals(BluetoothModule.PERMISSIONS_REQUEST, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(game).getNextStartedActivity().getAction());

        grantPermissions();
        tap(game, ENABLE_X, ENABLE_Y);
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        switchedOnAndDiscoverable(game);
        frames(5, game);
        assertTrue(adapter.isDiscovering());
        assertEquals(FenvitecBTService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());

        found(game, SERVER_ADDRESS, "Table phone");
        found(game, CLIENT_ADDRESS, "Anna");
        frames(5, game);
        assertEquals(2, game.menu.discoveredCount);
        assertEquals("Table phone", game.menu.cardLabels.get(0).getText());
        assertEquals("Anna", game.menu.cardLabels.get(1).getText());
        assertEquals("-----", game.menu.cardLabels.get(2).getText());
        assertEquals(game.getString(R.string.network_btvisi), game.menu.titleText.getText());
    }

    /** Copies what one socket writes into what the other reads, as the radio link would. */
    static void join(final InputStream from, final OutputStream to) {
        Thread pump = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                try {
                    for (int n; (n = from.read(buffer)) > 0; ) {
                        to.write(buffer, 0, n);
                        to.flush();
                    }
                } catch (IOException x) {
                    // The link was dropped.
                }
            }
        };
        pump.setDaemon(true);
        pump.start();
    }

    /**
     * Two launchers' lobbies (the server's started last, so the application's engine is its own, as
     * on its device) are switched on; the server's game service listens, the client finds it and
     * its row connects. Returns the two ends of the link, server's first.
     */
    BluetoothSocket[] connect(Fenvitec server, Fenvitec client) throws Exception {
        grantPermissions();
        if (adapter.isEnabled()) {
            // Still visible from an earlier game, so no visibility change comes: Enable on both.
            tap(client, ENABLE_X, ENABLE_Y);
            tap(server, ENABLE_X, ENABLE_Y);
        } else {
            tap(server, ENABLE_X, ENABLE_Y);
            switchedOnAndDiscoverable(server);
        }
        frames(5, server, client);
        // Robolectric records the service the menu starts; the test runs it.
        Intent started = shadowOf(server).getNextStartedService();
        assertNotNull(started);
        service = Robolectric.buildService(FenvitecBTService.class, started).create().startCommand(0, 1);
        BluetoothModule serverLink = server.engine.getConnectionManager().getBluetooth();
        assertNotNull(serverLink.channel);

        found(client, SERVER_ADDRESS, "Table phone");
        frames(5, client);
        tap(client, ROW_X, ROW_Y);
        BluetoothModule clientLink = client.engine.getConnectionManager().getBluetooth();
        for (int i = 0; i < 100 && clientLink.getWorker() == null; i++) Thread.sleep(20);
        BluetoothSocket clientEnd = clientLink.getWorker().socket;
        BluetoothSocket serverEnd = shadowOf(serverLink.channel).deviceConnected(adapter.getRemoteDevice(CLIENT_ADDRESS));
        join(shadowOf(serverEnd).getOutputStreamSink(), shadowOf(clientEnd).getInputStreamFeeder());
        join(shadowOf(clientEnd).getOutputStreamSink(), shadowOf(serverEnd).getInputStreamFeeder());
        for (int i = 0; i < 100 && (server.menu.currentPanel != 9 || client.menu.currentPanel != 9); i++) frames(1, server, client);
        assertEquals(9, server.menu.currentPanel);
        assertEquals(9, client.menu.currentPanel);
        // The pregame panel slides into place.
        for (int i = 0; i < 400 && (server.menu.panelMover.hasQueuedMoves() || client.menu.panelMover.hasQueuedMoves()); i++) {
            frames(1, server, client);
        }
        return new BluetoothSocket[] { serverEnd, clientEnd };
    }

    /**
     * The lobbies of two launchers connect; their menus pass the pregame handshake over the link
     * (OK^, profile, SERV^n, READY^ by the Ready button), both start the match, one dealing, and a
     * card played on each side is played on the other. The link drops during the match; with the
     * phones still visible, Enable on both listens and searches again, and the new game deals the
     * same cards on both sides.
     */
    @Test
    public void twoLobbiesConnectPassTheHandshakeAndPlayAMoveEachWay() throws Exception {
        Fenvitec client = lobby().get();
        Fenvitec server = lobby().get();
        BluetoothSocket[] ends = connect(server, client);
        Fenvitec[] apps = { server, client };
        for (int i = 0; i < 400 && !(server.menu.avatarLoaded && client.menu.avatarLoaded); i++) frames(1, server, client);
        MultiplayerListenerTest.assertHandshakePassed(server.menu, client.menu);
        readyBoth(server, client);
        assertNotEquals(server.match.settings.serverMultiplayer, client.match.settings.serverMultiplayer);
        Fenvitec first = server.match.turn == MatchScreen.HUMAN ? server : client;
        Fenvitec second = first == server ? client : server;
        play(first, second);
        play(second, first);

        // The link drops during the match: both are back at the lobby's start, and connect again.
        for (BluetoothSocket end : ends) shadowOf(end).getInputStreamFeeder().close();
        for (int i = 0; i < 100 && (server.currentScreen() != server.menu || client.currentScreen() != client.menu); i++) {
            frames(1, server, client);
        }
        frames(120, server, client);
        for (Fenvitec app : apps) {
            assertSame(app.menu, app.currentScreen());
            assertEquals(6, app.menu.currentPanel);
            assertEquals(Collections.nCopies(8, "-----"), app.menu.btDeviceNames);
        }
        service.destroy();
        shadowOf(server).clearStartedServices();
        // Robolectric's device hands out one client socket per process: a fresh one, as each real connect makes.
        org.robolectric.shadows.ShadowBluetoothDevice.reset();
        connect(server, client);
        for (int i = 0; i < 400 && !(server.menu.avatarLoaded && client.menu.avatarLoaded); i++) frames(1, server, client);
        MultiplayerListenerTest.assertHandshakePassed(server.menu, client.menu);
        readyBoth(server, client);
        for (int i = 0; i < 3; i++) {
            assertEquals(server.match.players[MatchScreen.HUMAN].hand.getCard(i).getLabel(),
                    client.match.players[MatchScreen.DROID].hand.getCard(i).getLabel());
        }
    }

    /**
     * Ready on both; each side starts its match once the other's READY^ has come (the two share
     * one "game" preferences file here, so one starts before the other readies).
     */
    static void readyBoth(Fenvitec server, Fenvitec client) throws InterruptedException {
        for (Fenvitec app : new Fenvitec[] { server, client }) {
            tap(app, READY_X, READY_Y);
            for (int i = 0; i < 100 && app.currentScreen() == app.menu; i++) frames(1, server, client);
        }
        for (Fenvitec app : new Fenvitec[] { server, client }) {
            for (int i = 0; i < 100 && (app.match.players == null || app.match.players[MatchScreen.HUMAN].hand.getSize() != 3); i++) {
                frames(1, server, client);
            }
            assertSame(app.match, app.currentScreen());
            assertEquals(3, app.match.players[MatchScreen.HUMAN].hand.getSize());
        }
    }

    /**
     * The player whose turn it is plays the first card of the hand (touching the first capture
     * when the card can take in several ways); the other side sees it played.
     */
    static void play(Fenvitec player, Fenvitec opponent) throws InterruptedException {
        assertEquals(MatchScreen.HUMAN, player.match.turn);
        assertEquals(MatchScreen.DROID, opponent.match.turn);
        int hand = player.match.players[MatchScreen.HUMAN].hand.getSize();
        for (int i = 0; i < 200 && player.match.players[MatchScreen.HUMAN].hand.getSize() == hand; i++) {
            if (!player.match.isAnimating() && player.match.pendingTouch == null) {
                float x = MatchScreen.slotPositions[0], y = MatchScreen.HAND_Y;
                if (player.match.pendingCard != null) {
                    float[] at = player.match.choices.get(0).cards.get(0).getModel().getShader().position;
                    x = at[0];
                    y = at[1];
                }
                tap(player, (int) (x * 10), (int) (1600 - y * 10));
            }
            frames(1, player);
        }
        for (int i = 0; i < 400 && opponent.match.players[MatchScreen.DROID].hand.getSize() == hand; i++) {
            frames(1, player, opponent);
        }
        assertEquals(hand - 1, opponent.match.players[MatchScreen.DROID].hand.getSize());
        assertEquals(MatchScreen.HUMAN, opponent.match.turn);
    }

    /**
     * With the server's game in the background, the client's READY^ is notified; then the link
     * drops and both lobbies are back at their start: no link, empty slots, first texts (the
     * server's wait in their fields for its next frame in front).
     */
    @Test
    public void aLineInTheBackgroundIsNotifiedAndADroppedLinkReturnsBothLobbiesToTheirStart() throws Exception {
        Fenvitec client = lobby().get();
        ActivityController<Fenvitec> serverController = lobby();
        Fenvitec server = serverController.get();
        BluetoothSocket[] ends = connect(server, client);
        for (int i = 0; i < 400 && !(server.menu.avatarLoaded && client.menu.avatarLoaded); i++) frames(1, server, client);

        serverController.pause();
        NotificationManager notifications = (NotificationManager) server.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        tap(client, READY_X, READY_Y);
        for (int i = 0; i < 100 && !server.menu.bothReady; i++) frames(1, client);
        assertEquals(server.getString(R.string.menu_wp2p_in_msg),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        for (BluetoothSocket end : ends) shadowOf(end).getInputStreamFeeder().close();
        for (int i = 0; i < 100 && (server.menu.currentPanel != 6 || client.menu.currentPanel != 6); i++) frames(1, client);
        frames(5, client);
        for (Fenvitec app : new Fenvitec[] { server, client }) {
            assertEquals(6, app.menu.currentPanel);
            assertEquals(0, app.menu.discoveredCount);
            assertEquals(Collections.nCopies(8, "-----"), app.menu.btDeviceNames);
            assertNull(app.engine.getConnectionManager().getBluetooth().getWorker());
            assertFalse(app.engine.getConnectionManager().getBluetooth().send("LEAVE^"));
            assertFalse(app.menu.btConnected || app.menu.okSent || app.menu.ready);
        }
        assertEquals(server.getString(R.string.network_btbegin), server.menu.bluetoothState);
        assertEquals(server.getString(R.string.network_enable), server.menu.bluetoothButtonText);
        assertEquals("-----", client.menu.cardLabels.get(0).getText());
        assertEquals(client.getString(R.string.network_btbegin), client.menu.titleText.getText());
        assertEquals(client.getString(R.string.network_enable), ((TCUIBaseText) client.menu.discardSlots.get(1)).getText());
    }
}
