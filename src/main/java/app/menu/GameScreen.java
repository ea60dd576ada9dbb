package app.menu;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;

import app.connection.MenuCallback;
import app.core.Engine;
import app.engine.net.DeviceInfo;
import app.gameservices.SignInFailure;
import app.render2.BufferRenderer;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.res.shader.ShaderManager;
import app.sprite.TextureManager;
import app.ui.GameClient;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.tyche.network.TCBaseNetworkMessage;
import play.services.games.base.helper.GamesHost;

/**
 * Base screen with empty hooks for subclasses. Multiplayer and invitation state is static, so it
 * is shared by every screen.
 */
public class GameScreen extends Screen {

    /** Variables used for multiplayer  */
    public static boolean roomJoined = false;

    public static boolean multiplayerActive = false;

    public static Room multiplayerRoom = null;

    /** Number of pending invitations */
    public static int pendingInvitations = 0;

    /** Flag that indicates if the number of invitations changed */
    public static boolean invitationsChanged = false;

    public static boolean paused = false;

    /** Back/menu key handled flag, input refused while signing in, and a screen switch running */
    public static boolean handled = false;
    public static boolean inputBlocked = false;
    public static boolean transitioning = false;

    /** The engine the screen runs on */
    public Engine game = Game.getEngine();

    public String titleSeparator = "%";
    public String valueSeparator = "=";

    public String pendingText = "";
    public String pendingText2 = "";
    public String statusText = "";
    public String hintText = "";

    public InterstitialAd interstitialAd = null;

    public AdRequest adRequest = null;

    public boolean adReady = false;
    public boolean adDismissed = false;
    public boolean adShown = false;


    // Helper giving access to the games services client
    public GamesHost client = null;


    public GameClient listener = null;

    public void onEnter2() { }
    public void onTick() { }
    public void onStep() { }
    public void onHide() { }
    public void onPause2() { }
    public void onResume2() { }
    public void onBackPressed() { }
    public void onMenuPressed() { }
    public void onDiscoverStart() { }
    public void connectToPeer() { }
    public void onWifiDisabled() { }
    public void onDisconnected() { }
    public void onWifiEnabled() { }
    public void onWifiNoDevice() { }
    public void updateNetworkName() { }
    public void onDevicesFound() { }
    public void onShow() { }
    public void showInviteDialog() { }
    public void onHide2() { }
    public void onSignInSucceeded() { }


    public void onBluetoothConnected() { }
    public void onBluetoothConnecting() { }
    public void onBluetoothNotDiscoverable() { }
    public void onBluetoothDiscoverable() { }
    public void onBluetoothDisabled() { }
    public void onBluetoothEnabled() { }
    public void onRoomConnected() { }
    public void onWifiConnected() { }
    public void onUserAdded() { }

    /** Callbacks of the online server client */
    public void onChatMessage(String msg) { }
    public void onUserLeft() { }
    public void onConnectedToServer() { }
    public void onConnectionError() { }
    public void onDisconnectedFromServer() { }


    public void onNetworkMessage(TCBaseNetworkMessage msg) {

    }

    public void onPeerMessageReceived(String msg) { }
    public void onRoomMessageReceived(String msg) { }
    public void onMessageReceived(String msg) { }
    public void onStatusChanged(String msg) { }

    public void onSignInFailed(SignInFailure failure) { }

    public void onBluetoothStarted(int i) { }

    public void setClient(DeviceInfo device) { }

    public void addPlayerSlotChecked(DeviceInfo device) { }

    /**
     * Builds the screen's content; load runs it once.
     */
    public boolean buildContent() {
        return true;
    }



    /**
     * Decrement the number of pending invitations
     */
    public static void decrementPendingInvitations() {
        pendingInvitations--;
        if (pendingInvitations < 0) {
            pendingInvitations = 0;
        }
        // Set even when the count was already zero, so observers still refresh.
        invitationsChanged = true;
    }


    /**
     * Set pending invitations
     * @param i number of invitations
     */
    public static void setPendingInvitations( int i ) {
        // Accepts any value, including negatives; no clamping here.
        pendingInvitations = i;
        invitationsChanged = true;
    }

    /**
     * Show the interstitial if an ad is set and loaded.
     */
    public void showInterstitial() {
        if (interstitialAd == null) return;

        if (adReady) {
            adShown = true;
            ((Fenvitec) game.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            });
        }
    }

    /**
     * Default constructor
     */
    public GameScreen() {
        super();
    }

    /**
     * Set the client listener of the screen
     * @param l Listener
     */
    public void setState( GameClient l ) {
        listener = l;
    }

    @Override
    public void deactivate() {
        // The engine is stopped only while suspended; otherwise only the active flag is cleared.
        if (isSuspended()) {
            // Obtain references to texture, shader and screen managers and the renderer
            TextureManager txtManager = game.getTextureManager();
            ShaderManager shmManager = game.getShaderManager();
            ScreenManager scrManager = game.getScreenManager();
            BufferRenderer currentRenderer = game.getBufferRenderer();

            // Rebuild the shaders, textures and buffers first
            shmManager.linkPrograms();
            txtManager.reloadAll();
            currentRenderer.prepareAll();

            // Deactivate engine
            game.stop();

            // Then deactivate all screens
            scrManager.deactivateAll();
        }
        // Cleared in both branches.
        active = false;
    }


    public void onIndexChanged(int selectedIndex) {

    }


    /**
     * Called when an invitation is removed
     * @param invitid Invitation id
     */
    public void onInvitationRemoved(String invitid) {
        // Same clamp as decrementPendingInvitations, but on an instance method.
        pendingInvitations--;
        if (pendingInvitations < 0) {
            pendingInvitations = 0;
        }
        invitationsChanged = true;

    }


    /**
     * Send a message to every other participant of the room.
     * @param message Message to send
     */
    public void broadcastMessage( String message ) {
        if ( multiplayerRoom != null ) {
            // The local participant id is looked up so the sender skips itself. This requires
            // client to be set whenever a room exists.
            String mpp = multiplayerRoom.getParticipantId( Games.Players.getCurrentPlayerId(client.getApiClient() ) );
            // Encoded with the platform default charset, so receivers must decode the same way.
            byte[] msg = message.getBytes();

            for (Participant p : multiplayerRoom.getParticipants()) {
                if (p.getParticipantId().equals(mpp)) {
                    continue;
                }

                // Reliable messages go one per participant, with no completion callback.
                Games.RealTimeMultiplayer.sendReliableMessage(client.getApiClient(), null, msg,
                        multiplayerRoom.getRoomId(), p.getParticipantId());
            }
        }
    }

    /**
     * Pass a message to the client listener
     * @param message Message
     */
    public void forwardMessage( String message ) {
        if ( listener != null )
            listener.sendMessage( message );
    }

    public void onMenuCallbackAdded(MenuCallback cl) {

    }

    public void onMenuCallbackRemoved(MenuCallback cl) {

    }


    public void onInvitationChanged(Invitation invitation) {

    }


    @Override
    public boolean update() {
        return true;
    }


    @Override
    public boolean onSurfaceChanged(int x, int y) {
        return true;
    }


    public void loadInterstitial() {
        // Flags are reset before the load is posted, so a stale ready state cannot trigger
        // showInterstitial.
        if (interstitialAd == null) return;

        adReady = false;
        adDismissed = false;
        adShown = false;

        ((Fenvitec) game.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adReady stays false until markAdReady is called from the ad callback.
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Tells if the screen is connected.
     * @return {boolean} True if connected
     */
    public boolean isConnected() {
        // Only checks that a client was set, not the actual connection state.
        return client != null;
    }

    /**
     * Called when an ad is dismissed
     */
    public void onAdDismissed() {
        adReady = false;
        adDismissed = true;
        adShown = false;
    }

    /**
     * The ad is now ready
     */
    public void markAdReady() {
        adReady = true;
    }

    /**
     * Called when we receive an invitation to
     * play a game.
     */
    public void onInvitationReceived(Invitation invitation) {
        // Counts up without limit, then notifies subclasses through onInvitationChanged.
        pendingInvitations++;
        invitationsChanged = true;

        onInvitationChanged( invitation );
    }

    /**
     * Set the google client for online purpuoses
     * @param client Client
     */
    public void setClient(GamesHost client) {
        this.client = client;
    }

    /**
     * Sets the interstitial ad and its request.
     * @param ad Ad reference
     * @param adr Ad Request reference
     */
    public void setAd(InterstitialAd ad, AdRequest adr) {
        interstitialAd = ad;
        adRequest = adr;
        adDismissed = false;
        adReady = false;
        adShown = false;
    }
}
