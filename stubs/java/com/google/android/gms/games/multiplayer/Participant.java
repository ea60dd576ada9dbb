package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the Play Games service, which the registry does not serve: one player in a
 * real-time room.
 */
public interface Participant {

    String getParticipantId();

    boolean isConnectedToRoom();
}
