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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the games server of
 * this process. It keeps, in memory for the running process, the player signed in on each client,
 * and per player the achievements, the best leaderboard scores, the saved games (snapshots) and the
 * pending invitations to rooms, with the invitation listener of each client. Games.Players, Games.Achievements, Games.Leaderboards, Games.Invitations and Games.Snapshots
 * are its faces.
 */
public final class GamesServer implements Players, Achievements, Leaderboards, Invitations, Snapshots {

    public static final GamesServer INSTANCE = new GamesServer();

    /** The player of each client, in the order they signed in. */
    private static final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
    private static final Map<String, Map<String, Achievement>> achievements = new HashMap<String, Map<String, Achievement>>();
    private static final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    private static final Map<String, Map<String, Snapshot>> saves = new HashMap<String, Map<String, Snapshot>>();
    /** The game's achievements as its publisher defines them on the service's console: id to type. */
    private static final Map<String, Integer> console = new LinkedHashMap<String, Integer>();
    private static final Map<String, List<RoomInvitation>> invitations = new HashMap<String, List<RoomInvitation>>();
    private static final Map<GamesClient, OnInvitationReceivedListener> invitationListeners =
            new HashMap<GamesClient, OnInvitationReceivedListener>();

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

    // Achievements: those defined on the console (the console is not in this process: a setting of
    // the stand-in), then any other the player unlocked (standard) or incremented (incremental).

    /** Defines one of the game's achievements, as its publisher does on the service's console. */
    public static synchronized void defineAchievement(String id, int type) {
        console.put(id, type);
    }

    @Override
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient api, boolean forceReload) {
        final ArrayList<Achievement> list = new ArrayList<Achievement>();
        synchronized (GamesServer.class) {
            for (Achievement a : of(achievements, playerId(api)).values()) {
                list.add(new Achievement(a.getAchievementId(), a.getType(), a.getState(), a.getCurrentSteps()));
            }
            for (Map.Entry<String, Integer> defined : console.entrySet()) {
                if (!of(achievements, playerId(api)).containsKey(defined.getKey())) {
                    list.add(new Achievement(defined.getKey(), defined.getValue(), Achievement.STATE_REVEALED, 0));
                }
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
            int type = a != null ? a.getType() : console.containsKey(id) ? console.get(id) : Achievement.TYPE_STANDARD;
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

    // Invitations: a room made for invited players (RoomServer) sends each an invitation; the
    // players the opponent picker offers are those signed in on the other clients of the process.

    @Override
    public Intent getInvitationInboxIntent(GoogleApiClient api) {
        return screen(api, GamesUiActivity.SHOW_INBOX).putExtra(GamesUiActivity.EXTRA_CLIENT, client(api).number);
    }

    @Override
    public void registerInvitationListener(GoogleApiClient api, OnInvitationReceivedListener listener) {
        GamesClient client = client(api);
        synchronized (GamesServer.class) {
            invitationListeners.put(client, listener);
        }
    }

    /** The players the opponent picker offers to client: the others, last signed in first, at most max. */
    static synchronized ArrayList<String> friendsOf(int client, int max) {
        List<Integer> clients = new ArrayList<Integer>(players.keySet());
        Collections.reverse(clients);
        ArrayList<String> friends = new ArrayList<String>();
        String own = players.containsKey(client) ? players.get(client).getPlayerId() : null;
        for (Integer c : clients) {
            String id = players.get(c).getPlayerId();
            if (friends.size() < max && !id.equals(own) && !friends.contains(id)) friends.add(id);
        }
        return friends;
    }

    /** Keeps the invitation for the invited player and tells the listeners of the clients they play on. */
    static synchronized void invite(String playerId, final RoomInvitation invitation) {
        if (!invitations.containsKey(playerId)) invitations.put(playerId, new ArrayList<RoomInvitation>());
        invitations.get(playerId).add(invitation);
        for (Map.Entry<GamesClient, OnInvitationReceivedListener> e : invitationListeners.entrySet()) {
            Player p = players.get(e.getKey().number);
            if (p == null || !p.getPlayerId().equals(playerId)) continue;
            final OnInvitationReceivedListener listener = e.getValue();
            e.getKey().post(new Runnable() {
                @Override
                public void run() {
                    listener.onInvitationReceived(invitation);
                }
            });
        }
    }

    /** The oldest invitation pending for the player of client, or null. */
    static synchronized RoomInvitation pendingInvitation(int client) {
        Player p = players.get(client);
        List<RoomInvitation> pending = p == null ? null : invitations.get(p.getPlayerId());
        return pending == null || pending.isEmpty() ? null : pending.get(0);
    }

    /** Takes the invitation off those pending for the player of client; null if it is not one of them. */
    static synchronized RoomInvitation accept(int client, String invitationId) {
        Player p = players.get(client);
        List<RoomInvitation> pending = p == null ? null : invitations.get(p.getPlayerId());
        if (pending == null) return null;
        for (RoomInvitation i : pending) {
            if (i.id.equals(invitationId)) {
                pending.remove(i);
                return i;
            }
        }
        return null;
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

    /** An opened snapshot here is a copy that holds nothing open, so there is nothing to release. */
    @Override
    public void discardAndClose(GoogleApiClient api, Snapshot snapshot) {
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
