package com.google.android.gms.games.internal;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the games server of
 * this process. It keeps, in memory for the running process, the player signed in on each client,
 * and per player the achievements, the best leaderboard scores and the saved games (snapshots).
 * Games.Players, Games.Achievements, Games.Leaderboards, Games.Invitations and Games.Snapshots
 * are its faces.
 */
public final class GamesServer implements Players, Achievements, Leaderboards, Invitations, Snapshots {

    public static final GamesServer INSTANCE = new GamesServer();

    private static final Map<Integer, Player> players = new HashMap<Integer, Player>();
    private static final Map<String, Map<String, Achievement>> achievements = new HashMap<String, Map<String, Achievement>>();
    private static final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    private static final Map<String, Map<String, Snapshot>> saves = new HashMap<String, Map<String, Snapshot>>();

    private GamesServer() {
    }

    /** The sign-in screen's answer: the user of this client signs in and gets one local player. */
    static synchronized void signIn(int client) {
        if (!players.containsKey(client)) {
            players.put(client, new LocalPlayer("player" + client, "Player " + client));
        }
    }

    public static synchronized void signOut(int client) {
        players.remove(client);
    }

    public static synchronized Player playerOf(int client) {
        return players.get(client);
    }

    /** The games client of api, which must be connected, as every games call needs. */
    public static GamesClient client(GoogleApiClient api) {
        if (!api.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return api.getClient(GamesClient.KEY);
    }

    private static String playerId(GoogleApiClient api) {
        return playerOf(client(api).number).getPlayerId();
    }

    /** The best score of the player on a leaderboard, or null if none was submitted. */
    public static synchronized Long bestScore(String playerId, String leaderboardId) {
        Map<String, Long> boards = scores.get(playerId);
        return boards == null ? null : boards.get(leaderboardId);
    }

    private static <V> Map<String, V> of(Map<String, Map<String, V>> all, String playerId) {
        Map<String, V> m = all.get(playerId);
        if (m == null) {
            m = new LinkedHashMap<String, V>();
            all.put(playerId, m);
        }
        return m;
    }

    private static Intent screen(GoogleApiClient api, String action) {
        return new Intent(client(api).context, GamesUiActivity.class).setAction(action);
    }

    // Players

    @Override
    public String getCurrentPlayerId(GoogleApiClient api) {
        return playerId(api);
    }

    @Override
    public Player getCurrentPlayer(GoogleApiClient api) {
        return playerOf(client(api).number);
    }

    // Achievements: an unlocked one is standard, an incremented one incremental (the definitions
    // of the game's console are not known here).

    @Override
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient api, boolean forceReload) {
        final ArrayList<Achievement> list = new ArrayList<Achievement>();
        synchronized (GamesServer.class) {
            for (Achievement a : of(achievements, playerId(api)).values()) {
                list.add(new Achievement(a.getAchievementId(), a.getType(), a.getState(), a.getCurrentSteps()));
            }
        }
        LoadAchievementsResult result = new LoadAchievementsResult() {
            final AchievementBuffer buffer = new AchievementBuffer(list);

            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        };
        return new DonePendingResult<LoadAchievementsResult>(client(api), result);
    }

    @Override
    public void unlock(GoogleApiClient api, String id) {
        String player = playerId(api);
        synchronized (GamesServer.class) {
            Achievement a = of(achievements, player).get(id);
            int steps = a == null ? 0 : a.getCurrentSteps();
            int type = a == null ? Achievement.TYPE_STANDARD : a.getType();
            of(achievements, player).put(id, new Achievement(id, type, Achievement.STATE_UNLOCKED, steps));
        }
    }

    @Override
    public void increment(GoogleApiClient api, String id, int numSteps) {
        String player = playerId(api);
        synchronized (GamesServer.class) {
            Achievement a = of(achievements, player).get(id);
            int steps = (a == null ? 0 : a.getCurrentSteps()) + numSteps;
            int state = a == null ? Achievement.STATE_REVEALED : a.getState();
            of(achievements, player).put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, state, steps));
        }
    }

    @Override
    public Intent getAchievementsIntent(GoogleApiClient api) {
        return screen(api, GamesUiActivity.SHOW_ACHIEVEMENTS);
    }

    // Leaderboards: a higher score is better; each board keeps the player's best.

    @Override
    public void submitScore(GoogleApiClient api, String leaderboardId, long score) {
        String player = playerId(api);
        synchronized (GamesServer.class) {
            Long best = of(scores, player).get(leaderboardId);
            if (best == null || score > best) {
                of(scores, player).put(leaderboardId, score);
            }
        }
    }

    @Override
    public Intent getAllLeaderboardsIntent(GoogleApiClient api) {
        return screen(api, GamesUiActivity.SHOW_LEADERBOARDS);
    }

    // Invitations: nothing in this process sends one (choosing friends is a screen of the service).

    @Override
    public Intent getInvitationInboxIntent(GoogleApiClient api) {
        return screen(api, GamesUiActivity.SHOW_INBOX);
    }

    @Override
    public void registerInvitationListener(GoogleApiClient api, OnInvitationReceivedListener listener) {
        client(api);
    }

    // Snapshots: saved games by unique name; no two writers meet here, so no conflict arises.

    @Override
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient api, String name, boolean createIfNotFound) {
        Snapshot saved;
        synchronized (GamesServer.class) {
            saved = of(saves, playerId(api)).get(name);
        }
        Snapshot snapshot = null;
        if (saved != null) {
            snapshot = new Snapshot(saved.getMetadata(), bytes(saved));
        } else if (createIfNotFound) {
            snapshot = new Snapshot(new SnapshotMetadata(name, "", 0L), new byte[0]);
        }
        int status = snapshot == null ? GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND : GamesStatusCodes.STATUS_OK;
        return new DonePendingResult<OpenSnapshotResult>(client(api), opened(status, snapshot));
    }

    @Override
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient api, Snapshot snapshot,
            SnapshotMetadataChange change) {
        final SnapshotMetadata stored = store(api, snapshot, change);
        CommitSnapshotResult result = new CommitSnapshotResult() {
            @Override
            public SnapshotMetadata getSnapshotMetadata() {
                return stored;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        };
        return new DonePendingResult<CommitSnapshotResult>(client(api), result);
    }

    @Override
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient api, String conflictId, Snapshot snapshot) {
        SnapshotMetadata stored = store(api, snapshot, null);
        Snapshot resolved = new Snapshot(stored, bytes(snapshot));
        return new DonePendingResult<OpenSnapshotResult>(client(api), opened(GamesStatusCodes.STATUS_OK, resolved));
    }

    private static SnapshotMetadata store(GoogleApiClient api, Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata old = snapshot.getMetadata();
        String description = old.getDescription();
        long played = old.getPlayedTime();
        if (change != null && change.getDescription() != null) description = change.getDescription();
        if (change != null && change.getPlayedTimeMillis() != null) played = change.getPlayedTimeMillis();
        SnapshotMetadata stored = new SnapshotMetadata(old.getUniqueName(), description, played);
        Snapshot copy = new Snapshot(stored, bytes(snapshot));
        synchronized (GamesServer.class) {
            of(saves, playerId(api)).put(stored.getUniqueName(), copy);
        }
        return stored;
    }

    private static byte[] bytes(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static OpenSnapshotResult opened(final int status, final Snapshot snapshot) {
        return new OpenSnapshotResult() {
            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return null;
            }

            @Override
            public String getConflictId() {
                return null;
            }

            @Override
            public Status getStatus() {
                return new Status(status);
            }
        };
    }

    private static final class LocalPlayer implements Player {
        private final String id;
        private final String name;

        LocalPlayer(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getPlayerId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return name;
        }
    }
}
