// Stand-in for Play Games' RoomStatusUpdateCallback; the short names are those the project uses.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public abstract class RoomStatusUpdateCallback {
    public abstract void c(Room room);

    public abstract void d(Room room);

    public abstract void onConnectedToRoom(Room room);

    public abstract void onDisconnectedFromRoom(Room room);

    public abstract void c(String participantId);

    public abstract void d(String participantId);

    public abstract void a(Room room, List<String> participantIds);

    public abstract void b(Room room, List<String> participantIds);

    public abstract void c(Room room, List<String> participantIds);

    public abstract void d(Room room, List<String> participantIds);

    public abstract void e(Room room, List<String> participantIds);

    public abstract void f(Room room, List<String> participantIds);
}
