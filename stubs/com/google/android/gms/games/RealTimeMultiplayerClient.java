// Stand-in for Play Games' RealTimeMultiplayerClient: a plain replacement, no server. A room holds
// only the local player; creating or joining one reports back through the callbacks its RoomConfig
// carries, posted on the main thread one step after another. Only tests bring in another
// participant's messages, through deliverForTest.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class RealTimeMultiplayerClient {
    private static int lastRoomId;
    private static int lastMessageId;
    private static RoomConfig lastConfig;
    private final Player self;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    RealTimeMultiplayerClient(GoogleSignInAccount account) {
        self = PlayersClient.of(account);
    }

    public Task<Void> create(RoomConfig config) {
        return enter(config, true);
    }

    public Task<Void> join(RoomConfig config) {
        return enter(config, false);
    }

    /** Reports created (or joined), then connected to the room, then the room connected. */
    private Task<Void> enter(final RoomConfig config, final boolean created) {
        lastConfig = config;
        // Room ids count up across all clients while the app runs, so each entry gets a new one
        // ("room_1", then "room_2"); in Play Games the server assigns them.
        final Room room = new LocalRoom("room_" + (++lastRoomId), self.getPlayerId());
        main.post(() -> {
            if (created) {
                config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room);
            } else {
                config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, room);
            }
            main.post(() -> {
                RoomStatusUpdateCallback status = config.getRoomStatusUpdateCallback();
                if (status != null) {
                    status.onConnectedToRoom(room);
                }
                // Room connected comes at once, with the local player alone; in Play Games it
                // comes only once all participants are connected.
                main.post(() -> config.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, room));
            });
        });
        return Tasks.forResult(null);
    }

    public Task<Void> leave(final RoomConfig config, final String roomId) {
        main.post(() -> config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId));
        return Tasks.forResult(null);
    }

    /**
     * Completes with the message's id. There is no one to deliver to; the sent report is posted
     * twice so that it comes after the returned task's listeners, as a real send reports.
     */
    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, final String recipientParticipantId,
                                             final ReliableMessageSentCallback callback) {
        final int messageId = ++lastMessageId;
        main.post(() -> main.post(() ->
                callback.onRealTimeMessageSent(GamesCallbackStatusCodes.OK, messageId, recipientParticipantId)));
        return Tasks.forResult(messageId);
    }

    /** For tests only: a message from another participant reaches the last room entered, on the main thread. */
    public static void deliverForTest(final String senderParticipantId, final byte[] messageData) {
        final RoomConfig config = lastConfig;
        new Handler(Looper.getMainLooper()).post(() -> config.getOnMessageReceivedListener()
                .onRealTimeMessageReceived(new RealTimeMessage(senderParticipantId, messageData)));
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM"));
    }

    /**
     * The player counts and the automatch flag are ignored here; the library's intent passes them
     * on to its opponent picker.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS"));
    }

    /** A room whose only participant is the local player. */
    private static final class LocalRoom implements Room {
        private final String roomId;
        private final String playerId;

        LocalRoom(String roomId, String playerId) {
            this.roomId = roomId;
            this.playerId = playerId;
        }

        @Override
        public String getRoomId() {
            return roomId;
        }

        @Override
        public String getParticipantId(String playerId) {
            return this.playerId.equals(playerId) ? "p_" + playerId : null;
        }

        @Override
        public ArrayList<String> getParticipantIds() {
            ArrayList<String> ids = new ArrayList<>();
            ids.add("p_" + playerId);
            return ids;
        }
    }
}
