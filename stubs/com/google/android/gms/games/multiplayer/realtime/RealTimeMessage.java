// Stand-in for Play Games' RealTimeMessage: a message's sender and data.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Unlike Play Games' class, it holds no reliable-send flag.
 */
public final class RealTimeMessage {
    private final String senderParticipantId;
    private final byte[] messageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
