// Stand-in for Play Games' LeaderboardScore: the members the project reads.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    /** Whether the entry holds a score. */
    boolean c0();

    /** The raw score. */
    long k0();
}
