/*
 * Robolectric tests of the Ludo move and turn rules in GameController games started from the setup
 * screen. startHumanGame builds a game of human seats only, place sets a piece's step and cell
 * fields directly, and scriptDice or dice.setValue fix the rolls, so each test reaches a board
 * position at once and then taps. Frames are held paused before each test, so piece animations
 * advance only as far as the following idle calls let the clock run. That is why every move is
 * followed by an idle long enough for it to finish.
 */
package com.velnotra.ludomasterking;

import static com.velnotra.ludomasterking.SinglePlayerGameTest.assertAt;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.idle;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.openSetup;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.scriptDice;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.tap;
import static com.velnotra.ludomasterking.SinglePlayerGameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The Ludo rules the single-player game rests on, in games started from the setup screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** A free game of human seats only, so nothing moves unless the test taps; seat 0 is to roll. */
    static GameController startHumanGame(int seats) {
        GameController activity = openSetup(Robolectric.buildActivity(GameController.class).setup().get());
        activity.findViewById(seats == 2 ? R.id.rb_2 : R.id.rb_3).performClick();
        activity.findViewById(R.id.player_1_type).performClick();
        if (seats == 3) {
            activity.findViewById(R.id.player_2_type).performClick();
        }
        activity.OnGameStartClick(null);
        idle(1000);
        return activity;
    }

    /**
     * Only the fields change; the view stays where it was until the player's pieces are refreshed,
     * as tapOnAPieceMovesThatPiece does. A pathPosition of -1 is a piece in base.
     */
    static void place(PieceView piece, int step, int cell) {
        piece.stepCount = step;
        piece.pathPosition = cell;
    }

    /**
     * A piece leaves its base only on a six and not while an own piece holds the entry square; no
     * move lands on an own piece or goes past the finish, which any number of pieces may share.
     */
    @Test
    public void movesFollowTheRules() {
        GameController activity = startHumanGame(2);
        PieceView[] own = activity.players[0].pieces;
        // setValue fixes the face without rolling, so isMoveValid is checked against a known
        // number.
        activity.dice.setValue(5);
        assertFalse(activity.isMoveValid(own[0]));
        activity.dice.setValue(6);
        assertTrue(activity.isMoveValid(own[0]));

        // Step 1 on seat 0's entry cell, which now blocks own[0] from leaving base even on a six.
        place(own[1], 1, Board.startPositions[0]);
        assertFalse("the entry square holds an own piece", activity.isMoveValid(own[0]));
        // Step 7 is six steps past own[1] at step 1, so own[1] would land on its own piece, while
        // own[2] itself moves on to step 13.
        place(own[2], 7, 6);
        assertFalse("six steps on is an own piece", activity.isMoveValid(own[1]));
        assertTrue(activity.isMoveValid(own[2]));

        // From step 55 a 3 reaches step 58, beyond the finish, while the 2 below reaches it
        // exactly at step 57.
        place(own[3], 55, 103);
        activity.dice.setValue(3);
        assertFalse("past the finish", activity.isMoveValid(own[3]));
        place(own[2], Board.finishStep, Board.finishPosition);
        activity.dice.setValue(2);
        assertTrue("exactly onto the finish, where another piece is", activity.isMoveValid(own[3]));
    }

    /**
     * Taps roll and move: a six brings a piece out and gives another roll, landing on an opponent
     * sends that piece back to its slot in the base, and a third six passes the turn unplayed.
     */
    @Test
    public void tapsMovePiecesAndLandingOnAnOpponentSendsItHome() throws Exception {
        GameController activity = startHumanGame(2);
        PieceView mine = activity.players[0].pieces[0];
        PieceView theirs = activity.players[1].pieces[2];
        // Cell 6 is where seat 0's piece stands after a six from the entry square (step 7), so the
        // second move captures this piece.
        place(theirs, 46, 6);
        scriptDice(activity.dice, 6, 6, 6);

        // The tap at (0, 0) rolls; the next tap, one pixel inside the piece's top-left corner,
        // picks that piece.
        tap(activity, 0, 0);
        tap(activity, mine.getX() + 1, mine.getY() + 1);
        idle(1000);
        assertEquals(1, mine.stepCount);
        assertAt(activity.board.getCellPoint(mine, Board.startPositions[0]), mine);

        tap(activity, 0, 0);
        tap(activity, mine.getX() + 1, mine.getY() + 1);
        idle(2500);
        assertEquals(6, mine.pathPosition);
        assertAt(activity.board.getCellPoint(mine, 6), mine);
        assertEquals(0, theirs.stepCount);
        assertEquals(-1, theirs.pathPosition);
        assertAt(activity.board.getHomePosition(1, 2), theirs);

        // The third six passes the turn at once to seat 1, and the piece stays at step 7.
        tap(activity, 0, 0);
        assertSame(activity.players[1], activity.getCurrentPlayer());
        idle(2500);
        assertEquals(7, mine.stepCount);
    }

    /** A tap on the middle of a piece moves that piece, not its neighbour on the next cell. */
    @Test
    public void tapOnAPieceMovesThatPiece() throws Exception {
        GameController activity = startHumanGame(2);
        PieceView[] mine = activity.players[0].pieces;
        place(mine[0], 1, 0);
        place(mine[1], 2, 1);
        // Moves the views to the cells just placed, so the two pieces stand on neighbouring cells
        // 0 and 1.
        activity.players[0].refreshPieces();
        idle(100);
        scriptDice(activity.dice, 3);

        tap(activity, 0, 0);
        // Tapping the piece's centre keeps clear of mine[1] on the next cell; 1 + 3 = 4 moves only
        // mine[0].
        tap(activity, mine[0].getX() + mine[0].getWidth() / 2, mine[0].getY() + mine[0].getHeight() / 2);
        idle(1000);
        assertEquals(4, mine[0].stepCount);
        assertEquals(2, mine[1].stepCount);
    }

    /**
     * With no move a player whose pieces are all in base rolls up to three times, one with a piece
     * out passes at once, and the turn skips a finished seat and a seat that takes no part.
     */
    @Test
    public void noMoveRollsAgainOrPassesAndTheTurnSkipsFinishedAndAbsentSeats() throws Exception {
        GameController activity = startHumanGame(3);
        // Seat 1 is marked finished and seat 2 gets a piece out at step 55, so a 5 (step 60) gives
        // it no move.
        activity.players[1].finished = true;
        place(activity.players[2].pieces[0], 55, 123);
        // Seat 0 rolls 1, 2 and 3 with all pieces in base and keeps the turn until the third roll;
        // seat 2 then rolls the 5.
        scriptDice(activity.dice, 1, 2, 3, 5);

        tap(activity, 0, 0);
        tap(activity, 0, 0);
        assertSame(activity.players[0], activity.getCurrentPlayer());
        tap(activity, 0, 0);
        assertSame("seat 1 has finished", activity.players[2], activity.getCurrentPlayer());
        idle(1000);
        tap(activity, 0, 0);
        assertSame("seat 3 takes no part", activity.players[0], activity.getCurrentPlayer());
    }

    /**
     * Seats are ranked in the order they finish and the one left over gets the next rank; the human
     * who finishes first collects the reward once, and the results list ranks, names and points.
     */
    @Test
    public void ranksAndTheRewardReachTheResults() {
        GameController activity = openSetup(Robolectric.buildActivity(GameController.class).setup().get());
        activity.findViewById(R.id.rb_3).performClick();
        activity.findViewById(R.id.player_2_type).performClick();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        idle(20);
        activity.OnGameStartClick(null);
        idle(20);
        assertEquals("500 for each of the two humans", 0, activity.getCoins());

        // Seat 0 finishing first is a human finishing first: it gets rank 1 and 1500 coins, 500
        // per seat in this three-seat game.
        activity.onPlayerFinished(0);
        assertEquals(1, activity.players[0].rank);
        assertEquals("500 for each of the three seats", 1500, activity.getCoins());
        // Seat 2 finishes second, which leaves seat 1 over with rank 3; the coins stay at 1500, so
        // the reward was paid once and already saved.
        activity.onPlayerFinished(2);
        assertEquals(2, activity.players[2].rank);
        assertEquals(3, activity.players[1].rank);
        assertEquals(1500, activity.getCoins());
        assertEquals(1500, activity.getPreferences(0).getInt("pref_c", 0));

        idle(20);
        // The results dialog is found through its fragment tag; ranks 1 to 3 score 5, 3 and 1
        // points, and a three-seat game hides the fourth row.
        Dialog results = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gameFinishedDialog")).getDialog();
        assertEquals(activity.players[0].name, text(results, R.id.nameFirst));
        assertEquals("5pts", text(results, R.id.pointsFirst));
        assertEquals(activity.players[2].name, text(results, R.id.nameSecond));
        assertEquals("3pts", text(results, R.id.pointsSecond));
        assertEquals(activity.players[1].name, text(results, R.id.nameThird));
        assertEquals("1pt", text(results, R.id.pointsThird));
        assertEquals(View.GONE, results.findViewById(R.id.medalFourth).getVisibility());

        // Closing the results leaves the game once: one main menu opens.
        int[] menus = {0};
        // Counts MainMenuFragment attachments; false leaves child fragment managers out of the
        // callbacks.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
                menus[0] += fragment instanceof MainMenuFragment ? 1 : 0;
            }
        }, false);
        ((AlertDialog) results).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(1, menus[0]);
    }
}
