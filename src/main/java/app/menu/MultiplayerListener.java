/*
 * Receives the Play Games real-time multiplayer room callbacks and passes them on to the game. A
 * created or joined room with an OK status is stored in GameScreen.multiplayerRoom, and the
 * waiting-room activity is started. Each of the three status callbacks, on a failed status, clears
 * GameScreen.multiplayerActive and shows an error toast. When a peer leaves, declines or
 * disconnects, this leaves the room; on leaving and disconnecting it also tells the current screen
 * through onUserLeft. Incoming messages are decoded to strings and handed to the current screen,
 * which is cast to GameScreen.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.List;

import app.core.Engine;
import play.services.games.base.helper.GamesHost;
import app.screen.Screen;
import net.garvilia.game.fenvitec.Fenvitec;

public class MultiplayerListener implements RoomUpdateListener,
        RoomStatusUpdateListener, RealTimeMessageReceivedListener {

    public Engine gameHost = null;
    public GamesHost gamesClient;
    public boolean roomClosed = false;

    /**
     * The threshold used by hasTwoPlayers.
     */
    public static final int MIN_PLAYERS = 2;

    public MultiplayerListener(Engine gameHost,
                               GamesHost client) {
        this.gameHost = gameHost;
        this.gamesClient = client;
    }

    // Returns whether there are enough players to start the game.
    public boolean hasTwoPlayers(Room room) {
        // Only participants still connected are counted; invited or departed ones are not. For
        // example, three participants with one connected gives false.
        int connectedPlayers = 0;

        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom())
                ++connectedPlayers;
        }

        return (connectedPlayers >= MIN_PLAYERS);
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        // This object is passed as the update listener, so the onLeftRoom callback for this leave
        // comes back here.
        Games.RealTimeMultiplayer.leave(gamesClient.getApiClient(), this, room.getRoomId());
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            GameScreen.multiplayerActive = false;
            showToast(gameHost.getContext().getString(net.garvilia.game.fenvitec.R.string.gpg_error));
            return;
        }

        // Remember the room and show the waiting room UI.
        GameScreen.multiplayerRoom = room;


        // The waiting room's result comes back to the host activity's onActivityResult with
        // request code 16008, the same code onRoomCreated uses.
        Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(gamesClient.getApiClient(), room,
                Integer.MAX_VALUE);
        ((Fenvitec) gameHost.getContext()).startActivityForResult(intent, 16008);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
    }


    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        Games.RealTimeMultiplayer.leave(gamesClient.getApiClient(), this, room.getRoomId());
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        // room may be null here. The screen is told the user left whether or not a room was left.
        if (room != null) {
            Games.RealTimeMultiplayer.leave(gamesClient.getApiClient(), this, room.getRoomId());
        }
        Screen activeScreen = gameHost.getScreenManager().getCurrentScreen();
        if (activeScreen != null) {
            ((GameScreen) activeScreen).onUserLeft();
        }
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
        // some peers have joined
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        // some peers have disconnected
        if (room != null) {
            Games.RealTimeMultiplayer.leave(gamesClient.getApiClient(), this, room.getRoomId());
        }

        Screen activeScreen = gameHost.getScreenManager().getCurrentScreen();
        if (activeScreen != null) {
            ((GameScreen) activeScreen).onUserLeft();
        }
    }

    @Override
    public void onP2PConnected(String participantId) {
    }

    @Override
    public void onP2PDisconnected(String participantId) {
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        Screen activeScreen = gameHost.getScreenManager().getCurrentScreen();
        // The bytes are decoded with the platform default charset, so senders must encode with a
        // matching one. The message is decoded even when there is no screen to take it.
        String message = new String(rtm.getMessageData());
        if (activeScreen != null) {
            ((GameScreen) activeScreen).onMessageReceived(message);
        }
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        // A successful connection needs no action in this method.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            GameScreen.multiplayerActive = false;
            showToast(gameHost.getContext().getString(net.garvilia.game.fenvitec.R.string.gpg_error));
            return;
        }

    }

    @Override
    public void onRoomAutoMatching(Room room) {
        // (do nothing).
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // Same failure handling as onJoinedRoom and onRoomConnected.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            GameScreen.multiplayerActive = false;
            showToast(gameHost.getContext().getString(net.garvilia.game.fenvitec.R.string.gpg_error));
            return;
        }

        // Remember the room and show the waiting room UI.
        GameScreen.multiplayerRoom = room;


        Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(gamesClient.getApiClient(), room,
                Integer.MAX_VALUE);
        ((Fenvitec) gameHost.getContext()).startActivityForResult(intent, 16008);
    }

    @Override
    public void onRoomConnecting(Room room) {
    }


    public RoomConfig.Builder createRoomConfigBuilder() {
        // RoomConfig.builder(this) registers this object as the room update listener. The two
        // setters below add it as the message and status listener, so one instance gets all three
        // kinds of callback.
        RoomConfig.Builder builder = RoomConfig.builder(this);
        builder.setMessageReceivedListener(this);
        builder.setRoomStatusUpdateListener(this);
        return builder;
    }

    public void showToast(final String text) {
        // A worker thread only posts the toast to the UI thread through runOnUiThread, where the
        // Toast is built. Any exception, such as a context that is not an Activity, is swallowed
        // and no toast shows.
        new Thread() {
            public void run() {
                try {
                    ((Activity) gameHost.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(gameHost.getContext(), text,
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (Exception ex) {
                }
            }
        }.start();
    }
}
