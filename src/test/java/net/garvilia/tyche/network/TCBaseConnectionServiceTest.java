/*
 * Robolectric test of how TCBaseConnectionService ends a TCP link when the other side goes. One
 * instance serves on a free local port and a second connects to it. Background work fills in each
 * side's out stream, so the test polls for it. After the peer is destroyed, and again after a raw
 * socket resets its connection, the owner must clear its socket and out and refuse pushOut.
 */
package net.garvilia.tyche.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.net.Socket;

import net.garvilia.tyche.core.TCBaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The TCP link's end when the other side goes (the whole match over it: app.menu.WifiLobbyTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class TCBaseConnectionServiceTest {
    /**
     * tearDown destroys whichever of the two controllers still exists, the peer first.
     */
    ServiceController<TCBaseConnectionService> owner, peer;

    @After
    public void tearDown() {
        if (peer != null) peer.destroy();
        if (owner != null) owner.destroy();
    }

    @Test
    public void aLinkThePeerClosesOrResetsLeavesTheOwnerNothingToWriteTo() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the probe is closed right away so the service
        // can bind that port.
        try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
        owner = Robolectric.buildService(TCBaseConnectionService.class).create();
        owner.get().port = port;
        owner.get().startServer();
        peer = Robolectric.buildService(TCBaseConnectionService.class).create();
        peer.get().port = port;
        peer.get().connectTo("127.0.0.1");
        // Polls up to 100 times at 50 ms (about 5 seconds) and stops early once both streams are
        // set.
        for (int i = 0; i < 100 && (owner.get().out == null || peer.get().out == null); i++) Thread.sleep(50);
        assertNotNull(owner.get().out);

        peer.destroy();
        // Cleared so tearDown does not destroy the peer a second time.
        peer = null;
        for (int i = 0; i < 100 && owner.get().out != null; i++) Thread.sleep(50);
        assertNull(owner.get().socket);
        // pushOut returns false once there is no link to write to.
        assertFalse(owner.get().pushOut("{}"));

        // a peer whose link is reset, not closed, ends it the same way
        owner.get().startServer();
        try (Socket reset = new Socket("127.0.0.1", port)) {
            for (int i = 0; i < 100 && owner.get().out == null; i++) Thread.sleep(50);
            assertNotNull(owner.get().out);
            // SO_LINGER on with a timeout of 0 makes close() send a reset instead of a normal
            // close, which is the case under test.
            reset.setSoLinger(true, 0);
        }
        for (int i = 0; i < 100 && owner.get().out != null; i++) Thread.sleep(50);
        assertNull(owner.get().socket);
        assertFalse(owner.get().pushOut("{}"));
    }
}
