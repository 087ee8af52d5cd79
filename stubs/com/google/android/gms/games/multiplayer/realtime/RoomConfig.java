// Stand-in for Play Games' RoomConfig and its builder. The stand-in's rooms hold only the local
// player and carry no messages, so only the two callbacks are kept.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
    private final RoomUpdateCallback roomUpdateCallback;
    private final RoomStatusUpdateCallback roomStatusUpdateCallback;

    private RoomConfig(RoomUpdateCallback roomUpdateCallback, RoomStatusUpdateCallback roomStatusUpdateCallback) {
        this.roomUpdateCallback = roomUpdateCallback;
        this.roomStatusUpdateCallback = roomStatusUpdateCallback;
    }

    public static Builder builder(RoomUpdateCallback roomUpdateCallback) {
        return new Builder(roomUpdateCallback);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return roomUpdateCallback;
    }

    /** Null when the builder was given none. */
    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
        return roomStatusUpdateCallback;
    }

    public static final class Builder {
        private final RoomUpdateCallback roomUpdateCallback;
        private RoomStatusUpdateCallback roomStatusUpdateCallback;

        private Builder(RoomUpdateCallback roomUpdateCallback) {
            this.roomUpdateCallback = roomUpdateCallback;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            this.roomStatusUpdateCallback = callback;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(roomUpdateCallback, roomStatusUpdateCallback);
        }
    }
}
