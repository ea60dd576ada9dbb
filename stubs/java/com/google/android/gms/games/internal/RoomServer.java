/*
 * Keeps every room in one list guarded by the instance lock and changes it only inside the
 * synchronized calls; listener callbacks are handed to each client's post rather than called in
 * place, so no game listener runs while that lock is held.
 */
package com.google.android.gms.games.internal;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the real-time room
 * server of this process (Games.RealTimeMultiplayer). A room asking for auto-match joins the open
 * room of another client with the same criteria, or opens one; once it holds 1 + the minimum of
 * auto-match players it is connected and closed to others. A room for invited players sends each an
 * invitation (GamesServer.invite) and is connected once all of them have joined it by their
 * invitation. Messages go from client to client;
 * a participant who leaves is reported to the others. Every answer arrives on the thread of the
 * receiving client's GoogleApiClient.
 */
public final class RoomServer implements RealTimeMultiplayer {

    public static final RoomServer INSTANCE = new RoomServer();

    private static final int STATUS_MESSAGE_SEND_FAILED = 7001;

    private final List<StandInRoom> rooms = new ArrayList<StandInRoom>();
    private int roomCount = 0;
    private int tokenCount = 0;
    private int invitationCount = 0;

    private RoomServer() {
    }

    @Override
    public synchronized void create(GoogleApiClient apiClient, RoomConfig config) {
        GamesClient client = GamesServer.client(apiClient);
        Bundle criteria = config.getAutoMatchCriteria();
        StandInRoom room = null;
        for (StandInRoom open : rooms) {
            if (open.accepts(client, criteria)) {
                room = open;
                break;
            }
        }
        String playerId = GamesServer.playerOf(client.number).getPlayerId();
        if (room == null) {
            room = new StandInRoom("room" + (++roomCount), criteria);
            room.invited = config.getInvitedPlayerIds().length;
            rooms.add(room);
            for (String invitee : config.getInvitedPlayerIds()) {
                GamesServer.invite(invitee, new RoomInvitation("inv" + (++invitationCount), room.id, playerId));
            }
        }
        final Member joined = room.add(client, playerId, config);
        final StandInRoom created = room;
        joined.client.post(new Runnable() {
            @Override
            public void run() {
                joined.config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, created);
            }
        });
        if (room.isFull()) {
            connect(room);
        } else if (room.autoMatching && config.getRoomStatusUpdateListener() != null) {
            joined.client.post(new Runnable() {
                @Override
                public void run() {
                    joined.config.getRoomStatusUpdateListener().onRoomAutoMatching(created);
                }
            });
        }
    }

    @Override
    public synchronized void join(GoogleApiClient apiClient, RoomConfig config) {
        GamesClient client = GamesServer.client(apiClient);
        RoomInvitation invitation = GamesServer.accept(client.number, config.getInvitationId());
        final StandInRoom room = invitation == null ? null : find(invitation.roomId);
        if (room == null) {
            final RoomUpdateListener listener = config.getRoomUpdateListener();
            client.post(new Runnable() {
                @Override
                public void run() {
                    listener.onJoinedRoom(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
                }
            });
            return;
        }
        final Member joined = room.add(client, GamesServer.playerOf(client.number).getPlayerId(), config);
        joined.client.post(new Runnable() {
            @Override
            public void run() {
                joined.config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
            }
        });
        if (room.isFull()) connect(room);
    }

    /** The room is full: every member is connected and hears of the others. */
    private void connect(final StandInRoom room) {
        room.autoMatching = false;
        for (final Member m : room.members) {
            m.connected = true;
        }
        for (final Member m : room.members) {
            final List<String> others = room.idsBesides(m);
            m.client.post(new Runnable() {
                @Override
                public void run() {
                    RoomStatusUpdateListener status = m.config.getRoomStatusUpdateListener();
                    if (status != null) status.onPeersConnected(room, others);
                    m.config.getRoomUpdateListener().onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                    for (Runnable r : m.onConnected) r.run();
                    m.onConnected.clear();
                }
            });
        }
    }

    @Override
    public synchronized void leave(GoogleApiClient apiClient, final RoomUpdateListener listener, final String roomId) {
        GamesClient client = GamesServer.client(apiClient);
        final StandInRoom room = find(roomId);
        final Member leaving = room == null ? null : room.memberOf(client.number);
        final int status = leaving == null ? GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED : GamesStatusCodes.STATUS_OK;
        client.post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(status, roomId);
            }
        });
        if (leaving == null) return;
        leaving.left = true;
        leaving.connected = false;
        room.autoMatching = false;
        final List<String> gone = Collections.singletonList(leaving.id);
        boolean anyone = false;
        for (final Member m : room.members) {
            if (m.left) continue;
            anyone = true;
            m.client.post(new Runnable() {
                @Override
                public void run() {
                    RoomStatusUpdateListener s = m.config.getRoomStatusUpdateListener();
                    if (s != null) s.onPeerLeft(room, gone);
                }
            });
        }
        if (!anyone) rooms.remove(room);
    }

    @Override
    public synchronized int sendReliableMessage(GoogleApiClient apiClient, final ReliableMessageSentCallback callback,
            byte[] messageData, String roomId, final String recipientParticipantId) {
        GamesClient client = GamesServer.client(apiClient);
        StandInRoom room = find(roomId);
        final Member sender = room == null ? null : room.memberOf(client.number);
        if (sender == null || !sender.connected) return REAL_TIME_MESSAGE_FAILED;
        final Member recipient = room.member(recipientParticipantId);
        final int token = ++tokenCount;
        final boolean sent = recipient != null && recipient.connected;
        if (sent) {
            final RealTimeMessage message = new RealTimeMessage(sender.id, messageData, true);
            recipient.client.post(new Runnable() {
                @Override
                public void run() {
                    if (recipient.config.getMessageReceivedListener() != null) {
                        recipient.config.getMessageReceivedListener().onRealTimeMessageReceived(message);
                    }
                }
            });
        }
        if (callback != null) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRealTimeMessageSent(sent ? GamesStatusCodes.STATUS_OK : STATUS_MESSAGE_SEND_FAILED,
                            token, recipientParticipantId);
                }
            });
        }
        return token;
    }

    @Override
    public Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers) {
        GamesClient client = GamesServer.client(apiClient);
        return new Intent(client.context, GamesUiActivity.class).setAction(GamesUiActivity.SELECT_OPPONENTS)
                .putExtra(GamesUiActivity.EXTRA_CLIENT, client.number)
                .putExtra(GamesUiActivity.EXTRA_MIN, minPlayers).putExtra(GamesUiActivity.EXTRA_MAX, maxPlayers);
    }

    @Override
    public Intent getWaitingRoomIntent(GoogleApiClient apiClient, Room room, int minParticipantsToStart) {
        GamesClient client = GamesServer.client(apiClient);
        return new Intent(client.context, GamesUiActivity.class).setAction(GamesUiActivity.WAITING_ROOM)
                .putExtra(GamesUiActivity.EXTRA_CLIENT, client.number)
                .putExtra(GamesUiActivity.EXTRA_ROOM, room.getRoomId());
    }

    /** Runs whenConnected (on the client's thread) once the client's member of the room is connected. */
    synchronized void whenConnected(int client, String roomId, final Runnable whenConnected) {
        StandInRoom room = find(roomId);
        final Member m = room == null ? null : room.memberOf(client);
        if (m == null) return;
        if (m.connected) {
            m.client.post(whenConnected);
        } else {
            m.onConnected.add(whenConnected);
        }
    }

    private StandInRoom find(String roomId) {
        for (StandInRoom room : rooms) {
            if (room.id.equals(roomId)) return room;
        }
        return null;
    }

    private static final class Member implements Participant {
        final String id;
        final String playerId;
        final GamesClient client;
        final RoomConfig config;
        final List<Runnable> onConnected = new ArrayList<Runnable>();
        volatile boolean connected = false;
        volatile boolean left = false;

        Member(String id, String playerId, GamesClient client, RoomConfig config) {
            this.id = id;
            this.playerId = playerId;
            this.client = client;
            this.config = config;
        }

        @Override
        public String getParticipantId() {
            return id;
        }

        @Override
        public boolean isConnectedToRoom() {
            return connected;
        }
    }

    private static final class StandInRoom implements Room {
        final String id;
        final Bundle criteria;
        final List<Member> members = new ArrayList<Member>();
        boolean autoMatching;
        /** How many players the room's maker invited. */
        int invited = 0;

        StandInRoom(String id, Bundle criteria) {
            this.id = id;
            this.criteria = criteria;
            this.autoMatching = criteria != null;
        }

        boolean accepts(GamesClient client, Bundle wanted) {
            if (!autoMatching || wanted == null || memberOf(client.number) != null) return false;
            for (String key : new String[] {RoomConfig.EXTRA_MIN_AUTOMATCH_PLAYERS,
                    RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS, RoomConfig.EXTRA_EXCLUSIVE_BIT_MASK}) {
                if (!String.valueOf(criteria.get(key)).equals(String.valueOf(wanted.get(key)))) return false;
            }
            return true;
        }

        Member add(GamesClient client, String playerId, RoomConfig config) {
            Member m = new Member("p_" + (members.size() + 1), playerId, client, config);
            members.add(m);
            return m;
        }

        boolean isFull() {
            int wanted = criteria == null ? invited : criteria.getInt(RoomConfig.EXTRA_MIN_AUTOMATCH_PLAYERS);
            return wanted > 0 && members.size() >= 1 + wanted;
        }

        Member memberOf(int client) {
            for (Member m : members) {
                if (m.client.number == client && !m.left) return m;
            }
            return null;
        }

        Member member(String participantId) {
            for (Member m : members) {
                if (m.id.equals(participantId)) return m;
            }
            return null;
        }

        List<String> idsBesides(Member self) {
            List<String> ids = new ArrayList<String>();
            for (Member m : members) {
                if (m != self) ids.add(m.id);
            }
            return ids;
        }

        @Override
        public String getRoomId() {
            return id;
        }

        @Override
        public ArrayList<Participant> getParticipants() {
            return new ArrayList<Participant>(members);
        }

        @Override
        public String getParticipantId(String playerId) {
            for (Member m : members) {
                if (m.playerId.equals(playerId)) return m.id;
            }
            return null;
        }
    }
}
