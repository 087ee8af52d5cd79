/*
 * Submits and shows scores for the one leaderboard named by R.string.leaderboard_leaderboard
 * through the Google Play Games leaderboards client, built per call from the last signed-in
 * account. Each method does nothing unless SignInManager reports a signed-in user.
 * addToScoreAndSubmit treats the board as a running total: it loads the player's current score and
 * submits the sum.
 */
package com.velnotra.ludomasterking;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnSuccessListener;

public class LeaderboardHelper {
    private Activity activity;

    public LeaderboardHelper(Activity activity) {
        this.activity = activity;
    }

    private void submitScore(long score) {
        if (SignInManager.getInstance().isSignedIn())
            Games.getLeaderboardsClient(activity,
                    GoogleSignIn.getLastSignedInAccount(activity))
                    .submitScore(activity.getString(R.string.leaderboard_leaderboard), score);
    }

    public void showLeaderboard() {
        if (SignInManager.getInstance().isSignedIn())
            Games.getLeaderboardsClient(activity,
                    GoogleSignIn.getLastSignedInAccount(activity))
                    .getLeaderboardIntent(activity.getString(R.string.leaderboard_leaderboard))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Opens the board's screen; 9001 is the request code the activity gets
                            // back with the result.
                            activity.startActivityForResult(intent, 9001);
                        }
                    });
    }

    /**
     * Loads the player's own entry and, on success, submits the stored score plus the new points;
     * for example, 1200 stored and 300 earned submits 1500. No failure listener is attached, so
     * nothing is submitted when the load fails.
     */
    public void addToScoreAndSubmit(final long score) {
        if (SignInManager.getInstance().isSignedIn())
            Games.getLeaderboardsClient(activity,
                    GoogleSignIn.getLastSignedInAccount(activity))
                    .loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_leaderboard),
                            2, 0).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> result) {
                    // With no score entry yet, the points alone are submitted; an entry is
                    // added to only when its data is valid.
                    if (result != null) {
                        LeaderboardScore entry = result.get();
                        if (entry == null) {
                            submitScore(score);
                        } else {
                            if (entry.isDataValid()) {
                                long currentScore = entry.getRawScore();
                                submitScore(currentScore + score);
                            }
                        }
                    }
                }
            });
    }
}
