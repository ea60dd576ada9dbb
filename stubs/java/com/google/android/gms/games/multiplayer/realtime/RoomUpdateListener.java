package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the Play Games service, which the registry does not serve: what hears how the
 * client's own room request goes.
 */
public interface RoomUpdateListener {

    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
