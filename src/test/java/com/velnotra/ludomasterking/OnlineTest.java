/*
 * Drives GameController under Robolectric to check its online features: a sign-in button that
 * fails without Play services, a silent sign-in at start, leaderboard and achievement screens
 * started for a result, quick-match, invitation and inbox rooms reaching the lobby, and the
 * achievement steps and leaderboard score sent at a game's end. Each test builds a fresh activity,
 * may store an account with signIn, clicks main-menu labels, and feeds screen results back through
 * onActivityResult. Other participants are simulated with
 * RealTimeMultiplayerClient.deliverForTest, and AchievementsClient and LeaderboardsClient test
 * hooks are used to read or clear the progress. signOut runs on both sides of every test, so no
 * account or room survives into the next one.
 */
package com.velnotra.ludomasterking;

import static com.velnotra.ludomasterking.GameRulesTest.place;
import static com.velnotra.ludomasterking.GameRulesTest.startHumanGame;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.idle;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.scriptDice;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.Invitation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Sign-in, leaderboard, achievements and online games through Play services and the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /** Signs out, in the library's own sign-in store and its in-memory copy, and leaves no online session behind. */
    @Before
    @After
    public void signOut() {
        // Clearing the stored account before and after each test keeps one test's signIn from
        // making the next activity start signed in.
        zzp.zzd(RuntimeEnvironment.getApplication()).clear();
        // getInstance is checked first because no multiplayer session may exist yet; when one
        // does, reset keeps a room from an earlier test out of the next.
        if (MultiplayerManager.getInstance() != null) {
            MultiplayerManager.getInstance().reset();
        }
    }

    /** Stores the account as a finished sign-in does (the library's zzp saves it to Storage and keeps it). */
    private static void signIn(GameController activity) {
        // Needs a created activity as its context, so it is called after start(); the menu clicks
        // that follow then find an account and skip the sign-in prompt.
        zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
    }

    private static GameController start() {
        // setup() runs the activity through create, start and resume, so the main menu is on
        // screen before any click.
        return Robolectric.buildActivity(GameController.class).setup().get();
    }

    private static void click(GameController activity, int label) {
        // MainMenuTest.click finds a button by its visible text, so the string resource is turned
        // into that text first.
        MainMenuTest.click(activity, activity.getString(label));
    }

    @Test
    public void signInButtonShowsPlayServicesErrorAndOnlineIsNotAvailable() {
        GameController activity = start();
        // Without Play services, the click ends in an error dialog and a toast instead of a
        // started sign-in activity.
        activity.findViewById(R.id.playServicesSignInButton).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services"));
        assertEquals(activity.getString(R.string.multiplayer_online_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The pref_pssiq flag stays false after the failed attempt; the next test sets it to true
        // before start to get the sign-in attempt at launch.
        assertFalse(activity.getPreferences(0).getBoolean("pref_pssiq", false));
    }

    @Test
    public void silentSignInAtStartShowsPlayServicesError() {
        // Activity.getPreferences(0) reads the file named after the activity's class, so this
        // writes where GameController will look; commit() makes the value stored before start()
        // runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("GameController", 0).edit().putBoolean("pref_pssiq", true).commit();
        GameController activity = start();
        // The library reports the missing Play services from its own handler thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped here and idled afterwards, so the error posted from the
            // library's thread is handled on the main thread before the assertions.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leaderboardSignedOutAsksForSignInUntilSignedIn() {
        GameController activity = start();
        // Signed out, the leaderboard click only prompts: a toast, the sign-in button shown, and
        // no activity started.
        click(activity, R.string.leaderboard);

        assertEquals(activity.getString(R.string.sign_in_needed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playServicesSignInButton).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The sign-in screen answers with the account, as the library's own sign-in activity does.
        activity.onActivityResult(9004, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        // No looper idling follows the result, so the button is hidden as soon as onActivityResult
        // returns with an account.
        assertEquals(View.GONE, activity.findViewById(R.id.playServicesSignInButton).getVisibility());
    }

    @Test
    public void leaderboardAndAchievementsSignedInOpenTheirScreens() {
        GameController activity = start();
        signIn(activity);

        click(activity, R.string.leaderboard);
        // getNextStartedActivityForResult takes the recorded start off the list, so the
        // achievements check below sees only its own intent.
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", leaderboard.intent.getAction());
        assertEquals(9001, leaderboard.requestCode);

        click(activity, R.string.achievements);
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals(9002, achievements.requestCode);
    }

    @Test
    public void quickGameReachesLobbyAndHearsAnotherParticipant() {
        GameController activity = start();
        signIn(activity);
        click(activity, R.string.multiplayer);
        click(activity, R.string.quick_match);

        // Room created: the waiting room opens; room connected: the lobby, with the player's id in the room.
        assertEquals(9007, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof MultiplayerGameSetupFragment);
        // The local participant id is read from the MultiplayerManager singleton, which signOut
        // resets after the test.
        assertEquals("p_player", MultiplayerManager.getInstance().getLocalParticipant().participantId);

        // The friend's setup message arrives only after the lobby is shown, so the participant row
        // is filled by the incoming message.
        friendJoins();

        TextView friend = activity.findViewById(R.id.participant_0_name);
        assertEquals(View.VISIBLE, friend.getVisibility());
        // The name shown is the participant_name field of the delivered setup.
        assertEquals("Friend", friend.getText().toString());
    }

    /** Another participant's setup reaches the room, taking seat 1. */
    private static void friendJoins() {
        // The JSON setup names the participant p_friend with the display name Friend; only the
        // name and id are checked by the callers.
        String setup = "{\"participant_id\":\"p_friend\",\"participant_name\":\"Friend\",\"participant_player_id\":1,"
                + "\"participant_color_id\":7,\"participant_avatar_id\":0,\"participant_last_message_id\":0,"
                + "\"coin_max_amount\":1000,\"participant_connected\":true}";
        // The setup travels as a PLAYER_SETUP_MESSAGE wrapped in a NetworkMessage with p_friend as
        // sender, serialised to JSON.
        String message = new NetworkMessage(1, MultiplayerManager.PLAYER_SETUP_MESSAGE, "p_friend", null, setup).toJson();
        // The JSON's bytes reach the room as if sent by p_friend.
        RealTimeMultiplayerClient.deliverForTest("p_friend", message.getBytes());
        // Idling lets the lobby's update from the message run before the caller reads the rows.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void invitingHostKeepsItsChoiceOfStakesWhenAPlayerJoins() {
        GameController activity = start();
        signIn(activity);
        click(activity, R.string.multiplayer);
        click(activity, R.string.invite_players);
        assertEquals(9006, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The invite screen's result lists one chosen player under the "players" extra.
        activity.onActivityResult(9006, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList("friend"))));
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof MultiplayerGameSetupFragment);
        Spinner stakes = activity.findViewById(R.id.spinner);
        assertTrue(stakes.isEnabled());
        // With the starting 1000 coins the stakes list has two entries, and the spinner stays
        // enabled for the inviting host.
        assertEquals("a free game and 500", 2, stakes.getCount());
        friendJoins();
        assertEquals("Friend", ((TextView) activity.findViewById(R.id.participant_0_name)).getText().toString());
        // The same count after the join shows that a player's arrival does not rebuild the host's
        // stakes.
        assertEquals(2, stakes.getCount());
    }

    @Test
    public void invitationAcceptedInTheInboxReachesTheLobby() {
        GameController activity = start();
        signIn(activity);
        click(activity, R.string.multiplayer);
        click(activity, R.string.invitations);
        assertEquals(9008, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Only the invitation id carries a value; the parcel methods return nothing useful and are
        // not exercised.
        Invitation invitation = new Invitation() {
            @Override
            public String getInvitationId() {
                return "invitation_1";
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        };
        // Returning the invitation as the inbox result leads to the same lobby and local
        // participant as a quick match.
        activity.onActivityResult(9008, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation));
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof MultiplayerGameSetupFragment);
        assertEquals("p_player", MultiplayerManager.getInstance().getLocalParticipant().participantId);
    }

    @Test
    public void waitingRoomCanBeCancelledBeforeTheRoomConnects() {
        GameController activity = start();
        signIn(activity);
        click(activity, R.string.multiplayer);
        // The button is clicked directly, without the helper's idling, so the queued tasks can be
        // run one at a time below.
        MainMenuTest.button(activity, activity.getString(R.string.quick_match)).performClick();
        // Only the room's creation and the waiting room it opens; the room has not connected.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(9007, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Cancelling the waiting room with a null intent must not throw; the test has no assertion
        // beyond that.
        activity.onActivityResult(9007, Activity.RESULT_CANCELED, null);
    }

    /** The steps each achievement got so far, read from the Play Games stand-in. */
    private static int[] steps(GameController activity, int[] achievements) {
        int[] steps = new int[achievements.length];
        for (int i = 0; i < achievements.length; i++) {
            // Progress is looked up by each achievement's id string, the same string resource the
            // game submits.
            steps[i] = AchievementsClient.stepsForTest(activity.getString(achievements[i]));
        }
        return steps;
    }

    private static void assertOneStepMore(int[] before, int[] after) {
        for (int i = 0; i < before.length; i++) {
            // Each entry must have risen by exactly one, e.g. 2 steps before means 3 after; a
            // second unlock or a missed one fails.
            assertEquals(before[i] + 1, after[i]);
        }
    }

    /** The current player's leaderboard score, read as LeaderboardHelper reads it; -1 without an entry. */
    private static long score(GameController activity) {
        LeaderboardScore entry = Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                .loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_leaderboard), 2, 0).getResult().get();
        // A missing entry maps to -1, which keeps "no score yet" apart from a score of 0.
        return entry == null ? -1 : entry.getRawScore();
    }

    @Test
    public void signedInACaptureAndTheFinishSubmitTheirAchievementsAndTheRankPoints() throws Exception {
        // Paused frames let idle advance the move animations step by step.
        ShadowChoreographer.setPaused(true);
        GameController activity = startHumanGame(2);
        signIn(activity);
        int[] capture = {R.string.achievement_my_place, R.string.achievement_go_away, R.string.achievement_really};
        int[] finish = {R.string.achievement_welcome, R.string.achievement_enjoyment, R.string.achievement_having_fun,
                R.string.achievement_whos_next, R.string.achievement_beginning, R.string.achievement_forward,
                R.string.achievement_path, R.string.achievement_not_looking_back};
        int[] captureBefore = steps(activity, capture), finishBefore = steps(activity, finish);
        LeaderboardsClient.clearForTest(); // a first finish: the player has no leaderboard entry yet
        assertEquals(-1, score(activity));

        // Three pieces home; a six takes the fourth onto the opponent on its last track cell, a second six home.
        PieceView[] mine = activity.players[0].pieces;
        for (int n = 0; n < 3; n++) {
            // Three pieces are put straight on the finish step and position, so only the fourth
            // has to move.
            place(mine[n], Board.finishStep, Board.finishPosition);
        }
        place(mine[3], 45, 44);
        place(activity.players[1].pieces[0], 38, 50);
        // scriptDice repeats its last face, so every roll in this test is a six.
        scriptDice(activity.dice, 6);
        tap(activity, 0, 0);
        // One pixel inside the piece's top-left corner lands the tap on that piece.
        tap(activity, mine[3].getX() + 1, mine[3].getY() + 1);
        idle(2500);
        // The opponent's piece is back at pathPosition -1 after being captured.
        assertEquals(-1, activity.players[1].pieces[0].pathPosition);
        assertOneStepMore(captureBefore, steps(activity, capture));
        // A capture alone leaves the finish achievements unchanged; they rise only when the game
        // finishes below.
        assertArrayEquals(finishBefore, steps(activity, finish));

        tap(activity, 0, 0);
        tap(activity, mine[3].getX() + 1, mine[3].getY() + 1);
        idle(2500);
        // The second six brings the last piece home, giving player 0 first place.
        assertEquals(1, activity.players[0].rank);
        // The score submitted equals getRankReward(1), and there was no entry before since the
        // leaderboard was cleared.
        assertEquals(activity.getRankReward(1), score(activity));
        assertOneStepMore(finishBefore, steps(activity, finish));
    }
}
