package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/**
 * Stand-in for the Play Games service, which the registry does not serve: what hears of the
 * other participants of the room.
 */
public interface RoomStatusUpdateListener {

    void onRoomConnecting(Room room);

    void onRoomAutoMatching(Room room);

    void onPeerInvitedToRoom(Room room, List<String> participantIds);

    void onPeerDeclined(Room room, List<String> participantIds);

    void onPeerLeft(Room room, List<String> participantIds);

    void onPeersConnected(Room room, List<String> participantIds);

    void onPeersDisconnected(Room room, List<String> participantIds);

    void onP2PConnected(String participantId);

    void onP2PDisconnected(String participantId);

    void onDisconnectedFromRoom(Room room);
}
