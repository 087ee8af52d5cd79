// Stand-in for Play Games' LeaderboardsClient: a plain replacement, no server; the best score
// submitted to each leaderboard is kept in memory while the app runs (clearForTest is for tests only).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> scores = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (scores) {
            // The higher score always wins here; Play Games keeps the lower one on a leaderboard
            // where smaller is better.
            scores.merge(leaderboardId, score, Math::max);
        }
    }

    /** For tests only: forgets every submitted score. */
    public static void clearForTest() {
        synchronized (scores) {
            scores.clear();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD"));
    }

    /** The current player's score: the best one submitted, no entry before any (every span and collection). */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        final Long rawScore;
        synchronized (scores) {
            rawScore = scores.get(leaderboardId);
        }
        return Tasks.forResult(new AnnotatedData<LeaderboardScore>(rawScore == null ? null : new LeaderboardScore() {
            @Override
            public boolean isDataValid() {
                return true;
            }

            @Override
            public long getRawScore() {
                return rawScore;
            }
        }));
    }
}
