package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the request for a
 * real-time room: its listeners, its auto-match criteria, the players it invites or the invitation
 * it accepts.
 */
public final class RoomConfig {

    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
    public static final String EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

    private final Builder builder;

    private RoomConfig(Builder builder) {
        // The built config keeps the builder itself and reads its fields on each call, so builder
        // calls made after build() still change this config; the Play Games config copies the
        // builder's values when it is built.
        this.builder = builder;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    /** Criteria asking the server to fill the room with minPlayers..maxPlayers strangers. */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
            long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong(EXTRA_EXCLUSIVE_BIT_MASK, exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return builder.roomUpdateListener;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return builder.roomStatusUpdateListener;
    }

    public RealTimeMessageReceivedListener getMessageReceivedListener() {
        return builder.messageReceivedListener;
    }

    public Bundle getAutoMatchCriteria() {
        return builder.autoMatchCriteria;
    }

    public String[] getInvitedPlayerIds() {
        return builder.invitedPlayerIds.toArray(new String[0]);
    }

    public String getInvitationId() {
        return builder.invitationId;
    }

    public static final class Builder {
        private final RoomUpdateListener roomUpdateListener;
        private RoomStatusUpdateListener roomStatusUpdateListener;
        private RealTimeMessageReceivedListener messageReceivedListener;
        private Bundle autoMatchCriteria;
        private final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
        private String invitationId;

        private Builder(RoomUpdateListener listener) {
            this.roomUpdateListener = listener;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            this.roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            this.messageReceivedListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            this.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
