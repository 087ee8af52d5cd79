/*
 * Runs online rooms through the platform's real-time multiplayer client. A room starts from
 * showSelectOpponents, startQuickGame or showInvitationInbox. The first and last return through
 * onActivityResult, which builds a RoomConfig with this class's three callbacks and then creates
 * or joins the room. onRoomCreated stores the room and opens the waiting room, onRoomConnected
 * moves to multiplayer setup, and onConnectedToRoom moves the local participant to its seat.
 * Messages leave through broadcastMessage and sendMessageExcept and arrive in messageListener, as
 * raw text to and from MultiplayerManager.
 */
package com.velnotra.ludomasterking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Wraps the real-time multiplayer client. It builds room configs, opens the select-opponents,
 * waiting-room and inbox screens, and passes room events and raw messages on to
 * MultiplayerManager. roomConfig and room are set while in a room and cleared on leave or
 * disconnect.
 */
public class OnlineGameManager {

    /**
     * onActivityResult dispatches on these same values, so they must stay distinct from any other
     * request codes the activity uses.
     */
    private static final int RC_SELECT_PLAYERS = 9006;
    private static final int RC_WAITING_ROOM = 9007;
    private static final int RC_INVITATION_INBOX = 9008;

    /**
     * Ids of reliable messages whose send task has completed but whose sent callback has not yet
     * arrived.
     */
    private HashSet<Integer> pendingIds = new HashSet<Integer>();
    /**
     * Built by onActivityResult or startQuickGame and needed again by every leave call. leaveRoom
     * and onDisconnectedFromRoom clear it.
     */
    private RoomConfig roomConfig;
    /**
     * Set in onRoomCreated and onConnectedToRoom. It must be set before broadcastMessage,
     * sendMessageExcept or getSelfIndex is called.
     */
    private Room room;

    /**
     * The creating side is answered through onRoomCreated and the joining side through
     * onJoinedRoom. Both lead on to onRoomConnected, which starts setup.
     */
    private RoomUpdateCallback roomCallback = new RoomUpdateCallback() {

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            // Only a success status with a non-null room moves on to setup and announces the local
            // participant; anything else shows an error and leaves the game.
            if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
                GameController.getInstance().showMultiplayerSetup();
                MultiplayerManager.getInstance().sendParticipantState(true);
            } else {
                GameController.getInstance().showToastOnUiThread(R.string.unknown_error);
                GameController.getInstance().leaveGame();
            }
        }

        @Override
        public void onRoomCreated(int statusCode, Room room) {
            if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
                // Kept from now on, so that leaving the waiting room before the room connects
                // can name it. The waiting room is asked for 4 players before the game can start.
                OnlineGameManager.this.room = room;
                showWaitingRoom(room, 4);
            } else {
                GameController.getInstance().showToastOnUiThread(R.string.unknown_error);
                GameController.getInstance().leaveGame();
            }
        }

        @Override
        public void onLeftRoom(int statusCode, String s) {
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            // A joined room is not stored here. For a joiner, room is first set in
            // onConnectedToRoom.
            if (statusCode != GamesCallbackStatusCodes.OK || room == null) {
                GameController.getInstance().showToastOnUiThread(R.string.unknown_error);
                GameController.getInstance().leaveGame();
            }
        }
    };
    private RoomStatusUpdateCallback roomStatusCallback = new RoomStatusUpdateCallback() {
        @Override
        public void c(Room room) {

        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            // Leaves, then clears both fields, so a later leaveRoom call finds them null and does
            // nothing.
            Games.getRealTimeMultiplayerClient(GameController.getInstance(), GoogleSignIn.getLastSignedInAccount(GameController.getInstance()))
                    .leave(roomConfig, room.getRoomId());
            roomConfig = null;
            OnlineGameManager.this.room = null;
        }

        @Override
        public void a(Room room, List<String> peers) {
            // Every id in the list is marked as connecting in MultiplayerManager.
            for(String participantId : peers) {
                MultiplayerManager.getInstance().markConnecting(participantId);
            }
        }

        @Override
        public void d(Room room) {

        }

        @Override
        public void c(String s) {

        }

        @Override
        public void d(String s) {

        }

        @Override
        public void b(Room room, List<String> list) {

        }

        @Override
        public void d(Room room, List<String> list) {

        }

        @Override
        public void c(Room room, List<String> peers) {
            // Every id in the list is reported to MultiplayerManager as disconnected.
            for(String participantId : peers) {
                MultiplayerManager.getInstance().onParticipantDisconnected(participantId);
            }
        }

        @Override
        public void onConnectedToRoom(Room room) {
            // Must be stored before the player lookup, because the success listener reads this
            // field and getSelfIndex walks its participant ids.
            OnlineGameManager.this.room = room;

            // The current player arrives asynchronously, so the seat change below happens after
            // this callback has returned.
            Games.getPlayersClient(GameController.getInstance(), GoogleSignIn.getLastSignedInAccount(GameController.getInstance())).getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<com.google.android.gms.games.Player>() {
                        @Override
                        public void onSuccess(com.google.android.gms.games.Player player) {
                            // The slot the participant held before this update is made inactive first.
                            // The participant then moves to the slot matching its position in the
                            // room, and that slot is made active and given its name, avatar and color.
                            Participant participant = MultiplayerManager.getInstance().getLocalParticipant();

                            Player gamePlayer = GameController.getInstance().getPlayer(participant.slot);
                            gamePlayer.active = false;

                            // Maps the signed-in player id to this room's participant id. Both
                            // send methods skip the local participant by this value.
                            participant.participantId = OnlineGameManager.this.room.getParticipantId(player.getPlayerId());
                            participant.name = player.getDisplayName();
                            // getSelfIndex matches on participantId, so this must follow the
                            // assignment above it.
                            participant.slot = getSelfIndex();
                            participant.colorId = GameController.getInstance().getStartPosition(participant.slot);

                            Player player2 = GameController.getInstance().getPlayer(participant.slot);

                            player2.active = true;
                            player2.name = participant.name;
                            // The avatar comes from the participant's avatarId, which this update
                            // leaves unchanged.
                            player2.avatarResId = AvatarRegistry.getAvatar(participant.avatarId).imageResId;
                            GameController.getInstance().setPlayerColor(participant.slot, participant.colorId);
                        }
                    });
        }

        @Override
        public void e(Room room, List<String> list) {

        }

        @Override
        public void f(Room room, List<String> list) {

        }
    };

    private OnRealTimeMessageReceivedListener messageListener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage message) {
            // Decodes with the platform default charset, the same one the send methods use through
            // getBytes(), so both ends must agree on it.
            String s = new String(message.getMessageData());
            MultiplayerManager.getInstance().onRawMessage(message.getSenderParticipantId(), s);
        }
    };

    private RealTimeMultiplayerClient.ReliableMessageSentCallback sendCallback = new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
        @Override
        public void onRealTimeMessageSent(int statusCode, int messageId, String s) {
            synchronized (this) {
                // The id is removed whatever statusCode says, so a failed delivery also leaves the
                // set.
                pendingIds.remove(messageId);
            }
        }
    };

    public OnlineGameManager() {
        new com.google.android.gms.games.multiplayer.c_2() {};
    }

    public void onStop() {
    }

    /**
     * Records the id that sendReliableMessage's task returned.
     */
    synchronized void markPending(int id) {
        pendingIds.add(id);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch matches one of the three request codes, and results for any other code are
        // ignored.
        if (requestCode == RC_SELECT_PLAYERS) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // The select-opponents screen returns the invitees and the auto-match bounds as extras
            // on the result intent.
            final ArrayList<String> invitees = intent.getStringArrayListExtra("players");
            // A minimum of 0 means no auto-match seats were requested, so auto-match criteria are
            // added only when it is positive.
            int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
            int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);

            // The config carries all three callbacks, so room, status and message events for this
            // room reach this class.
            RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(roomCallback);
            roomConfigBuilder.setOnMessageReceivedListener(messageListener);
            roomConfigBuilder.setRoomStatusUpdateCallback(roomStatusCallback);
            roomConfigBuilder.addPlayersToInvite(invitees);
            if (minAutoMatchPlayers > 0) {
                roomConfigBuilder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0));
            }
            // Kept so that a later leave call can name this config.
            roomConfig = roomConfigBuilder.build();

            Games.getRealTimeMultiplayerClient(GameController.getInstance(),
                    GoogleSignIn.getLastSignedInAccount(GameController.getInstance())).create(roomConfig);
        } else if (requestCode == RC_WAITING_ROOM) {
            // Cancelling or leaving from the waiting room both leave the room, using the stored
            // config and room id.
            if (resultCode == Activity.RESULT_CANCELED || resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                Games.getRealTimeMultiplayerClient(GameController.getInstance(),
                        GoogleSignIn.getLastSignedInAccount(GameController.getInstance())).leave(roomConfig, room.getRoomId());
            }
        } else if(requestCode == RC_INVITATION_INBOX){
            if(resultCode == Activity.RESULT_OK) {
                Bundle extras = intent.getExtras();
                // The inbox screen returns the chosen invitation under the "invitation" key.
                Invitation invitation = extras.getParcelable("invitation");

                // Only a non-null invitation is joined; any other result is ignored.
                if (invitation != null) {
                    RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(roomCallback);
                    roomConfigBuilder.setOnMessageReceivedListener(messageListener);
                    roomConfigBuilder.setRoomStatusUpdateCallback(roomStatusCallback);
                    // Accepting by invitation id, so no invitees or auto-match criteria are set
                    // here.
                    roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());
                    roomConfig = roomConfigBuilder.build();

                    Games.getRealTimeMultiplayerClient(GameController.getInstance(),
                            GoogleSignIn.getLastSignedInAccount(GameController.getInstance())).join(roomConfig);
                }
            }
        }
    }

    public void broadcastMessage(String message){
        // Sends one reliable message per remote participant and skips the local one; room must
        // already be set.
        for(String s : room.getParticipantIds()){
            if(s.equals(MultiplayerManager.getInstance().getLocalParticipant().participantId)) {
                continue;
            }
            // Each recipient gets its own send and its own task, so one failed send does not stop
            // the loop.
            Games.getRealTimeMultiplayerClient(GameController.getInstance(),
                    GoogleSignIn.getLastSignedInAccount(GameController.getInstance()))
                    .sendReliableMessage(message.getBytes(),
                    room.getRoomId(),
                    s, sendCallback).addOnCompleteListener(
                            new OnCompleteListener<Integer>() {
                                @Override
                                public void onComplete(Task<Integer> task) {
                                    // A failed send has no id to wait for
                                    if (task.isSuccessful()) {
                                        markPending(task.getResult().intValue());
                                    }
                                }
                            });
        }
    }

    public void sendMessageExcept(String participantId, String message){
        // Same as broadcastMessage, but also skips the given participant id.
        for(String s : room.getParticipantIds()){
            if(s.equals(MultiplayerManager.getInstance().getLocalParticipant().participantId)
                    || s.equals(participantId)) {
                continue;
            }
            Games.getRealTimeMultiplayerClient(GameController.getInstance(),
                    GoogleSignIn.getLastSignedInAccount(GameController.getInstance()))
                .sendReliableMessage(message.getBytes(),
                room.getRoomId(),
                s, sendCallback).addOnCompleteListener(
                new OnCompleteListener<Integer>() {
                    @Override
                    public void onComplete(Task<Integer> task) {
                        if (task.isSuccessful()) {
                            markPending(task.getResult().intValue());
                        }
                    }
                });
        }
    }

    public String getPlayerId(){
        // Returns an empty string, never null, when no player is signed in.
        String playerId = "";
        com.google.android.gms.games.Player player = SignInManager.getInstance().player;
        if(player != null){
            playerId = player.getPlayerId();
        }
        return playerId;
    }

    /**
     * Returns the local participant's position in the room's id order. If the id is absent, the
     * result equals the number of ids. For example, with ids [p1, p2, p3] and local p2 it returns
     * 1; if the local id is missing it returns 3.
     */
    public int getSelfIndex() {
        List<String> ids = room.getParticipantIds();

        int i = 0;
        for(String id : ids) {
            if(id.equals(MultiplayerManager.getInstance().getLocalParticipant().participantId)) {
                return i;
            }
            ++i;
        }
        return i;
    }

    public String getDisplayName(){
        // Returns an empty string, never null, when no player is signed in.
        String displayName = "";
        com.google.android.gms.games.Player player = SignInManager.getInstance().player;
        if(player != null) {
            displayName = player.getDisplayName();
        }
        return displayName;
    }

    private void showWaitingRoom(Room room, int maxPlayersToStartGame) {
        RealTimeMultiplayerClient client = Games.getRealTimeMultiplayerClient(GameController.getInstance(),
                GoogleSignIn.getLastSignedInAccount(GameController.getInstance()));
        // Opened only when the intent task succeeds. Otherwise nothing happens here and the room
        // is left as it is.
        client.getWaitingRoomIntent(room, maxPlayersToStartGame)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The result comes back to onActivityResult, where cancel or leave ends
                        // the room.
                        GameController.getInstance().startActivityForResult(intent, RC_WAITING_ROOM);
                    }
                });
    }

    public void showSelectOpponents(){
        // Allows 1 to 3 opponents, with auto-match enabled, so a table holds at most 4, the same
        // count the waiting room requires.
        Games.getRealTimeMultiplayerClient(
                GameController.getInstance(), GoogleSignIn.getLastSignedInAccount(GameController.getInstance()))
                .getSelectOpponentsIntent(1, 3, true).addOnSuccessListener(
                        new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                GameController.getInstance().startActivityForResult(intent, RC_SELECT_PLAYERS);
                            }
                        });
    }

    public void leaveRoom(){
        // Leaves only when both fields are set; after the first call clears them, repeat calls do
        // nothing.
        if(roomConfig != null && room != null){
            Games.getRealTimeMultiplayerClient(GameController.getInstance(), GoogleSignIn.getLastSignedInAccount(GameController.getInstance()))
                    .leave(roomConfig, room.getRoomId());
            roomConfig = null;
            room = null;
        }
    }

    public void showInvitationInbox(){
        Games.getInvitationsClient(GameController.getInstance(), GoogleSignIn.getLastSignedInAccount(GameController.getInstance())).getInvitationInboxIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The result comes back to onActivityResult, and a chosen invitation is
                        // joined there.
                        GameController.getInstance().startActivityForResult(intent, RC_INVITATION_INBOX);
                    }
                });
    }

    public void startQuickGame(){
        // 1 to 3 opponents plus the local player gives 2 to 4 seats. An exclusive bit mask of 0
        // places no role restriction.
        final int minOpponents = 1, maxOpponents = 3;
        final Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minOpponents, maxOpponents, 0);
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(roomCallback);
        roomConfigBuilder.setOnMessageReceivedListener(messageListener);
        roomConfigBuilder.setRoomStatusUpdateCallback(roomStatusCallback);
        roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        // Stored before create, so that cancelling the waiting room and calling leaveRoom can both
        // name it.
        roomConfig = roomConfigBuilder.build();
        // No screen is shown first: create runs at once, and onRoomCreated then opens the waiting
        // room.
        Games.getRealTimeMultiplayerClient(GameController.getInstance(), GoogleSignIn.getLastSignedInAccount(GameController.getInstance()))
                .create(roomConfig);
    }
}
