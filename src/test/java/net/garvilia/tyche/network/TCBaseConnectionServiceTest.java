package net.garvilia.tyche.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.connection.SocketModule;
import app.core.Engine;
import app.menu.GameScreen;
import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.network.FenvitecService;
import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class TCBaseConnectionServiceTest {
    public static class RecordingService extends TCBaseConnectionService {
        final BlockingQueue<TCBaseNetworkMessage> received = new LinkedBlockingQueue<>();
        @Override public void onMessageReceived(TCBaseNetworkMessage message) { received.add(message); }
    }

    static class RecordingScreen extends GameScreen {
        final BlockingQueue<TCBaseNetworkMessage> received = new LinkedBlockingQueue<>();
        @Override public void onNetworkMessage(TCBaseNetworkMessage message) { received.add(message); }
    }

    ServiceController<RecordingService> owner;
    ServiceController<FenvitecService> peer;

    @After
    public void tearDown() {
        if (peer != null) peer.destroy();
        if (owner != null) owner.destroy();
    }

    @Test
    public void theOwnersServerAndThePeersClientExchangeJsonMessagesOnLoopback() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }

        // The group owner's side as the game drives it: SocketModule posts 1001 with its port and
        // pushes its messages out through the service's handler.
        Context context = RuntimeEnvironment.getApplication();
        Engine engine = new Engine(context);
        engine.createModules(context);
        engine.getScene().initSocket();
        SocketModule socket = engine.getScene().getSocket();
        socket.setPort(port);
        socket.setSenderName("owner");
        owner = Robolectric.buildService(RecordingService.class).create();
        assertNotNull(TCBaseConnectionService.getInstance().getHandler());
        socket.startServer();
        for (int i = 0; i < 100 && owner.get().server == null; i++) Thread.sleep(50);
        assertNotNull("the owner listens", owner.get().server);

        // The other peer, the game's service, connects to the owner's address, here this machine.
        // Its messages go to the screen shown; the engine is not started, so the game is not in front.
        ((TCBaseApplication) context).setEngine(engine);
        RecordingScreen screen = new RecordingScreen();
        engine.getRenderer().putScreen("menu", screen);
        engine.getRenderer().selectScreen("menu");
        peer = Robolectric.buildService(FenvitecService.class).create();
        peer.get().port = port;
        peer.get().connectTo("127.0.0.1");
        for (int i = 0; i < 100 && (owner.get().out == null || peer.get().out == null); i++) Thread.sleep(50);

        socket.sendMessage2("OK^");
        TCBaseNetworkMessage atPeer = screen.received.poll(5, TimeUnit.SECONDS);
        assertEquals("OK^", atPeer.msg);
        assertEquals("owner", atPeer.sender);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) Thread.sleep(50);
        assertEquals(context.getString(R.string.menu_wp2p_in_msg),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        assertTrue(peer.get().pushOut(TCBaseNetworkMessage.toJson(
                new TCBaseNetworkMessage("peer", "CARD^5cMOVE^NULL", "9:15 PM")).toString()));
        TCBaseNetworkMessage atOwner = owner.get().received.poll(5, TimeUnit.SECONDS);
        assertEquals("CARD^5cMOVE^NULL", atOwner.msg);
        assertEquals("9:15 PM", atOwner.time);

        // A closed link leaves nothing to write to.
        peer.destroy();
        peer = null;
        for (int i = 0; i < 100 && owner.get().out != null; i++) Thread.sleep(50);
        assertFalse(owner.get().pushOut("{}"));
    }
}
