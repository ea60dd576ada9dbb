package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the Play Games service, which the registry does not serve: one message
 * between room participants.
 */
public final class RealTimeMessage {

    private final String senderParticipantId;
    private final byte[] messageData;
    private final boolean reliable;

    public RealTimeMessage(String senderParticipantId, byte[] messageData, boolean reliable) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData.clone();
        this.reliable = reliable;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData.clone();
    }

    public boolean isReliable() {
        return reliable;
    }
}
