// Stand-in for Play Games' AchievementsClient: a plain replacement, no server; nothing is kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    AchievementsClient() {
    }

    /** The achievements screen's intent. */
    public Task<Intent> h() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    /** Unlocks an achievement. */
    public void a(String achievementId) {
    }

    /** Increments an achievement by numSteps. */
    public void a(String achievementId, int numSteps) {
    }
}
