package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the player calls
 * (Games.Players): the one local player signed in on the client.
 */
public interface Players {

    String getCurrentPlayerId(GoogleApiClient apiClient);

    Player getCurrentPlayer(GoogleApiClient apiClient);
}
