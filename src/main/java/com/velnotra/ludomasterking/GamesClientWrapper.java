package com.velnotra.ludomasterking;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Wraps Play Games achievement calls for one activity. Each method returns silently when
 * SignInManager reports no signed-in account; otherwise it uses the last signed-in Google account
 * to get an achievements client.
 */
public class GamesClientWrapper {
    private Activity activity;

    public GamesClientWrapper(Activity activity) {
        this.activity = activity;
    }

    public void showAchievements() {
        if (!SignInManager.getInstance().isSignedIn()) {
            return;
        }
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this.activity);
        // The achievements screen opens only if fetching its intent succeeds; a failure has no
        // listener and shows nothing. The activity receives the result under request code 9002.
        com.google.android.gms.tasks.Task<Intent> task = com.google.android.gms.games.Games.getAchievementsClient(this.activity, googleSignInAccount).getAchievementsIntent();
        task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                GamesClientWrapper.this.activity.startActivityForResult(intent, 9002);
            }
        });
    }

    public void unlockAchievement(String achievementID) {
        if (!SignInManager.getInstance().isSignedIn()) {
            return;
        }
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this.activity);
        // unlock is fire-and-forget, and no result is observed.
        com.google.android.gms.games.Games.getAchievementsClient(this.activity, googleSignInAccount).unlock(achievementID);
    }

    public void incrementAchievement(String achievementID, int steps) {
        if (!SignInManager.getInstance().isSignedIn()) {
            return;
        }
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this.activity);
        // The steps are passed on unchanged; there is no check on their sign or range here.
        com.google.android.gms.games.Games.getAchievementsClient(this.activity, googleSignInAccount).increment(achievementID, steps);
    }
}
