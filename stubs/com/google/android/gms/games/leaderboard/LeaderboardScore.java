// Stand-in for Play Games' LeaderboardScore: the members the project reads.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    boolean isDataValid();

    long getRawScore();
}
