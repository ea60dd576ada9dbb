package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the real-time
 * multiplayer calls (Games.RealTimeMultiplayer), answered by the in-process room server, so that
 * clients of one process meet in its rooms.
 */
public interface RealTimeMultiplayer {

    /** Returned by sendReliableMessage when the message cannot be sent. */
    int REAL_TIME_MESSAGE_FAILED = -1;

    void create(GoogleApiClient apiClient, RoomConfig config);

    /** Joins the room of the invitation the config accepts. */
    void join(GoogleApiClient apiClient, RoomConfig config);

    void leave(GoogleApiClient apiClient, RoomUpdateListener listener, String roomId);

    int sendReliableMessage(GoogleApiClient apiClient, ReliableMessageSentCallback callback, byte[] messageData,
            String roomId, String recipientParticipantId);

    /** The screen to pick opponents: the stand-in picks the players signed in last in this process. */
    Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers);

    /** The waiting room: the stand-in screen closes with RESULT_OK once the room is connected. */
    Intent getWaitingRoomIntent(GoogleApiClient apiClient, Room room, int minParticipantsToStart);

    interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }
}
