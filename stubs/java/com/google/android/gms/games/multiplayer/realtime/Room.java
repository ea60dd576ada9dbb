package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Stand-in for the Play Games service, which the registry does not serve: a real-time room of
 * the in-process room server, as its members see it (kept up to date while they are in it).
 */
public interface Room {

    String getRoomId();

    /** Everyone who joined, those who left included (they are no longer connected). */
    ArrayList<Participant> getParticipants();

    /** The participant id of the given player in this room, or null. */
    String getParticipantId(String playerId);
}
