// Stand-in for Play Games' Room: the members the project reads.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.ArrayList;

public interface Room {
    String getRoomId();

    /** The participant id of a player in this room, null when the player is not in it. */
    String getParticipantId(String playerId);

    ArrayList<String> getParticipantIds();
}
