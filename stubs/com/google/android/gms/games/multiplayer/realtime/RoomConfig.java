// Stand-in for Play Games' RoomConfig and its builder. The stand-in's rooms hold only the local
// player, so only the two callbacks and the message listener are kept.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
    private final RoomUpdateCallback roomUpdateCallback;
    private final RoomStatusUpdateCallback roomStatusUpdateCallback;
    private final OnRealTimeMessageReceivedListener onMessageReceivedListener;

    private RoomConfig(RoomUpdateCallback roomUpdateCallback, RoomStatusUpdateCallback roomStatusUpdateCallback,
                       OnRealTimeMessageReceivedListener onMessageReceivedListener) {
        this.roomUpdateCallback = roomUpdateCallback;
        this.roomStatusUpdateCallback = roomStatusUpdateCallback;
        this.onMessageReceivedListener = onMessageReceivedListener;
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

    /** Null when the builder was given none. */
    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
        return onMessageReceivedListener;
    }

    public static final class Builder {
        private final RoomUpdateCallback roomUpdateCallback;
        private RoomStatusUpdateCallback roomStatusUpdateCallback;
        private OnRealTimeMessageReceivedListener onMessageReceivedListener;

        private Builder(RoomUpdateCallback roomUpdateCallback) {
            this.roomUpdateCallback = roomUpdateCallback;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            this.onMessageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            this.roomStatusUpdateCallback = callback;
            return this;
        }

        /**
         * Ignores the ids it is given, unlike Play Games' builder, which keeps them so the new
         * room invites those players.
         */
        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            return this;
        }

        /**
         * Drops the criteria, where Play Games' builder stores them in the config for
         * auto-matching.
         */
        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            return this;
        }

        /**
         * Ignores the id, where Play Games' builder keeps it so the room joins that invitation.
         */
        public Builder setInvitationIdToAccept(String invitationId) {
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(roomUpdateCallback, roomStatusUpdateCallback, onMessageReceivedListener);
        }
    }
}
