// Stand-in for Play Games' AchievementsClient: a plain replacement, no server; the unlocked
// achievements and the steps incremented per achievement are kept in memory while the app runs.
// stepsForTest is for tests only, to read what was submitted.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String achievementId) {
        synchronized (steps) {
            unlocked.add(achievementId);
        }
    }

    public void increment(String achievementId, int numSteps) {
        synchronized (steps) {
            // Steps only add up here and never unlock; Play Games unlocks an incremental
            // achievement once its total is reached.
            steps.merge(achievementId, numSteps, Integer::sum);
        }
    }

    /** Tests only: the steps the achievement was incremented by in all, or -1 once it is unlocked. */
    public static int stepsForTest(String achievementId) {
        synchronized (steps) {
            return unlocked.contains(achievementId) ? -1 : steps.getOrDefault(achievementId, 0);
        }
    }
}
