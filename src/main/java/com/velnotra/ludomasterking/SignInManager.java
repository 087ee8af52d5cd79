package com.velnotra.ludomasterking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Handles Google sign-in for Play Games and gives out the GamesClientWrapper and LeaderboardHelper
 * built for its activity. Sign-in can be silent or interactive. The interactive flow starts an
 * activity with request code 9004, and its result must be routed into onActivityResult. Either
 * success path marks GameController as signed in and then fetches the current Play Games player
 * into the public player field.
 */
public class SignInManager {
    /**
     * Set by each constructor call, so getInstance returns the most recently built manager, or
     * null before any is built.
     */
    private static SignInManager instance;
    private Activity activity;
    private GamesClientWrapper gamesClient;
    private LeaderboardHelper helper;
    public com.google.android.gms.games.Player player;

    public SignInManager(Activity activity) {
        instance = this;
        this.activity = activity;
        this.helper = new LeaderboardHelper(activity);
        this.gamesClient = new GamesClientWrapper(activity);
    }

    public static SignInManager getInstance() {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the 9004 request started by startSignIn are handled, and other request
        // codes are ignored.
        if (requestCode == 9004) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                result.getSignInAccount();
                GameController.getInstance().setSignedIn(true);
                fetchPlayer();
                return;
            }
            String message = result.getStatus().getStatusMessage();
            // An empty or missing status message falls back to a generic error string, so the
            // dialog is never blank.
            if (message == null || message.isEmpty()) {
                message = this.activity.getString(R.string.sign_in_other_error);
            }
            new AlertDialog.Builder(this.activity).setMessage(message).setNeutralButton(R.string.ok, (DialogInterface.OnClickListener) null).show();
        }
    }

    public boolean checkPlayServices() {
        int errorCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.activity);
        // Any code other than success shows Play services' own resolution dialog with request code
        // 9003 and returns false, so callers stop.
        if (errorCode != 0) {
            com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this.activity, errorCode, 9003, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            }).show();
            return false;
        }
        return true;
    }

    public boolean isSignedIn() {
        // Signed-in status comes each time from whether a last signed-in account exists, not from
        // a stored flag.
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this.activity);
        return account != null;
    }

    public void silentSignIn() {
        com.google.android.gms.tasks.Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this.activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn();
        task.addOnCompleteListener(this.activity, new com.google.android.gms.tasks.OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<GoogleSignInAccount> task2) {
                // A failed silent attempt is ignored, and the user can still sign in through
                // startSignIn.
                if (task2.isSuccessful()) {
                    GoogleSignInAccount account = task2.getResult();
                    GameController.getInstance().setSignedIn(true);
                    SignInManager.this.fetchPlayer();
                }
            }
        });
    }

    public void startSignIn() {
        if (!checkPlayServices()) {
            return;
        }
        Intent intent = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this.activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
        this.activity.startActivityForResult(intent, 9004);
        // The preference is written as soon as the sign-in screen is launched, before its outcome
        // is known.
        SharedPreferences prefs = GameController.getInstance().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_pssiq", true);
        ed.apply();
    }

    public void fetchPlayer() {
        if (!checkPlayServices() || !isSignedIn()) {
            return;
        }
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this.activity);
        com.google.android.gms.games.Games.getPlayersClient(this.activity, googleSignInAccount).getCurrentPlayer().addOnCompleteListener(this.activity, new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.games.Player>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.games.Player> task) {
                if (task.isSuccessful()) {
                    // player stays null until this lookup succeeds, and a failed lookup leaves the
                    // earlier value.
                    SignInManager.this.player = task.getResult();
                }
            }
        });
    }

    public GamesClientWrapper getGamesClient() {
        return this.gamesClient;
    }

    public LeaderboardHelper getHelper() {
        return this.helper;
    }
}
