/*
 * Plays single-player games on GameController as a user would, with frames paused and the clock
 * moved on in 16 ms steps by idle. The static helpers here are shared with other tests: openSetup
 * opens the setup screen, scriptDice and setDiceRandom put a chosen Random into the Dice's private
 * field by reflection, tap sends a down and up pair to the activity, and assertAt compares view
 * positions within half a pixel. The tests run a computer-versus-computer game to the results
 * dialog, check that setup is kept per seat count and the stakes follow the coins, let the
 * automatic settings play a human seat, and rotate the screen mid-game. Dice must be scripted
 * after Start, since each test builds its own activity and Dice.
 */
package com.velnotra.ludomasterking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

/**
 * The single-player game as a user plays it: the setup screen, Start, the turns, the results and
 * a rotation during a game.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

    /** Frames come only as the test moves the clock on, so nothing runs ahead of the test. */
    @Before
    public void holdFrames() {
        // Without pausing, Robolectric would run frames on its own and animations could finish
        // before the test sets up its dice or taps.
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock on frame by frame, so that animations run as on a device. */
    static void idle(long millis) {
        // Each pass moves the clock one 16 ms frame, the last pass only the rest: idle(20) moves
        // 16 ms and then 4 ms.
        for (long done = 0; done < millis; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - done)));
        }
    }

    /** The main menu's Play button opens the setup screen. */
    static GameController openSetup(GameController activity) {
        // idle(20) gives the fragment change and one frame time to run before the caller looks at
        // the setup views.
        activity.OnSingleplayerClick(null);
        idle(20);
        return activity;
    }

    static void setDiceRandom(Dice dice, Random random) throws Exception {
        // Replaces the Dice's private "random" field by reflection, so renaming that field breaks
        // every test that scripts the dice.
        Field field = Dice.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(dice, random);
    }

    /** The dice rolls these faces in turn and then the last one again and again. */
    static void scriptDice(Dice dice, int... faces) throws Exception {
        setDiceRandom(dice, new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                // The bound is ignored and face minus one is returned; once next passes the end,
                // min pins the index to the last face, so faces 6, 3, 1 give 6, 3, 1, 1, 1 and so
                // on.
                return faces[Math.min(next++, faces.length - 1)] - 1;
            }
        });
    }

    /** A finger lifted at (x, y) on the game screen; no view takes it, so the activity does. */
    static void tap(GameController activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events carry the same time and point, so the activity sees a single tap, not a
        // drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void assertAt(Point expected, View view) {
        // The half-pixel delta absorbs rounding between the board's integer points and the view's
        // float position.
        assertEquals(expected.x, view.getX(), 0.5f);
        assertEquals(expected.y, view.getY(), 0.5f);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Two computer seats, one of them moved to the yellow corner by taking its colour, play a free
     * game from Start to the results, and closing the results returns to the menu.
     */
    @Test
    public void computerSeatsPlayAWholeGameToTheResults() throws Exception {
        GameController activity = openSetup(Robolectric.buildActivity(GameController.class).setup().get());
        activity.findViewById(R.id.rb_2).performClick();
        // Clicking the type control turns seat 0 into a computer seat, which gets a random name at
        // once.
        activity.findViewById(R.id.player_0_type).performClick();
        String name = ((EditText) activity.findViewById(R.id.player_0_name)).getText().toString();
        assertTrue(activity.players[0].ai);
        assertFalse("a computer seat gets a random name", name.isEmpty());

        // Seat 0 takes the colour of the free seat 2 (bottom right) and so plays from there.
        activity.findViewById(R.id.player_0_color).performClick();
        idle(20);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Colour swatches are found by their tag; tag 7 cannot be clicked because seat 1 already
        // holds that colour.
        assertFalse("seat 1's colour is taken", picker.findViewById(android.R.id.content).findViewWithTag("7").isClickable());
        picker.findViewById(android.R.id.content).findViewWithTag("12").performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);

        activity.OnGameStartClick(null);
        idle(20);
        // A fixed seed of 3 makes every roll, and so the whole game, the same on each run.
        setDiceRandom(activity.dice, new Random(3));
        idle(400);
        // Seat 0 is inactive after Start because taking colour 12 moved its player to seat 2,
        // which carries the same name.
        assertFalse(activity.players[0].active);
        assertTrue(activity.players[2].active && activity.players[2].ai);
        assertEquals(name, activity.players[2].name);
        for (int seat : new int[]{1, 2}) {
            for (int n = 0; n < 4; n++) {
                assertAt(activity.board.getHomePosition(seat, n), activity.players[seat].pieces[n]);
            }
        }
        assertEquals(View.GONE, activity.findViewById(R.id.player_0_avatar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_2_avatar).getVisibility());
        assertAt(activity.board.getDicePosition(1), activity.dice);

        DialogFragment results = null;
        // Polls once a simulated second for the results fragment, giving up after 3600 seconds.
        for (int second = 0; second < 3600 && results == null; second++) {
            idle(1000);
            results = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gameFinishedDialog");
        }
        assertNotNull("the game ends within an hour", results);
        Player winner = activity.players[1].rank == 1 ? activity.players[1] : activity.players[2];
        Player loser = winner == activity.players[1] ? activity.players[2] : activity.players[1];
        assertTrue(winner.allFinished());
        assertEquals(2, loser.rank);
        // The winner's medal is looked up by the view id 1001.
        assertNotNull("the winner's medal", activity.findViewById(1001));
        Dialog dialog = results.getDialog();
        assertEquals(winner.name, text(dialog, R.id.nameFirst));
        // First place scores 3 points and second 1, shown as "3pts" and "1pt".
        assertEquals("3pts", text(dialog, R.id.pointsFirst));
        assertEquals(loser.name, text(dialog, R.id.nameSecond));
        assertEquals("1pt", text(dialog, R.id.pointsSecond));
        assertEquals(View.GONE, dialog.findViewById(R.id.medalThird).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.medalFourth).getVisibility());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof MainMenuFragment);
        // After a free game the coins are still the starting 1000.
        assertEquals(1000, activity.getCoins());
    }

    /**
     * The setup of each seat count is kept, the stakes follow the coins, the extended palette is
     * bought through the picker, and Start is refused when the coins no longer cover the fee.
     */
    @Test
    public void setupKeepsEachSeatCountAndStartChargesTheFee() {
        GameController activity = openSetup(Robolectric.buildActivity(GameController.class).setup().get());
        // Choosing three seats hides the fourth seat's name field.
        activity.findViewById(R.id.rb_3).performClick();
        assertEquals(3, activity.countActivePlayers());
        assertEquals(View.GONE, activity.findViewById(R.id.player_3_name).getVisibility());
        ((EditText) activity.findViewById(R.id.player_0_name)).setText("Ann");
        activity.onBackPressed();
        idle(20);

        openSetup(activity);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_3)).isChecked());
        assertEquals("Ann", activity.players[0].name);
        activity.findViewById(R.id.rb_2).performClick();
        // Each seat count keeps its own setup: two seats show an empty name, and going back to
        // three brings "Ann" back.
        assertEquals("", ((EditText) activity.findViewById(R.id.player_0_name)).getText().toString());
        activity.findViewById(R.id.rb_3).performClick();
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.player_0_name)).getText().toString());

        // 1000 coins cover a free game and 500 for the one human, not 2000.
        Spinner stakes = activity.findViewById(R.id.spinner);
        assertEquals(2, stakes.getCount());
        // The free game's row, reused for the 500 one, shows the amount and its icon again.
        View row = stakes.getAdapter().getView(1, stakes.getAdapter().getView(0, null, stakes), stakes);
        assertEquals("to play for 1,500", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.text1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
        stakes.setSelection(1);
        idle(20);
        // Picking the second entry sets the entry fee to 500.
        assertEquals(500, activity.getEntryFee());

        activity.findViewById(R.id.player_0_color).performClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_button).performClick();
        idle(20);
        // The palette unlock spends all 1000 coins, so 0 are left for the 500 fee chosen above.
        assertEquals(0, activity.getCoins());
        AlertDialog extended = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(extended.findViewById(android.R.id.content).findViewWithTag("39"));
        // The extended picker is dismissed without choosing, so only the coins have changed.
        extended.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        activity.OnGameStartClick(null);
        idle(20);
        // With 0 coins against a 500 fee, Start shows the not-enough-coins toast and opens the
        // shop instead of a game.
        assertEquals(activity.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof ShopListFragment);
    }

    /** With the automatic settings on, a human seat rolls and moves by itself. */
    @Test
    public void automaticSettingsPlayAHumanSeat() throws Exception {
        // The automatic settings are stored with commit() before the activity is built, so they
        // are in place when the game starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_auto_dice_roll", true).putBoolean("pref_auto_piece_move", true).commit();
        GameController activity = openSetup(Robolectric.buildActivity(GameController.class).setup().get());
        activity.findViewById(R.id.rb_2).performClick();
        // Seat 1 becomes a computer seat, so seat 0 is the only human and is played by the
        // automatic settings.
        activity.findViewById(R.id.player_1_type).performClick();
        activity.OnGameStartClick(null);
        idle(20);
        // The dice roll 6, then 3, then 1 for every roll after that.
        scriptDice(activity.dice, 6, 3, 1);
        // Waits in 100 ms steps, at most 100 of them, until the turn leaves seat 0.
        for (int step = 0; step < 100 && activity.getCurrentPlayer() == activity.players[0]; step++) {
            idle(100);
        }
        assertSame(activity.players[1], activity.getCurrentPlayer());
        // The first piece's step count after the scripted rolls shows the move was made without a
        // tap.
        assertEquals(4, activity.players[0].pieces[0].stepCount);
    }

    /** Turning the screen lays the board, the pieces, the dice and the avatars out again. */
    @Test
    public void rotationLaysTheGameOutAgain() {
        ActivityController<GameController> controller = Robolectric.buildActivity(GameController.class).setup();
        GameController activity = openSetup(controller.get());
        activity.findViewById(R.id.rb_2).performClick();
        activity.findViewById(R.id.player_1_type).performClick();
        activity.OnGameStartClick(null);
        idle(1000);
        PieceView moved = activity.players[1].pieces[3];
        // Step count and path position are set directly, so after rotating, the piece can only be
        // placed again from these fields.
        moved.stepCount = 5;
        moved.pathPosition = 17;

        // Adding the land qualifier switches the resources to landscape before the configuration
        // change is delivered.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        idle(100);
        Board board = activity.board;
        // In landscape the board is centred sideways, so its horizontal offset is larger than its
        // vertical one.
        assertTrue(board.getHorizontalOffset() > board.getVerticalOffset());
        for (int n = 0; n < 3; n++) {
            assertAt(board.getHomePosition(1, n), activity.players[1].pieces[n]);
        }
        // The moved piece must sit on the cell point for path position 17 in the new layout.
        assertAt(board.getCellPoint(moved, 17), moved);
        assertAt(board.getDicePosition(0), activity.dice);
        View avatar = activity.findViewById(R.id.player_0_avatar);
        // Seat 0's avatar sits 60 dp to the left of the board's horizontal offset.
        assertEquals(board.getHorizontalOffset() - (int) activity.dpToPx(60), avatar.getLeft());
    }
}
