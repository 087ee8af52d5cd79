package com.velnotra.ludomasterking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Handles Google sign-in for the game. getInstance returns the most recently constructed manager.
 */
public class SignInManager {
    private static SignInManager instance;
    private Activity activity;
    private GamesClientWrapper gamesClient;
    private LeaderboardHelper helper;
    public com.google.android.gms.games.k player;

    /**
     * Overwrites the static instance, so constructing a second manager replaces the first for
     * every caller.
     */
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
        // 9004 is the request code startSignIn launches with; results for other codes are ignored
        // here.
        if (requestCode == 9004) {
            com.google.android.gms.auth.api.signin.e result = c.b.b.a.a.a.a_2.f.a(intent);
            if (result.b()) {
                result.a();
                GameController.getInstance().setSignedIn(true);
                fetchPlayer();
                return;
            }
            String message = result.getStatus().y0();
            // Falls back to a generic string when the status carries no message or an empty one.
            if (message == null || message.isEmpty()) {
                message = this.activity.getString(R.string.sign_in_other_error);
            }
            new AlertDialog.Builder(this.activity).setMessage(message).setNeutralButton(R.string.ok, (DialogInterface.OnClickListener) null).show();
        }
    }

    public boolean checkPlayServices() {
        // Any nonzero result counts as unavailable: a dialog with request code 9003 is shown and
        // false is returned.
        int errorCode = com.google.android.gms.common.e.a().b(this.activity);
        if (errorCode != 0) {
            com.google.android.gms.common.e.a().a(this.activity, errorCode, 9003, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            }).show();
            return false;
        }
        return true;
    }

    public boolean isSignedIn() {
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(this.activity);
        return account != null;
    }

    public void silentSignIn() {
        // The result is delivered to the activity. On failure nothing happens and the controller's
        // signed-in flag is not set.
        c.b.b.a.g.h<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(this.activity, GoogleSignInOptions.q).k();
        task.a(this.activity, new c.b.b.a.g.c_2<GoogleSignInAccount>() {
            @Override
            public void a(c.b.b.a.g.h<GoogleSignInAccount> task2) {
                if (task2.e()) {
                    GoogleSignInAccount account = task2.b();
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
        Intent intent = com.google.android.gms.auth.api.signin.a_2.a(this.activity, GoogleSignInOptions.q).h();
        this.activity.startActivityForResult(intent, 9004);
        // The flag is written right after the sign-in screen is launched, whether or not sign-in
        // later succeeds.
        SharedPreferences prefs = GameController.getInstance().getPreferences(0);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pref_pssiq", true);
        ed.apply();
    }

    public void fetchPlayer() {
        // Returns early without Play services or an account. On success player is filled in
        // asynchronously and stays null until the task completes.
        if (!checkPlayServices() || !isSignedIn()) {
            return;
        }
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.a(this.activity);
        com.google.android.gms.games.d.d(this.activity, googleSignInAccount).h().a(this.activity, new c.b.b.a.g.c_2<com.google.android.gms.games.k>() {
            @Override
            public void a(c.b.b.a.g.h<com.google.android.gms.games.k> task) {
                if (task.e()) {
                    SignInManager.this.player = task.b();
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
