// Stand-in for Play Games' Invitation: an invitation to a room, read from the inbox's result.
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable {
    String getInvitationId();
}
