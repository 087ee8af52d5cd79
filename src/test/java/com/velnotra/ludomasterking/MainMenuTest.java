/*
 * Drives GameController's main menu through a Robolectric-built activity, the way a user would.
 * Helpers find a shown Button by its exact label anywhere under the decor view, click it, and
 * drain the main looper, so that fragment transactions, dialogs and toasts have happened before
 * assertions run. Each test starts a fresh activity, through start() or a kept ActivityController,
 * then checks the fragment in R.id.fragmentLayout, the coins text and the saved preferences.
 * Preferences written by one activity are read by the next start, which is how saved coins, avatar
 * and bonus time are set up. resetStatics restores the statics that outlive an activity.
 */
package com.velnotra.ludomasterking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The main menu of GameController: start, HUD and coins, daily bonus, settings, back, rate, share. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); the daily bonus test moves the saved grant
     * time back by this much.
     */
    private static final long DAY = 86400000L;

    @After
    public void resetStatics() throws Exception {
        // OnMultiplayerClick leaves a MultiplayerManager behind; later tests expect none.
        Field field = MultiplayerManager.class.getDeclaredField("instance");
        // The field is private; setAccessible allows the static to be set to null so the next test
        // begins with no instance.
        field.setAccessible(true);
        field.set(null, null);
        // A start with a saved avatar id can leave this static pointing at another entry, so index
        // 0 is put back to keep avatar checks independent of test order.
        AvatarRegistry.selectedAvatar = AvatarRegistry.avatars.get(0);
    }

    private static GameController start() {
        // setup() runs the activity through create, start and resume; idling then runs work those
        // steps posted, such as fragment commits, before the test looks at the screen.
        GameController activity = Robolectric.buildActivity(GameController.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The shown button with exactly this label. */
    static Button button(GameController activity, String text) {
        // Searches the whole window, so buttons in the fragment and in the activity's own layout
        // are both found; returns null when nothing matches.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static Button find(View view, String text) {
        // isShown checks this view and all its ancestors, so a button under a hidden parent is
        // skipped and a label can be reused on screens that are not showing; contentEquals
        // compares against any CharSequence, including styled text.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Depth-first in child order, and the first match wins, so with two shown buttons of the
        // same label the earlier one in the tree is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown button with this label, as a user would. */
    static void click(GameController activity, String text) {
        Button button = button(activity, text);
        // Fails with the label in the message rather than a NullPointerException from
        // performClick.
        assertNotNull("no button " + text, button);
        button.performClick();
        // performClick runs the listener at once, but the fragment transactions and dialogs it
        // starts are posted; idling makes them visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment screen(GameController activity) {
        // The fragment in the screen container, which the tests compare by type to tell which
        // screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
    }

    private static String coinsText(GameController activity) {
        return ((TextView) activity.findViewById(R.id.coinsText)).getText().toString();
    }

    private static String title(Dialog dialog) {
        // AlertDialog's title view uses appcompat's alertTitle id, so the title is read from the
        // dialog's own view tree.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void assertMainMenuWithHud(GameController activity) {
        // The menu only counts as shown with its HUD when the menu fragment is in the container
        // and both the avatar and the coin bar are visible; settings hides the coin bar, as its
        // test checks.
        assertTrue(screen(activity) instanceof MainMenuFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerAvatar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coinsLayout).getVisibility());
    }

    @Test
    public void startShowsMainMenuWithAvatarCoinsAndBanner() {
        GameController activity = start();

        assertMainMenuWithHud(activity);
        // A first start with no saved coins shows 1,000, grouped with a comma.
        assertEquals("1,000", coinsText(activity));
        for (String label : new String[] {"Play", "Multiplayer", "Settings", "Achievements", "Leaderboard", "Rate", "Share"}) {
            assertNotNull("no button " + label, button(activity, label));
        }
        FrameLayout banner = activity.findViewById(R.id.ad_view_container);
        // The ad container is pinned to the bottom of its FrameLayout and holds exactly one view.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());

        // A later start shows the saved coins and avatar, and tries a silent sign-in after an
        // earlier sign-in.
        activity.getPreferences(0).edit().putInt("pref_c", 2500).putInt("pref_selected_avatar_id", 3)
                .putBoolean("pref_pssiq", true).commit();
        // The second activity reads what the first wrote, since getPreferences(0) is keyed by the
        // activity's class, not by the instance.
        GameController again = start();
        assertEquals("2,500", coinsText(again));
        ImageView avatar = again.findViewById(R.id.playerAvatar);
        // The avatar is checked by the resource its drawable was loaded from: saved id 3 gives
        // ic_avatar_3.
        assertEquals(R.drawable.ic_avatar_3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dailyBonusFirstRecordsTimeThenGrants500After24Hours() {
        // The controller is kept so the same activity can be paused and resumed; the test shows
        // the bonus check running again on each resume.
        ActivityController<GameController> controller = Robolectric.buildActivity(GameController.class).setup();
        GameController activity = controller.get();
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = activity.getPreferences(0);
        // The first start grants nothing but stores the current time as the last grant, so the key
        // is above zero while the coins stay at 1,000.
        assertTrue(prefs.getLong("pref_lc", 0) > 0);
        assertEquals("1,000", coinsText(activity));

        // Less than a day later nothing is granted.
        controller.pause();
        // One minute short of a day (DAY - 60000 ms ago), so the 24-hour rule is not met and the
        // total stays 1,000.
        prefs.edit().putLong("pref_lc", new Date().getTime() - DAY + 60000).apply();
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("1,000", coinsText(activity));

        controller.pause();
        // Exactly one day before now; by the time resume checks it, at least a full day has
        // passed.
        long lastGrant = new Date().getTime() - DAY;
        prefs.edit().putLong("pref_lc", lastGrant).apply();
        TextView coins = activity.findViewById(R.id.coinsText);
        List<String> shown = new ArrayList<>();
        // The watcher records every text the coins view shows from here on, so the test can see
        // the intermediate values of the count-up.
        coins.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        controller.resume();
        TextView delta = activity.findViewById(R.id.coinsAnimationText);
        // Right after resume, before any looper time passes, the +500 label is already shown.
        assertEquals(View.VISIBLE, delta.getVisibility());
        assertEquals("+500", delta.getText().toString());
        // Two seconds of looper time let the count-up and the hiding of the label finish.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1,500", coinsText(activity));
        // Counted up in steps, not set at once.
        assertTrue(shown.toString(), shown.size() > 10 && shown.get(0).equals("1,012"));
        assertEquals(View.GONE, delta.getVisibility());
        assertEquals(1500, prefs.getInt("pref_c", 0));
        // The grant time moves forward past the old value, so the next 24-hour window counts from
        // this grant.
        assertTrue(prefs.getLong("pref_lc", 0) > lastGrant);
    }

    @Test
    public void settingsSwitchIsSavedAndReadByTheNextGame() {
        GameController activity = start();
        click(activity, "Settings");

        assertTrue(screen(activity) instanceof SettingsFragment);
        // Settings replaces the menu in the container and hides the coin bar.
        assertEquals(View.GONE, activity.findViewById(R.id.coinsLayout).getVisibility());
        SettingsFragment settings = (SettingsFragment) screen(activity);
        RecyclerView list = settings.getListView();
        // Three rows: the sound, automatic dice roll and automatic piece move switches, keyed by
        // string resources.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] keys = {activity.getString(R.string.pref_sound_key), activity.getString(R.string.pref_auto_dice_roll_key),
                activity.getString(R.string.pref_auto_piece_move_key)};
        for (String key : keys) {
            assertTrue(settings.findPreference(key) instanceof androidx.preference.SwitchPreferenceCompat);
        }
        // Row 1 is the auto dice roll switch; clicking the row toggles it, and the value lands in
        // the default shared preferences, not the activity's own file.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(keys[1], false));

        // The next game reads the switch: the first human's dice rolls by itself.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(activity, "Play");
        click(activity, "Start");
        assertTrue(screen(activity) instanceof GameFragment);
        // After 300 ms of looper time the dice has a value without any tap, which is how the
        // switch shows up in a game.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.dice.getValue() > 0);
    }

    @Test
    public void backAsksToQuitFromMenuAndReturnsToMenuFromOtherScreens() {
        GameController activity = start();

        // On the main menu, back does not leave at once; it opens a quit dialog.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(activity.getString(R.string.quit_game), title(quit));
        ((AlertDialog) quit).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button only closes the dialog; the activity keeps running.
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());

        // Each of these screens returns straight to the menu on back, with no dialog, and the HUD
        // comes back.
        for (String label : new String[] {"Settings", "Play", "Multiplayer"}) {
            click(activity, label);
            assertFalse(screen(activity) instanceof MainMenuFragment);
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertMainMenuWithHud(activity);
        }
        // The avatar and the coin bar are themselves clickable: one opens the avatar picker, the
        // other the shop.
        activity.findViewById(R.id.playerAvatar).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof AvatarPickerFragment);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertMainMenuWithHud(activity);
        activity.findViewById(R.id.coinsLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof ShopListFragment);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertMainMenuWithHud(activity);

        // From a game and from the multiplayer lobby back asks whether to leave to the menu.
        click(activity, "Play");
        click(activity, "Start");
        assertTrue(screen(activity) instanceof GameFragment);
        // From a game, back asks first; the positive button goes to the menu.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.quit_to_main_menu), title(leave));
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertMainMenuWithHud(activity);
        // With Bluetooth on, hosting opens the lobby.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        click(activity, "Multiplayer");
        activity.findViewById(R.id.bluetoothHostButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof MultiplayerGameSetupFragment);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.quit_to_main_menu), title(leave));
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertMainMenuWithHud(activity);

        // A back on the menu that is then confirmed finishes the activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStorePageAndShareOpensChooser() {
        GameController activity = start();

        click(activity, "Rate");
        // getNextStartedActivity takes the intent the click started.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the end of the URI is checked: the details page for the app's package.
        assertTrue(rate.getData().toString().endsWith("details?id=com.velnotra.ludomasterking"));

        click(activity, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser; the inner intent is read back from
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.velnotra.ludomasterking"));
    }

    @Test
    public void playAndMultiplayerWithUnder500CoinsOpenShopWithToast() {
        GameController first = start();
        // The coins are written through a first activity, and a second one is started so that the
        // lowered total is read at start.
        first.getPreferences(0).edit().putInt("pref_c", 499).commit();
        GameController activity = start();
        // Below 1,000 the total has no grouping comma.
        assertEquals("499", coinsText(activity));

        // Both modes need at least 500 coins; with 499, each click opens the shop and shows the
        // not-enough-coins toast instead.
        for (String label : new String[] {"Play", "Multiplayer"}) {
            // Reset so the latest toast is the one from this click, not one left over from the
            // previous label.
            ShadowToast.reset();
            click(activity, label);
            assertTrue(screen(activity) instanceof ShopListFragment);
            assertEquals(activity.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
            // Back from the shop returns to the menu, ready for the next label.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }
}
