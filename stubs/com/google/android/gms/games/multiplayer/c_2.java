// Stand-in for a Play Games multiplayer callback base that the project instantiates with no
// overrides: it has no members.
package com.google.android.gms.games.multiplayer;

public abstract class c_2 {
}
