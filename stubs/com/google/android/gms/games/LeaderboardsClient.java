// Stand-in for Play Games' LeaderboardsClient: a plain replacement, no server; the best score
// submitted to each leaderboard is kept in memory while the app runs.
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
            scores.merge(leaderboardId, score, Math::max);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD"));
    }

    /** The current player's score: the best one submitted, 0 before any (every span and collection). */
    public Task<AnnotatedData<LeaderboardScore>> a(String leaderboardId, int timeSpan, int collection) {
        final long rawScore;
        synchronized (scores) {
            rawScore = scores.getOrDefault(leaderboardId, 0L);
        }
        return Tasks.forResult(new AnnotatedData<LeaderboardScore>(new LeaderboardScore() {
            @Override
            public boolean c0() {
                return true;
            }

            @Override
            public long k0() {
                return rawScore;
            }
        }));
    }
}
