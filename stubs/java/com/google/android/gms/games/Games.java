package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.internal.DonePendingResult;
import com.google.android.gms.games.internal.GamesClient;
import com.google.android.gms.games.internal.GamesServer;
import com.google.android.gms.games.internal.RoomServer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the entry point.
 * Games.API goes to the real GoogleApiClient.Builder (play-services-base), which then builds the
 * stand-in client of the in-process games server; the static faces answer from that server.
 */
public final class Games {

    public static final Api<Api.ApiOptions.NoOptions> API = GamesClient.API;

    /** The key under which the opponent picker returns the ids of the players picked. */
    public static final String EXTRA_PLAYER_IDS = "players";

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Players Players = GamesServer.INSTANCE;
    public static final Achievements Achievements = GamesServer.INSTANCE;
    public static final Leaderboards Leaderboards = GamesServer.INSTANCE;
    public static final Invitations Invitations = GamesServer.INSTANCE;
    public static final Snapshots Snapshots = GamesServer.INSTANCE;
    public static final RealTimeMultiplayer RealTimeMultiplayer = RoomServer.INSTANCE;

    private Games() {
    }

    /** Signs the player of this client out; the next connect needs the sign-in screen again. */
    public static PendingResult<Status> signOut(GoogleApiClient apiClient) {
        GamesClient client = GamesServer.client(apiClient);
        GamesServer.signOut(client.number);
        return new DonePendingResult<Status>(client, new Status(GamesStatusCodes.STATUS_OK));
    }
}
