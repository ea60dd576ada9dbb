package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the leaderboard
 * calls (Games.Leaderboards), answered by the in-process games server.
 */
public interface Leaderboards {

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

    /** The leaderboards screen; it is not rebuilt: the stand-in screen closes at once. */
    Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);
}
