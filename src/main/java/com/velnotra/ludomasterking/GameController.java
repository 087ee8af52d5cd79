/*
 * Runs the whole app as one activity: it swaps menu, setup, shop, settings and game fragments into
 * one container, keeps the coin balance, avatar unlocks and the color unlock in private
 * preferences, and drives a four-seat board game. A game starts in loadGameSettings, which calls
 * startTurn and rollDiceIfAllowed. A tap or a timed call then goes through rollDice and
 * performMove, and onPieceMoved, once a move ends, either grants another roll on a six or hands
 * the dice to the next seat through startTurn. Turn state lives in fields these methods share:
 * currentPlayer, rollsThisTurn, consecutiveSixes, canRollDice and awaitingPieceChoice, and most
 * turn methods do nothing unless gameState is Running. In multiplayer, the seat owned by this
 * device sends its rolls and moves through MultiplayerManager, while applyRemoteRoll and
 * movePieceTo replay values received for other seats.
 */
package com.velnotra.ludomasterking;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Single activity that runs the menus, the setup screens and the turn loop, and publishes itself
 * through getInstance. Throughout this class a seat takes part in the game when its active flag
 * is true. countActivePlayers, setActivePlayers and every seat loop rely on that meaning.
 */
public class GameController extends androidx.appcompat.app.AppCompatActivity implements AvatarPickerFragment.OnAvatarSelectedListener, ShopListFragment.OnShopItemSelectedListener, BluetoothDeviceListDialogFragment.DeviceSelectListener, WifiP2pDeviceListDialogFragment.DeviceSelectedListener {
    /**
     * Assigned in onCreate and returned by getInstance. Several methods here read state through
     * getInstance() rather than this, and the toast runnables use it as their context.
     */
    private static GameController instance;

    private AdManager adManager;
    /**
     * avatarSlot and avatarTarget are filled by showAvatarPicker and read later in
     * onAvatarSelected, so the picker result reaches the right seat and the right image view.
     */
    private int avatarSlot;
    private ImageView avatarTarget;
    public Board board = null;

    private BillingManager purchaseManager;
    /**
     * When true, the next ACTION_UP touch calls rollDice, which clears it before rolling so one
     * tap gives one roll.
     */
    private boolean canRollDice;
    /**
     * Rolls made in the current turn. startTurn resets it to 0, and rollDice and applyRemoteRoll
     * compare it with 3 to cap re-rolls while every piece is still in base.
     */
    private int rollsThisTurn = 0;
    /**
     * Sixes rolled in the current turn. It is reset only by startTurn, and reaching 3 ends the
     * turn at once through showRollPrompt.
     */
    private int consecutiveSixes = 0;
    /**
     * Schedules the delayed automatic actions: rollDiceDelayed for rolls and playTurnDelayed for
     * piece moves.
     */
    private AutoPlayer turnTimer;
    /**
     * Seat index whose turn it is. loadGameSettings sets it to -1 so that nextActivePlayer starts
     * its search at seat 0, and startTurn skips the highlight reset while it is -1.
     */
    private int currentPlayer;
    /**
     * autoDiceRoll and autoPieceMove are read from the default shared preferences each time
     * loadGameSettings starts a game, so a settings change applies from the next game.
     */
    private boolean autoDiceRoll;
    private boolean autoPieceMove;
    private boolean soundEnabled;
    private SoundPool soundPool;
    /**
     * Eight sound handles loaded in onCreate. playSound picks a random one of indices 0 to 2 for
     * kind 0 and of 3 to 4 for kind 1, and uses indices 5, 6 and 7 for kinds 2, 3 and 4.
     */
    private int[] soundIds;
    private Random random;
    /**
     * Pool of highlight views for move targets. It is created at the end of loadGameSettings and
     * set to null by leaveGame, so getAnimator, queueAnimation and performMove all check it for
     * null.
     */
    public SquareViewPool moveAnimator = null;
    public Dice dice = null;
    /**
     * Loaded from "pref_c" with 1000 as the first-run value, and changed only through addCoins,
     * which also saves it and animates the change.
     */
    private int coins;
    /**
     * Fee charged by addCoins when a single or multiplayer game starts. onPlayerFinished reads it
     * for the 10000-coin achievement.
     */
    private int entryFee;
    /**
     * Prize that onPlayerFinished pays at most once and then clears to 0 after any seat finishes.
     */
    private int pendingReward;
    /**
     * 1 once buyExtendedColors has run, persisted as "pref_cp". expandPositions and
     * getColorsUnlocked read it.
     */
    private int colorsUnlocked;
    /**
     * Color index marked in the picker, with -1 meaning none. showColorPicker seeds it and
     * ColorSelected updates it.
     */
    public int selectedColor = -1;
    private ColorPickerDialogFragment colorPickerDialog;
    /**
     * View that opened the color picker. buyExtendedColors clicks it again so the picker reopens
     * with the newly bought colors.
     */
    private View pickerAnchor;
    private AvatarPickerFragment avatarDialog;
    private androidx.appcompat.app.AlertDialog loadingDialog;
    private androidx.appcompat.app.AlertDialog videoLoadingDialog;
    private BluetoothDeviceListDialogFragment bluetoothDialog;
    private WifiP2pDeviceListDialogFragment wifiP2pDialog;
    /**
     * Progress overlay passed in by a device dialog. It is shown on device selection and hidden
     * again by onConnectionFailed.
     */
    private View overlayView;
    private GameFinishedDialogFragment gameFinishedDialog;

    private MultiplayerFragment multiplayerFragment;

    private MultiplayerGameSetupFragment multiplayerSetupFragment;
    /**
     * Always four seats, built in onCreate with array index equal to seat. Every seat loop in this
     * class is hard-coded to 4.
     */
    public Player[] players;

    /**
     * Created on the main thread in onCreate, so runnables posted to it, for example from
     * connection callbacks, run on the main thread.
     */
    public Handler uiHandler;
    /**
     * Current screen. onBackPressed and onConfigurationChanged branch on it, and ShowAchievements
     * and ShowLeaderboard only reveal the sign-in button on MainMenu.
     */
    private Screen screen;
    private GameMode gameMode;
    /**
     * Running from loadGameSettings until leaveGame or resetToMenu sets Idle. rollDice,
     * performMove, onPieceMoved, movePieceTo and applyRemoteRoll ignore calls unless it is
     * Running.
     */
    public GameState gameState;
    /**
     * Set when a roll leaves the player to pick a piece. onTouchEvent then picks the nearest valid
     * piece, performMove clears it, and onConfigurationChanged redraws the highlights while it is
     * set.
     */
    private boolean awaitingPieceChoice = false;

    public enum GameState {
        Running,
        Idle
    }

    private enum GameMode {
        Singleplayer,
        Multiplayer
    }

    private enum Screen {
        MainMenu,
        GameSetup,
        MultiplayerScreen,
        MultiplayerGameSetup,
        Game,
        Settings,
        Avatars,
        Shop
    }

    /**
     * Straight-line distance between two points. For example (0,0) and (3,4) give 5.0.
     */
    private double distanceBetween(int i, int i2, int i3, int i4) {
        return vectorLength(i - i3, i2 - i4);
    }

    /**
     * Unlocks the avatar in memory and persists "pref_a_<id>_u". loadSelectedAvatar reads these
     * keys by list index, so restoring the unlock relies on an avatar's id matching its position
     * in AvatarRegistry.avatars.
     */
    private void markAvatarUnlocked(AvatarRegistry.Avatar avatar) {
        AvatarRegistry.unlockAvatar(avatar);
        getPreferences(MODE_PRIVATE).edit().putBoolean("pref_a_" + avatar.id + "_u", true).apply();
    }

    /**
     * Exchanges only active, ai and name. Pieces, colors and positions stay with the seat index.
     */
    private void swapPlayers(int i, int i2) {
        // All six values are read before any write, so neither seat's fields are overwritten
        // before they are copied.
        Player[] playerArr = this.players;
        boolean z = playerArr[i].active;
        boolean z2 = playerArr[i].ai;
        String str = playerArr[i].name;
        boolean z3 = playerArr[i2].active;
        boolean z4 = playerArr[i2].ai;
        String str2 = playerArr[i2].name;
        playerArr[i].active = z3;
        playerArr[i].ai = z4;
        playerArr[i].name = str2;
        playerArr[i2].active = z;
        playerArr[i2].ai = z2;
        playerArr[i2].name = str;
    }

    private double vectorLength(int i, int i2) {
        // Square root of the sum of squares, computed on int products before the conversion to
        // double.
        return Math.sqrt((double) ((i * i) + (i2 * i2)));
    }

    /**
     * Runs once when a singleplayer game starts. Seats are visited in order and each swap takes
     * effect at once, so if seats 0 and 2 point at each other, seat 2's swap reverses seat 0's.
     * swapTarget is not cleared here.
     */
    private void applySwaps() {
        for (int i = 0; i < 4; i++) {
            if (this.players[i].swapTarget != -1) {
                swapPlayers(i, this.players[i].swapTarget);
            }
        }
    }

    // Grants a daily bonus once 24 hours have passed since the last one
    private void grantDailyBonus() {
        // "pref_lc" holds the time of the last bonus in epoch milliseconds, and 0 means no bonus
        // time has been stored yet.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        long time = preferences.getLong("pref_lc", 0);
        // A stored time that is due adds 500 coins and restarts the interval from now. A stored
        // time that is not yet due changes nothing.
        if (time > 0) {
            if (new Date().getTime() - 86400000 >= time) {
                addCoins(500);
                preferences.edit().putLong("pref_lc", new Date().getTime()).apply();
                return;
            }
            return;
        }
        // First launch only stamps the clock, so the first bonus arrives a full day later rather
        // than at once.
        if (time == 0) {
            preferences.edit().putLong("pref_lc", new Date().getTime()).apply();
        }
    }

    /**
     * Counts seats that are both active and finished, so leftover flags on inactive seats are not
     * counted.
     */
    private int countFinishedPlayers() {
        int i = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            if (this.players[i2].active && this.players[i2].finished) {
                i++;
            }
        }
        return i;
    }

    private void loadSelectedAvatar() {
        // The stored avatar id defaults to 0. In the same pass over the registry, each avatar
        // whose unlock flag is stored is unlocked, and the one whose id matches is made current
        // and drawn in the HUD if that view exists.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        int i = preferences.getInt("pref_selected_avatar_id", 0);
        for (int i2 = 0; i2 < AvatarRegistry.avatars.size(); i2++) {
            if (preferences.getBoolean("pref_a_" + i2 + "_u", false)) {
                AvatarRegistry.unlockAvatar(AvatarRegistry.avatars.get(i2));
            }
            if (AvatarRegistry.avatars.get(i2).id == i) {
                AvatarRegistry.selectedAvatar = AvatarRegistry.avatars.get(i2);
                ImageView imageView = (ImageView) findViewById(R.id.playerAvatar);
                if (imageView != null) {
                    imageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), AvatarRegistry.selectedAvatar.imageResId, null));
                }
            }
        }
    }

    private boolean isCurrentPlayerAutomated() {
        // Only the ai flag counts here; autoDiceRoll and autoPieceMove are checked separately by
        // the callers.
        if (this.players[this.currentPlayer].ai) {
            return true;
        }
        return false;
    }

    private void showNotEnoughCoins() {
        // The shop opens first, so the toast appears over the shop screen.
        ShowShop(null);
        Toast.makeText(this, getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns to the main menu from any screen and leaves the seat table blank. The cached picker
     * and multiplayer fragments are dropped, gameState becomes Idle, and the menu fragment
     * replaces whatever is shown.
     */
    private void resetToMenu() {
        this.colorPickerDialog = null;
        this.pickerAnchor = null;
        this.multiplayerFragment = null;
        this.multiplayerSetupFragment = null;
        this.gameState = GameState.Idle;
        this.screen = Screen.MainMenu;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout, new MainMenuFragment());
        transaction.commit();
        setHudVisibility(View.VISIBLE);
        // The multiplayer session is reset only when a manager exists and the mode is Multiplayer.
        if (!(MultiplayerManager.getInstance() == null || this.gameMode != GameMode.Multiplayer)) {
            MultiplayerManager.getInstance().reset();
        }
        // Every seat is deactivated, so a new game must mark its seats active again through
        // setActivePlayers or the multiplayer setup.
        for (int i = 0; i < 4; i++) {
            this.players[i].active = false;
        }
    }

    private void showQuitGameDialog() {
        androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
        new QuitDialogFragment().show(g, "quitGameDialog");
    }

    private void showQuitToMenuDialog() {
        androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
        new QuitToMenuDialogFragment().show(g, "quitToMainMenuDialog");
    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        // Asks the ads library for an anchored banner as wide as the screen in dp, which is pixels
        // divided by density. For example 1080 px at density 3.0 gives 360 dp.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    public static GameController getInstance() {
        return instance;
    }

    /**
     * Shows or hides both HUD elements: the avatar and the coin bar.
     */
    private void setHudVisibility(int visibility) {
        findViewById(R.id.playerAvatar).setVisibility(visibility);
        findViewById(R.id.coinsLayout).setVisibility(visibility);
    }

    /**
     * Shows the change as a floating "+N" or "-N" label, then counts the coin bar's number toward
     * the new total. The caller must already have updated coins, which addCoins does.
     */
    private void animateCoinChange(int i) {
        final TextView textView = (TextView) findViewById(R.id.coinsAnimationText);
        textView.setText((i > 0 ? "+" : "-") + formatCoins(Math.abs(i)));
        textView.setVisibility(View.VISIBLE);
        // The label fades to alpha 0 over 800 ms. The end listener hides it and resets alpha to 1
        // so the next change starts fully visible.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(textView, View.ALPHA, new float[]{0.0f});
        ofFloat.setDuration(800);
        ofFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                textView.setVisibility(View.GONE);
                textView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        ofFloat.start();
        // 8 is View.GONE. A hidden coin bar is shown for the count and hidden again once the count
        // reaches the total.
        final TextView textView2 = (TextView) findViewById(R.id.coinsText);
        boolean z = true;
        if (textView2.getVisibility() != 8) {
            z = false;
        }
        if (z) {
            findViewById(R.id.coinsLayout).setVisibility(View.VISIBLE);
        }
        // Count the displayed coins towards the new total in 40 steps
        final int i2 = i / 40;
        final boolean z2 = z;
        // Each tick parses the displayed number back with the same locale that formatCoins used,
        // adds one step and reposts after 10 ms until it reaches or passes coins, then writes the
        // exact total. For example, 1000 to 1500 uses a step of 12 and stops after 42 ticks at
        // 1504, which is then replaced by 1500. A change smaller than 40 has a step of 0, so the
        // first tick writes the total directly.
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int i;
                try {
                    i = NumberFormat.getNumberInstance(Locale.getDefault()).parse(textView2.getText().toString()).intValue() + i2;
                } catch (ParseException unused) {
                    // Text that does not parse restarts the count from 0.
                    i = 0;
                }
                textView2.setText(formatCoins(i));
                if ((i2 > 0 && i < coins) || (i2 < 0 && i > coins)) {
                    uiHandler.postDelayed(this, 10);
                } else if (i != coins) {
                    textView2.setText(formatCoins(coins));
                    if (z2) {
                        findViewById(R.id.coinsLayout).setVisibility(View.GONE);
                    }
                } else if (z2) {
                    findViewById(R.id.coinsLayout).setVisibility(View.GONE);
                }
            }
        }, 10);
    }

    /**
     * Counts seats whose active flag is set, whether or not they have finished.
     */
    public int countActivePlayers() {
        int i = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            if (this.players[i2].active) {
                i++;
            }
        }
        return i;
    }

    public int getDiceValue() {
        return this.dice.getValue();
    }

    /**
     * Decides how the current seat's first roll happens. In singleplayer, an AI seat or the
     * auto-roll setting schedules a roll after 200 ms, and a human seat gets tap rolling. In
     * multiplayer, only the seat owned by the local participant may roll here: with auto-roll it
     * is scheduled, otherwise tapping is enabled, and any other seat returns without changing
     * canRollDice.
     */
    public void rollDiceIfAllowed() {
        GameMode gameMode2 = this.gameMode;
        if (gameMode2 == GameMode.Singleplayer) {
            if (isCurrentPlayerAutomated() || this.autoDiceRoll) {
                this.turnTimer.rollDiceDelayed(200);
                return;
            }
        } else if (gameMode2 != GameMode.Multiplayer || this.currentPlayer != MultiplayerManager.getInstance().getLocalParticipant().slot) {
            return;
        } else {
            if (this.autoDiceRoll) {
                this.turnTimer.rollDiceDelayed(200);
                return;
            }
        }
        this.canRollDice = true;
    }

    /**
     * The tapped view is a color swatch group whose tag holds its color index. The previous
     * selection is found by that tag through the grandparent and its border removed before this
     * swatch gets the border. The index is then parsed from the tag.
     */
    public void ColorSelected(View view) {
        if (view instanceof ViewGroup) {
            if (Build.VERSION.SDK_INT >= 16) {
                if (this.selectedColor > -1) {
                    ((View) view.getParent().getParent()).findViewWithTag(String.valueOf(this.selectedColor)).setBackground(null);
                }
                view.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.color_border, null));
            }
            this.selectedColor = Integer.valueOf(view.getTag().toString());
            androidx.core.widget.ImageViewCompat.getImageTintList((ImageView) ((ViewGroup) view).getChildAt(0)).getDefaultColor();
        }
    }

    /**
     * Fixed 750-coin reward for a watched rewarded video.
     */
    public void grantVideoReward() {
        addCoins(750);
    }

    /**
     * Also stamps "pref_ltrvas" even when no dialog is showing. canShowVideoAd measures its
     * cooldown from this stamp.
     */
    public void dismissVideoLoadingDialog() {
        androidx.appcompat.app.AlertDialog dialog = this.videoLoadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.videoLoadingDialog.dismiss();
        }
        getPreferences(MODE_PRIVATE).edit().putLong("pref_ltrvas", new Date().getTime()).apply();
    }

    /**
     * Closes the dialog opened by showLoadingDialog if it is still on screen.
     */
    public void dismissLoadingDialog() {
        androidx.appcompat.app.AlertDialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * True when at most one active seat is still racing. For example, 4 active with 3 finished
     * gives true, and 4 active with 2 finished gives false.
     */
    boolean isAllButOneFinished() {
        return countFinishedPlayers() >= countActivePlayers() - 1;
    }

    /**
     * refreshBluetoothDialog and closeBluetoothDialog are no-ops until
     * OnMultiplayerBluetoothClient has created the dialog.
     */
    public void refreshBluetoothDialog() {
        if (this.bluetoothDialog != null) {
            this.bluetoothDialog.refreshLists();
        }
    }

    public void closeBluetoothDialog() {
        if (this.bluetoothDialog != null) {
            this.bluetoothDialog.resetScanButton();
        }
    }

    /**
     * Posted to uiHandler so the toast and leaveGame's fragment change run on the main thread.
     */
    public void onOpponentDisconnected() {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.opponent_disconnected, true);
                leaveGame();
            }
        });
    }

    /**
     * Hides the overlay that a device selection showed.
     */
    public void onConnectionFailed() {
        if (this.overlayView != null) {
            this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    overlayView.setVisibility(View.GONE);
                }
            });
        }
        // Shown in every case, whether or not an overlay was hidden. The toast method posts
        // through runOnUiThread.
        getInstance().showToastOnUiThread(R.string.connection_failed);
    }

    public void onServerDisconnected() {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.server_disconnected, true);
                leaveGame();
            }
        });
    }

    /**
     * Closes the lobby to further connections on the local transports, switches to the game
     * fragment and charges entryFee. The interstitial is skipped when the transport is Online.
     */
    public void startMultiplayerGame() {
        if (MultiplayerManager.getInstance().getTransportType() == MultiplayerManager.TransportType.Bluetooth) {
            MultiplayerManager.getInstance().getBluetoothSession().stopAccepting();
        } else if (MultiplayerManager.getInstance().getTransportType() == MultiplayerManager.TransportType.WifiP2p) {
            MultiplayerManager.getInstance().getWifiP2pSession().stopAccepting();
        }
        this.screen = Screen.Game;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout, new GameFragment());
        // Each screen is pushed onto the back stack, but onBackPressed intercepts the back key and
        // routes back to the menu through resetToMenu or a dialog.
        transaction.addToBackStack((String) null);
        transaction.commit();
        setHudVisibility(View.GONE);
        addCoins(-this.entryFee);
        if (MultiplayerManager.getInstance().getTransportType() != MultiplayerManager.TransportType.Online) {
            this.adManager.showInterstitial();
        }
    }

    public void refreshWifiP2pDialog() {
        if (this.wifiP2pDialog != null) {
            this.wifiP2pDialog.refreshDevices();
        }
    }

    public void closeWifiP2pDialog() {
        if (this.wifiP2pDialog != null) {
            this.wifiP2pDialog.resetScanButton();
        }
    }

    /**
     * Starts a singleplayer game. The balance must cover entryFee, otherwise the shop opens and
     * nothing else happens.
     */
    public void OnGameStartClick(View view) {
        if (this.coins < this.entryFee) {
            showNotEnoughCoins();
            return;
        }
        this.colorPickerDialog = null;
        this.pickerAnchor = null;
        // Swaps chosen in setup are applied before the game fragment is created, so the game sees
        // the final seat assignments.
        applySwaps();
        this.screen = Screen.Game;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout, new GameFragment());
        transaction.addToBackStack((String) null);
        transaction.commit();
        setHudVisibility(View.GONE);
        addCoins(-this.entryFee);
        this.adManager.showInterstitial();
    }

    /**
     * The device dialog opens only when joinBluetoothGame returns true.
     */
    public void OnMultiplayerBluetoothClient(View view) {
        if (MultiplayerManager.getInstance().joinBluetoothGame()) {
            androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
            this.bluetoothDialog = new BluetoothDeviceListDialogFragment();
            this.bluetoothDialog.show(g, "bluetoothDeviceListDialog");
        }
    }

    public void OnMultiplayerBluetoothHost(View view) {
        MultiplayerManager.getInstance().hostBluetoothGame();
    }

    /**
     * Entering multiplayer needs at least 500 coins, the same threshold OnSingleplayerClick uses.
     */
    public void OnMultiplayerClick(View view) {
        if (this.coins < 500) {
            showNotEnoughCoins();
            return;
        }
        // The new manager is not stored here, and later calls go through
        // MultiplayerManager.getInstance.
        if (MultiplayerManager.getInstance() == null) {
            new MultiplayerManager();
        }
        this.gameMode = GameMode.Multiplayer;
        this.screen = Screen.MultiplayerScreen;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.multiplayerFragment = new MultiplayerFragment();
        transaction.replace(R.id.fragmentLayout, this.multiplayerFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
        setHudVisibility(View.GONE);
    }

    public void OnMultiplayerOnlineGameInvite(View view) {
        MultiplayerManager.getInstance().hostOnlineGame();
    }

    public void OnMultiplayerOnlineGameRandom(View view) {
        MultiplayerManager.getInstance().joinOnlineGame();
    }

    public void OnMultiplayerOnlineGameShowInvitations(View view) {
        MultiplayerManager.getInstance().startOnlineClient();
    }

    /**
     * The button is disabled so the ready state is sent only once, and the local ready mark is
     * shown at the same time.
     */
    public void OnMultiplayerReadyClicked(View view) {
        MultiplayerManager.getInstance().markLocalReady();
        view.setEnabled(false);
        this.multiplayerSetupFragment.setMyReadyVisible();
    }

    /**
     * Unlike the Bluetooth path, the device dialog opens whatever joinWifiP2pGame does.
     */
    public void OnMultiplayerWifiP2pClient(View view) {
        MultiplayerManager.getInstance().joinWifiP2pGame();
        androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
        this.wifiP2pDialog = new WifiP2pDeviceListDialogFragment();
        this.wifiP2pDialog.show(g, "wifiP2pDeviceListDialog");
    }

    public void OnMultiplayerWifiP2pHost(View view) {
        MultiplayerManager.getInstance().hostWifiP2pGame();
    }

    public void OnSettingsClick(View view) {
        this.screen = Screen.Settings;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout, new SettingsFragment());
        transaction.addToBackStack((String) null);
        transaction.commit();
        setHudVisibility(View.GONE);
    }

    /**
     * Only the avatar is hidden here. The coin bar stays visible during singleplayer setup, unlike
     * the other screens that call setHudVisibility.
     */
    public void OnSingleplayerClick(View view) {
        if (this.coins < 500) {
            showNotEnoughCoins();
            return;
        }
        this.gameMode = GameMode.Singleplayer;
        this.screen = Screen.GameSetup;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout, new GameSetupFragment());
        transaction.addToBackStack((String) null);
        transaction.commit();
        findViewById(R.id.playerAvatar).setVisibility(View.GONE);
    }

    /**
     * The device dialog is dismissed after a failed discovery if it was ever opened.
     */
    public void onDiscoveryFailed() {
        Toast.makeText(this, R.string.discovery_failed, Toast.LENGTH_SHORT).show();
        androidx.fragment.app.DialogFragment dialogFragment = this.wifiP2pDialog;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Returns to the multiplayer screen through OnMultiplayerClick, which checks the 500-coin
     * minimum again.
     */
    public void onCreateGroupFailed() {
        Toast.makeText(this, R.string.create_group_failed, Toast.LENGTH_SHORT).show();
        OnMultiplayerClick(null);
    }

    /**
     * Starts the next seat's turn: the roll and six counters reset, the old seat's highlight is
     * removed unless this is the game's first turn (currentPlayer is -1), and the next active,
     * unfinished seat is highlighted.
     */
    void startTurn() {
        this.rollsThisTurn = 0;
        this.consecutiveSixes = 0;
        if (this.currentPlayer != -1) {
            getCurrentPlayer().setHighlight(false);
        }
        this.currentPlayer = nextActivePlayer();
        getCurrentPlayer().setHighlight(true);
    }

    public void RateApp(View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.velnotra.ludomasterking")));
    }

    /**
     * Hands the dice to the next seat and starts its turn. The third argument of animateMove is
     * true when that seat is played on this device, meaning a human seat in singleplayer or the
     * local participant's seat in multiplayer.
     */
    public void showRollPrompt() {
        if ((this.gameMode == GameMode.Singleplayer && !getPlayer(nextActivePlayer()).ai) || (this.gameMode == GameMode.Multiplayer && nextActivePlayer() == MultiplayerManager.getInstance().getLocalParticipant().slot)) {
            this.dice.animateMove(this.board.getDicePosition(nextActivePlayer()), true, true, true, getPlayer(nextActivePlayer()).color);
        } else {
            this.dice.animateMove(this.board.getDicePosition(nextActivePlayer()), true, false, true, getPlayer(nextActivePlayer()).color);
        }
        // startTurn runs after the dice move, so nextActivePlayer names the same seat in both
        // steps; calling it first would advance currentPlayer and move the dice one seat too far.
        startTurn();
    }

    public void ShareApp(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", "Ludo Master King");
        intent.putExtra("android.intent.extra.TEXT", "I like this game, try it out!\n\nhttps://play.google.com/store/apps/details?id=com.velnotra.ludomasterking");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share via.."));
    }

    /**
     * Opens achievements when signed in. Otherwise, on the main menu only, a toast asks for
     * sign-in and the sign-in button is revealed. Other screens do nothing.
     */
    public void ShowAchievements(View view) {
        if (SignInManager.getInstance().isSignedIn()) {
            SignInManager.getInstance().getGamesClient().showAchievements();
        } else if (this.screen == Screen.MainMenu) {
            Toast.makeText(this, R.string.sign_in_needed, Toast.LENGTH_SHORT).show();
            findViewById(R.id.layout).findViewById(R.id.mainMenuLayout).findViewById(R.id.playServicesSignInButton).setVisibility(View.VISIBLE);
        }
    }

    public void ShowAvatars(View view) {
        this.screen = Screen.Avatars;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout, new AvatarPickerFragment());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Same sign-in rule as ShowAchievements, but opens the leaderboard.
     */
    public void ShowLeaderboard(View view) {
        if (SignInManager.getInstance().isSignedIn()) {
            SignInManager.getInstance().getHelper().showLeaderboard();
        } else if (this.screen == Screen.MainMenu) {
            Toast.makeText(this, R.string.sign_in_needed, Toast.LENGTH_SHORT).show();
            findViewById(R.id.layout).findViewById(R.id.mainMenuLayout).findViewById(R.id.playServicesSignInButton).setVisibility(View.VISIBLE);
        }
    }

    public void ShowShop(View view) {
        this.screen = Screen.Shop;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout, new ShopListFragment());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Relayout only while a game is running and the board exists.
     */
    public void redrawBoard() {
        Board board2;
        if (this.gameState == GameState.Running && (board2 = this.board) != null) {
            board2.updateLayout();
        }
    }

    /**
     * The Bluetooth device list is closed before the setup screen replaces the current fragment.
     */
    public void returnToMultiplayerSetup() {
        androidx.fragment.app.DialogFragment dialogFragment = this.bluetoothDialog;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        showMultiplayerSetup();
    }

    /**
     * Sign-in starts only when checkPlayServices reports them available; otherwise a toast says
     * online play is unavailable.
     */
    public void startOnlineMultiplayer() {
        if (SignInManager.getInstance().checkPlayServices()) {
            SignInManager.getInstance().startSignIn();
        } else {
            showToastOnUiThread(R.string.multiplayer_online_not_available);
        }
    }

    public void returnToWifiSetup() {
        androidx.fragment.app.DialogFragment dialogFragment = this.wifiP2pDialog;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        showMultiplayerSetup();
    }

    /**
     * Ends any game or lobby and returns to the menu. In multiplayer a disconnect message goes out
     * only while connected to at least one peer, and discovery stops in any case.
     */
    public void leaveGame() {
        if (this.gameMode == GameMode.Multiplayer) {
            if (!(MultiplayerManager.getInstance().getConnectionState() != MultiplayerManager.ConnectionState.Connected || MultiplayerManager.getInstance().countConnected() <= 0)) {
                MultiplayerManager.getInstance().sendMessage(MultiplayerManager.PLAYER_DISCONNECT_MESSAGE, null, null);
            }
            MultiplayerManager.getInstance().stopDiscovery();
        }
        // The interstitial is shown only when leaving from a non-Idle state, so leaving a lobby
        // shows no ad.
        if (this.gameState != GameState.Idle) {
            this.adManager.showInterstitial();
        }
        androidx.fragment.app.DialogFragment dialogFragment = this.gameFinishedDialog;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            this.gameFinishedDialog = null;
        }
        // gameState is set to Idle before resetToMenu and moveAnimator is dropped, so late
        // callbacks from the old game are ignored by the Running checks.
        this.gameState = GameState.Idle;
        this.moveAnimator = null;
        resetToMenu();
    }

    public void exitApp() {
        finish();
    }

    /**
     * Rolls for the current seat and decides what follows. In multiplayer the value is sent before
     * it is acted on locally, and the other devices replay it through applyRemoteRoll.
     */
    public void rollDice() {
        if (getInstance().gameState == GameState.Running) {
            this.canRollDice = false;
            this.rollsThisTurn++;
            this.dice.roll();
            if (this.gameMode == GameMode.Multiplayer) {
                MultiplayerManager.getInstance().sendDicePoints(this.dice.getValue());
            }
            if (this.dice.getValue() == 6) {
                this.consecutiveSixes++;
            }
            // A third six in one turn forfeits the turn without moving.
            if (this.consecutiveSixes == 3) {
                showRollPrompt();
            } else if (hasMovablePiece(getCurrentPlayer())) {
                // With a legal move, the move is automated for an AI seat in singleplayer, or when
                // autoPieceMove is on and canPlayerMove says the choice does not matter. Otherwise
                // the player must tap a piece, and the targets are highlighted.
                if ((this.gameMode == GameMode.Singleplayer && isCurrentPlayerAutomated()) || (this.autoPieceMove && canPlayerMove(getCurrentPlayer()))) {
                    this.turnTimer.playTurnDelayed();
                } else {
                    this.awaitingPieceChoice = true;
                    highlightMovablePieces();
                }
                this.dice.shrink();
            } else if (this.rollsThisTurn < 3 && getCurrentPlayer().allInBase() || this.dice.getValue() == 6) {
                // The re-roll follows the same rules as rollDiceIfAllowed, with a 500 ms delay
                // instead of 200 ms.
                GameMode gameMode2 = this.gameMode;
                if (gameMode2 == GameMode.Singleplayer) {
                    if (isCurrentPlayerAutomated() || this.autoDiceRoll) {
                        this.turnTimer.rollDiceDelayed(500);
                        return;
                    }
                } else if (gameMode2 != GameMode.Multiplayer || this.currentPlayer != MultiplayerManager.getInstance().getLocalParticipant().slot) {
                    return;
                } else {
                    if (this.autoDiceRoll) {
                        this.turnTimer.rollDiceDelayed(500);
                        return;
                    }
                }
                this.canRollDice = true;
            } else {
                // No move and no re-roll, so the turn passes.
                showRollPrompt();
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels. For example 8 dp at density 2.5 gives 20 px.
     */
    public float dpToPx(float f) {
        return f * getResources().getDisplayMetrics().density;
    }

    /**
     * A piece in its home lane or finished cannot capture. The first opponent piece on the same
     * pathPosition is returned, searching active, unfinished seats in seat order and skipping the
     * piece's own seat.
     */
    PieceView findCaptureMove(PieceView pieceView) {
        if (pieceView.isInHomeLane() || pieceView.isFinished()) {
            return null;
        }
        for (int i = 0; i < 4; i++) {
            if (this.players[i].active && !this.players[i].finished && this.players[i].seat != pieceView.playerIndex) {
                PieceView pieceById = this.players[i].getPieceAt(pieceView.pathPosition);
                if (pieceById != null) {
                    return pieceById;
                }
            }
        }
        return null;
    }

    /**
     * With colorsUnlocked 1, each listed seat expands to the five cells of its block: its
     * colorId rounded down to a multiple of 5, plus 0 to 4. For example, a colorId of
     * 7 gives 5, 6, 7, 8, 9. Otherwise each seat contributes only its fixed getStartPosition
     * value.
     */
    public ArrayList<Integer> expandPositions(List<Integer> list) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        if (this.colorsUnlocked == 1) {
            for (int i = 0; i < list.size(); i++) {
                for (int i2 = 0; i2 < 5; i2++) {
                    arrayList.add(Integer.valueOf((getPlayer(list.get(i).intValue()).colorId - (getPlayer(list.get(i).intValue()).colorId % 5)) + i2));
                }
            }
        } else {
            for (int i3 = 0; i3 < list.size(); i3++) {
                arrayList.add(Integer.valueOf(getStartPosition(list.get(i3).intValue())));
            }
        }
        return arrayList;
    }

    /**
     * A piece at start gets a single target, the cell for the whole roll. Any other piece gets one
     * target per step from 1 to the roll, in order. For example, a roll of 4 gives four cells,
     * which getMovePoints turns into the animation path and highlightMovablePieces pulses one by
     * one.
     */
    public List<Integer> getMoveTargets(PieceView pieceView, int i) {
        ArrayList arrayList = new ArrayList();
        int i2 = 1;
        if (pieceView.isAtStart()) {
            arrayList.add(Integer.valueOf(this.board.getTargetIndex(pieceView, i)));
        } else {
            while (i2 <= i) {
                arrayList.add(Integer.valueOf(this.board.getTargetIndex(pieceView, i2)));
                i2++;
            }
        }
        return arrayList;
    }

    /**
     * Replays a move received for seat i, piece i2 and roll i3. The local dice is forced to the
     * received value first, so performMove computes the same target as the sender.
     */
    public void movePieceTo(int i, int i2, int i3) {
        if (getInstance().gameState == GameState.Running) {
            if (i3 != this.dice.getValue()) {
                this.dice.setValue(i3);
            }
            performMove(getPlayer(i).pieces[i2]);
        }
    }

    /**
     * Remembers the seat and image to update, then opens the avatar picker as a dialog.
     * onAvatarSelected uses both once a choice is made.
     */
    public void showAvatarPicker(int i, ImageView imageView) {
        this.avatarSlot = i;
        this.avatarTarget = imageView;
        androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
        this.avatarDialog = new AvatarPickerFragment();
        this.avatarDialog.show(g, "avatarsDialog");
    }

    /**
     * Posts the toast through runOnUiThread so callers on any thread can use it. z chooses the
     * long duration.
     */
    public void showToast(final int i, final boolean z) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, i, z ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The current color and the list of colors to disable reach the dialog as Bundle arguments
     * under "colorId" and "disabledColorsId".
     */
    public void showColorPicker(View view, int i, ArrayList<Integer> arrayList, ColorPickerDialogFragment.ColorPickedListener colorPickedListener) {
        this.pickerAnchor = view;
        this.selectedColor = i;
        getColorResource(i);
        androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
        this.colorPickerDialog = new ColorPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("colorId", i);
        bundle.putIntegerArrayList("disabledColorsId", arrayList);
        this.colorPickerDialog.setArguments(bundle);
        this.colorPickerDialog.setListener(colorPickedListener);
        this.colorPickerDialog.show(g, "colorPickerDialog");
    }

    @Override
    public void onBluetoothDeviceSelected(View view, DeviceInfo deviceInfo) {
        // The overlay stays visible until the connection completes elsewhere or onConnectionFailed
        // hides it.
        this.overlayView = view;
        this.overlayView.setVisibility(View.VISIBLE);
        MultiplayerManager.getInstance().connectBluetoothDevice(deviceInfo);
    }

    @Override
    public void onAvatarSelected(AvatarRegistry.Avatar avatar) {
        if (avatar.unlocked) {
            AvatarRegistry.selectedAvatar = avatar;
            getPreferences(MODE_PRIVATE).edit().putInt("pref_selected_avatar_id", avatar.id).apply();
            ((ImageView) findViewById(R.id.playerAvatar)).setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), avatar.imageResId, null));
            if (this.screen == Screen.GameSetup && this.avatarDialog != null) {
                this.avatarTarget.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), avatar.imageResId, null));
                // The player's avatarResId receives the avatar's image resource id.
                getPlayer(this.avatarSlot).avatarResId = avatar.imageResId;
                this.avatarDialog.dismiss();
                this.avatarDialog = null;
            } else if (this.screen == Screen.MultiplayerGameSetup && this.avatarDialog != null) {
                this.avatarTarget.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), avatar.imageResId, null));
                MultiplayerManager.getInstance().getLocalParticipant().avatarId = avatar.id;
                this.avatarDialog.dismiss();
                this.avatarDialog = null;
                MultiplayerManager.getInstance().sendParticipantState(false);
            }
        } else if (this.coins < avatar.price) {
            showNotEnoughCoins();
        } else {
            addCoins(-avatar.price);
            markAvatarUnlocked(avatar);
        }
    }

    @Override
    public void onShopItemSelected(ShopCatalog.ShopItem shopItem) {
        if (shopItem.sku == "videoAd") {
            if (getInstance().canShowVideoAd()) {
                showVideoLoadingDialog();
                return;
            }
        } else if (shopItem.priceLoaded) {
            this.purchaseManager.launchPurchase(shopItem.sku);
            return;
        }
        Toast.makeText(this, R.string.billing_item_unavailable, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns a highlight view to the pool. It is ignored when either the pool or the view is
     * null.
     */
    public void queueAnimation(ScaleSquareView scaleSquareView) {
        SquareViewPool squareViewPool = this.moveAnimator;
        if (squareViewPool != null && scaleSquareView != null) {
            squareViewPool.release(scaleSquareView);
        }
    }

    /**
     * Shows the participant in the row given by its turnOrder and resets the stake choice in the
     * setup screen.
     */
    public void updateRemotePlayer(final Participant participant) {
        this.multiplayerSetupFragment.showParticipant(participant.turnOrder, participant.name, participant.colorId, AvatarRegistry.getAvatar(participant.avatarId).imageResId);
        this.multiplayerSetupFragment.resetStake();
    }

    /**
     * Only hides the sign-in button. Passing false leaves it as it is.
     */
    public void setSignedIn(boolean z) {
        View button = findViewById(R.id.playServicesSignInButton);
        if (z && button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * True when some active, unfinished seat other than the given one has a piece on the given
     * cell.
     */
    public boolean hasOpponentPieceAt(int seat, int cell) {
        for (int i = 0; i < 4; i++) {
            if (this.players[i].active && !this.players[i].finished && this.players[i].seat != seat && this.players[i].getPieceAt(cell) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any of the player's pieces has a move that isMoveValid accepts for the
     * current dice value.
     */
    boolean hasMovablePiece(Player player) {
        for (PieceView pieceView : player.pieces) {
            if (isMoveValid(pieceView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog reference is kept so leaveGame can dismiss it.
     */
    void showGameFinishedDialog() {
        androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
        this.gameFinishedDialog = new GameFinishedDialogFragment();
        this.gameFinishedDialog.show(g, "gameFinishedDialog");
    }

    public int getTargetPosition(PieceView pieceView, int i) {
        return this.board.getTargetIndex(pieceView, i);
    }

    /**
     * Home spot for the piece's seat and index. onPieceMoved sends captured pieces there.
     */
    public Point getPiecePoint(PieceView pieceView) {
        return this.board.getHomePosition(pieceView.playerIndex, pieceView.boardIndex);
    }

    @Override
    public void onWifiP2pDeviceSelected(View view, DeviceInfo deviceInfo) {
        this.overlayView = view;
        this.overlayView.setVisibility(View.VISIBLE);
        MultiplayerManager.getInstance().connectWifiP2pDevice(deviceInfo);
    }

    /**
     * Deactivates the departed participant's seat. A participant with slot -1 changes nothing.
     */
    public void removeRemotePlayer(final Participant participant) {
        int slot = participant.slot;
        if (slot != -1) {
            this.players[slot].active = false;
            // Before the game, the participant's setup row is hidden, but only when it had a
            // turnOrder. The work is posted to the main thread.
            if (getInstance().gameState != GameState.Running) {
                if (participant.turnOrder != -1) {
                    Handler handler = this.uiHandler;
                    Runnable hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            multiplayerSetupFragment.hideParticipant(participant.turnOrder);
                        }
                    };
                    handler.post(hideRunnable);
                    return;
                }
                return;
            }
            Handler handler2 = this.uiHandler;
            // During a game, the seat's four pieces are hidden and, if it was that seat's turn,
            // the dice passes on. nextActivePlayer skips the now inactive seat.
            Runnable removeRunnable = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 4; i++) {
                        players[participant.slot].pieces[i].setVisibility(View.GONE);
                    }
                    board.invalidate();
                    if (currentPlayer == participant.slot) {
                        showRollPrompt();
                    }
                }
            };
            handler2.post(removeRunnable);
        }
    }

    /**
     * Compares the five-cell block of seat i's start position with the block of cell i2. For
     * example, seat 1 starts at 7, in block 5, so cell 9 gives true and cell 10 gives false.
     */
    public boolean isSameBlock(int i, int i2) {
        int startPosition = getStartPosition(i);
        if (startPosition - (startPosition % 5) == i2 - (i2 % 5)) {
            return true;
        }
        return false;
    }

    /**
     * Tells rollDice whether the move can be made automatically: when every piece is in base, when
     * exactly one piece can move, or when several can move but all of them are still at start, so
     * any choice gives the same result. For example, two valid pieces with one at start and one on
     * the board give false.
     */
    boolean canPlayerMove(Player player) {
        if (player.allInBase()) {
            return true;
        }
        PieceView[] pieceViewArr = player.pieces;
        int i = 0;
        boolean z = true;
        for (PieceView pieceView : pieceViewArr) {
            if (isMoveValid(pieceView)) {
                i++;
                if (!pieceView.isAtStart()) {
                    z = false;
                }
            }
        }
        if (i == 1 || (i > 1 && z)) {
            return true;
        }
        return false;
    }

    /**
     * Shows a spinner that the user cannot dismiss. It stays until dismissLoadingDialog is called.
     */
    public void showLoadingDialog() {
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView((View) progressBar);
        builder.setCancelable(false);
        this.loadingDialog = builder.create();
        this.loadingDialog.show();
    }

    /**
     * Formats with the device locale, for example 1500 as "1,500" in English. animateCoinChange
     * parses this text back with the same locale.
     */
    public String formatCoins(int i) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format((long) i);
    }

    /**
     * Maps each cell from getMoveTargets to its screen point in the same order, giving the path
     * performMove passes to the piece.
     */
    public List<Point> getMovePoints(PieceView pieceView, int i) {
        List<Integer> moveTargets = getMoveTargets(pieceView, i);
        ArrayList arrayList = new ArrayList();
        for (int i2 = 0; i2 < moveTargets.size(); i2++) {
            arrayList.add(this.board.getCellPoint(pieceView, moveTargets.get(i2).intValue()));
        }
        return arrayList;
    }

    public void setParticipantColor(int turnOrder, int color) {
        this.multiplayerSetupFragment.setParticipantColor(turnOrder, color);
    }

    /**
     * Acts on a piece whose move has ended: outside its home lane and not finished, it captures
     * any opponent on its cell. It then either grants another roll on a six or passes the turn.
     */
    public void onPieceMoved(PieceView pieceView) {
        if (getInstance().gameState == GameState.Running) {
            if (pieceView.isInHomeLane() || pieceView.isFinished()) {
                // A finished piece that completes its player's race ranks that player. When only
                // one active seat is left racing, the game is over and no further turn is given.
                if (pieceView.isFinished() && getPlayer(pieceView.playerIndex).allFinished()) {
                    onPlayerFinished(pieceView.playerIndex);
                    if (isAllButOneFinished()) {
                        return;
                    }
                }
            } else {
                PieceView capturedPiece = findCaptureMove(pieceView);
                if (capturedPiece != null) {
                    capturedPiece.returnHome(getPiecePoint(capturedPiece));
                    // Capture achievements count only for captures made by a human seat in
                    // singleplayer or by the local participant's seat in multiplayer.
                    if ((this.gameMode == GameMode.Singleplayer && !getPlayer(pieceView.playerIndex).ai) || (this.gameMode == GameMode.Multiplayer && pieceView.playerIndex == MultiplayerManager.getInstance().getLocalParticipant().slot)) {
                        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_my_place), 1);
                        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_go_away), 1);
                        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_really), 1);
                    }
                }
            }
            // A six gives another roll only on the device that owns the seat; in singleplayer that
            // is always this device. The roll then follows the same rules as rollDiceIfAllowed,
            // with a 500 ms delay.
            if (this.dice.getValue() == 6 && (this.gameMode == GameMode.Singleplayer || MultiplayerManager.getInstance().getLocalParticipant().slot == pieceView.playerIndex)) {
                this.dice.grow();
                GameMode gameMode2 = this.gameMode;
                if (gameMode2 == GameMode.Singleplayer) {
                    if (isCurrentPlayerAutomated() || this.autoDiceRoll) {
                        this.turnTimer.rollDiceDelayed(500);
                        return;
                    }
                } else if (gameMode2 != GameMode.Multiplayer || this.currentPlayer != MultiplayerManager.getInstance().getLocalParticipant().slot) {
                    return;
                } else {
                    if (this.autoDiceRoll) {
                        this.turnTimer.rollDiceDelayed(500);
                        return;
                    }
                }
                this.canRollDice = true;
            } else if (this.dice.getValue() != 6 || this.gameMode != GameMode.Multiplayer) {
                if ((this.gameMode == GameMode.Singleplayer && !getPlayer(nextActivePlayer()).ai) || (this.gameMode == GameMode.Multiplayer && nextActivePlayer() == MultiplayerManager.getInstance().getLocalParticipant().slot)) {
                    this.dice.animateMove(this.board.getDicePosition(nextActivePlayer()), true, true, false, getPlayer(nextActivePlayer()).color);
                } else {
                    this.dice.animateMove(this.board.getDicePosition(nextActivePlayer()), true, false, false, getPlayer(nextActivePlayer()).color);
                }
                startTurn();
            }
        }
    }

    /**
     * commitAllowingStateLoss lets this run after the activity state has been saved, when a plain
     * commit would throw.
     */
    public void showMultiplayerSetup() {
        this.screen = Screen.MultiplayerGameSetup;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.multiplayerSetupFragment = new MultiplayerGameSetupFragment();
        transaction.replace(R.id.fragmentLayout, this.multiplayerSetupFragment);
        transaction.addToBackStack((String) null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Active seats other than i in seat order, for example [0, 3] for i = 1 when seats 0, 1 and 3
     * are active.
     */
    public ArrayList<Integer> getOtherPlayers(int i) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i2 = 0; i2 < 4; i2++) {
            if (this.players[i2].active && i2 != i) {
                arrayList.add(Integer.valueOf(i2));
            }
        }
        return arrayList;
    }

    /**
     * Recorded during setup and applied by applySwaps when the game starts. -1 means no swap.
     */
    public void setSwapTarget(int i, int i2) {
        this.players[i].swapTarget = i2;
    }

    /**
     * A move is legal only when all three checks pass: a piece at start needs a six, the total
     * steps may not pass Board.MAX_STEPS, and the target may not hold one of the player's own
     * pieces. For example, a piece two steps short of MAX_STEPS may move on a 1 or 2 only.
     */
    boolean isMoveValid(PieceView pieceView) {
        if (pieceView.isAtStart() && this.dice.getValue() < 6) {
            return false;
        }
        if (pieceView.stepCount + this.dice.getValue() > Board.MAX_STEPS) {
            return false;
        }
        if (getPlayer(pieceView.playerIndex).containsPiece(getTargetPosition(pieceView, this.dice.getValue()))) {
            return false;
        }
        return true;
    }

    /**
     * A ready video is shown at once. Otherwise a cancellable wait dialog is shown, and the video
     * follows when its load finishes.
     */
    public void showVideoLoadingDialog() {
        if (this.adManager.isRewardedReady()) {
            this.adManager.showRewardedWhenReady();
            return;
        }
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle((CharSequence) getString(R.string.video_loading));
        builder.setView((View) progressBar);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling drops the pending video request, so it will not appear later.
                adManager.cancelPendingRewarded();
            }
        });
        this.videoLoadingDialog = builder.create();
        this.videoLoadingDialog.show();
        this.adManager.showRewardedWhenReady();
    }

    /**
     * Maps color indices 0 to 39 to the resolved color_N resource value, for example 7 to color_7.
     * Any other index returns -1.
     */
    public int getColorResource(int i) {
        Resources resources;
        int i2;
        switch (i) {
            case 0:
                resources = getResources();
                i2 = R.color.color_0;
                break;
            case 1:
                resources = getResources();
                i2 = R.color.color_1;
                break;
            case 2:
                resources = getResources();
                i2 = R.color.color_2;
                break;
            case 3:
                resources = getResources();
                i2 = R.color.color_3;
                break;
            case 4:
                resources = getResources();
                i2 = R.color.color_4;
                break;
            case 5:
                resources = getResources();
                i2 = R.color.color_5;
                break;
            case 6:
                resources = getResources();
                i2 = R.color.color_6;
                break;
            case 7:
                resources = getResources();
                i2 = R.color.color_7;
                break;
            case 8:
                resources = getResources();
                i2 = R.color.color_8;
                break;
            case 9:
                resources = getResources();
                i2 = R.color.color_9;
                break;
            case 10:
                resources = getResources();
                i2 = R.color.color_10;
                break;
            case 11:
                resources = getResources();
                i2 = R.color.color_11;
                break;
            case 12:
                resources = getResources();
                i2 = R.color.color_12;
                break;
            case 13:
                resources = getResources();
                i2 = R.color.color_13;
                break;
            case 14:
                resources = getResources();
                i2 = R.color.color_14;
                break;
            case 15:
                resources = getResources();
                i2 = R.color.color_15;
                break;
            case 16:
                resources = getResources();
                i2 = R.color.color_16;
                break;
            case 17:
                resources = getResources();
                i2 = R.color.color_17;
                break;
            case 18:
                resources = getResources();
                i2 = R.color.color_18;
                break;
            case 19:
                resources = getResources();
                i2 = R.color.color_19;
                break;
            case 20:
                resources = getResources();
                i2 = R.color.color_20;
                break;
            case 21:
                resources = getResources();
                i2 = R.color.color_21;
                break;
            case 22:
                resources = getResources();
                i2 = R.color.color_22;
                break;
            case 23:
                resources = getResources();
                i2 = R.color.color_23;
                break;
            case 24:
                resources = getResources();
                i2 = R.color.color_24;
                break;
            case 25:
                resources = getResources();
                i2 = R.color.color_25;
                break;
            case 26:
                resources = getResources();
                i2 = R.color.color_26;
                break;
            case 27:
                resources = getResources();
                i2 = R.color.color_27;
                break;
            case 28:
                resources = getResources();
                i2 = R.color.color_28;
                break;
            case 29:
                resources = getResources();
                i2 = R.color.color_29;
                break;
            case 30:
                resources = getResources();
                i2 = R.color.color_30;
                break;
            case 31:
                resources = getResources();
                i2 = R.color.color_31;
                break;
            case 32:
                resources = getResources();
                i2 = R.color.color_32;
                break;
            case 33:
                resources = getResources();
                i2 = R.color.color_33;
                break;
            case 34:
                resources = getResources();
                i2 = R.color.color_34;
                break;
            case 35:
                resources = getResources();
                i2 = R.color.color_35;
                break;
            case 36:
                resources = getResources();
                i2 = R.color.color_36;
                break;
            case 37:
                resources = getResources();
                i2 = R.color.color_37;
                break;
            case 38:
                resources = getResources();
                i2 = R.color.color_38;
                break;
            case 39:
                resources = getResources();
                i2 = R.color.color_39;
                break;
            default:
                return -1;
        }
        return androidx.core.content.res.ResourcesCompat.getColor(resources, i2, null);
    }

    /**
     * The color index goes to colorId and the resolved color value to color, which
     * dice and highlight drawing read.
     */
    public void setPlayerColor(int i, int i2) {
        this.players[i].colorId = i2;
        this.players[i].color = getColorResource(i2);
    }

    /**
     * Starts the chosen piece's move for the current dice value. The pending choice is cleared and
     * every highlight returned to the pool before the piece moves.
     */
    void performMove(PieceView pieceView) {
        if (getInstance().gameState == GameState.Running) {
            this.awaitingPieceChoice = false;
            SquareViewPool squareViewPool = this.moveAnimator;
            if (squareViewPool != null) {
                squareViewPool.releaseAll();
            }
            int targetPosition = getTargetPosition(pieceView, this.dice.getValue());
            pieceView.advance(this.dice.getValue(), targetPosition, getMovePoints(pieceView, this.dice.getValue()));
            // Only moves of the local participant's seat are sent, so a remote move replayed
            // through movePieceTo is not echoed back.
            if (this.gameMode == GameMode.Multiplayer && pieceView.playerIndex == MultiplayerManager.getInstance().getLocalParticipant().slot) {
                MultiplayerManager.getInstance().sendMovePiece(pieceView.playerIndex, pieceView.boardIndex, this.dice.getValue());
            }
        }
    }

    public void showWatchVideoDialog() {
        androidx.fragment.app.FragmentManager g = getSupportFragmentManager();
        new RewardedAdDialogFragment().show(g, "watchRewardedVideoAdDialog");
    }

    public Player getPlayer(int i) {
        return this.players[i];
    }

    public void onBoardReady() {
    }

    /**
     * Default color of a seat, taken from its start cell. For example seat 2 starts at 12, so it
     * uses color_12.
     */
    public int getPlayerColor(int i) {
        return getColorResource(getStartPosition(i));
    }

    /**
     * Prepares and starts a game. It must run after board and dice exist, because it places the
     * dice at the first seat's position.
     */
    void loadGameSettings() {
        this.gameState = GameState.Running;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.soundEnabled = defaultSharedPreferences.getBoolean(getResources().getString(R.string.pref_sound_key), true);
        this.autoDiceRoll = defaultSharedPreferences.getBoolean(getResources().getString(R.string.pref_auto_dice_roll_key), false);
        this.autoPieceMove = defaultSharedPreferences.getBoolean(getResources().getString(R.string.pref_auto_piece_move_key), false);
        // Resetting to -1 makes nextActivePlayer return the first active, unfinished seat, and
        // makes startTurn skip removing a highlight.
        this.currentPlayer = -1;
        this.awaitingPieceChoice = false;
        // Tap rolling starts enabled only when the first seat is played by a human on this device
        // and auto-roll is off. rollDiceIfAllowed may still schedule or enable a roll right after.
        if ((this.gameMode == GameMode.Singleplayer && !this.players[nextActivePlayer()].ai && !this.autoDiceRoll) || (this.gameMode == GameMode.Multiplayer && this.players[nextActivePlayer()].seat == MultiplayerManager.getInstance().getLocalParticipant().slot && !this.autoDiceRoll)) {
            this.canRollDice = true;
        } else {
            this.canRollDice = false;
        }
        this.dice.moveTo(this.board.getDicePosition(nextActivePlayer()), getPlayer(nextActivePlayer()).color);
        startTurn();
        rollDiceIfAllowed();
        this.moveAnimator = new SquareViewPool(getApplicationContext(), (ConstraintLayout) findViewById(R.id.layout).findViewById(R.id.gameLayout));
    }

    /**
     * Fixed start cells 2, 7, 12 and 17 put seats 0 to 3 in the five-cell blocks 0-4, 5-9, 10-14
     * and 15-19. Any other seat gives -1.
     */
    public int getStartPosition(int i) {
        if (i == 0) {
            return 2;
        }
        if (i == 1) {
            return 7;
        }
        if (i == 2) {
            return 12;
        }
        if (i != 3) {
            return -1;
        }
        return 17;
    }

    /**
     * Pulses every target cell of each valid piece on the board. Pieces at start or in the home
     * lane are skipped even when valid. Targets are staggered by 75 ms, so a roll of 3 starts
     * pulses at 0, 75 and 150 ms, and nothing is drawn when the pool returns no view.
     */
    void highlightMovablePieces() {
        for (PieceView pieceView : getCurrentPlayer().pieces) {
            if (!pieceView.isAtStart() && !pieceView.isInHomeLane() && isMoveValid(pieceView)) {
                List<Integer> moveTargets = getMoveTargets(pieceView, this.dice.getValue());
                for (int i = 0; i < moveTargets.size(); i++) {
                    ScaleSquareView animator = getAnimator();
                    if (animator != null) {
                        animator.pulseIn(this.board.getCellPoint(pieceView, moveTargets.get(i).intValue()), getCurrentPlayer().color, i * 75);
                    }
                }
            }
        }
    }

    /**
     * Matches a cell to a seat by the five-cell block of the seat's stored colorId.
     * setPlayerColor overwrites that field, so results can differ from findPlayerByCell.
     */
    public int findPlayerAtPosition(int i) {
        for (int i2 = 0; i2 < 4; i2++) {
            int startPosition = getPlayer(i2).colorId;
            if (startPosition - (startPosition % 5) == i - (i % 5)) {
                return i2;
            }
        }
        return -1;
    }

    /**
     * Costs 1000 coins. It is called while the picker is open, since it closes colorPickerDialog
     * and clicks pickerAnchor to reopen the picker with the extended colors. Without enough coins
     * the shop opens instead.
     */
    public void buyExtendedColors() {
        if (this.coins >= 1000) {
            getPreferences(MODE_PRIVATE).edit().putInt("pref_cp", 1).apply();
            this.colorsUnlocked = 1;
            addCoins(-1000);
            this.colorPickerDialog.dismiss();
            this.colorPickerDialog = null;
            this.pickerAnchor.callOnClick();
        } else {
            showNotEnoughCoins();
        }
    }

    /**
     * Finds the seat whose fixed start cell lies in the same five-cell block as cell i. For
     * example cell 13 is in block 10, giving seat 2; a cell outside 0 to 19 gives -1.
     */
    public int findPlayerByCell(int i) {
        for (int i2 = 0; i2 < 4; i2++) {
            int startPosition = getStartPosition(i2);
            if (i - (i % 5) == startPosition - (startPosition % 5)) {
                return i2;
            }
        }
        return -1;
    }

    /**
     * Leaderboard points by rank and number of active seats: 2 seats give 3 for first; 3 seats
     * give 5 and 3; 4 seats give 10, 5 and 3. Every other rank or seat count gives 1.
     */
    public int getRankReward(int i) {
        int countActivePlayers = getInstance().countActivePlayers();
        if (countActivePlayers != 2) {
            if (countActivePlayers != 3) {
                if (countActivePlayers == 4) {
                    if (i == 1) {
                        return 10;
                    }
                    if (i == 2) {
                        return 5;
                    }
                    if (i == 3) {
                        return 3;
                    }
                }
            } else if (i == 1) {
                return 5;
            } else {
                if (i == 2) {
                    return 3;
                }
            }
        } else if (i == 1) {
            return 3;
        }
        return 1;
    }

    /**
     * A no-op until the multiplayer setup screen has been created.
     */
    public void setDiscoverableVisibility(int visibility) {
        if (this.multiplayerSetupFragment != null) {
            this.multiplayerSetupFragment.setDiscoverableVisibility(visibility);
        }
    }

    public void selectColor(int color) {
        this.multiplayerSetupFragment.selectColor(color);
    }

    public void selectStake(int entryFee) {
        this.multiplayerSetupFragment.selectStake(entryFee);
    }

    public void capMaxStake(int maxStake) {
        this.multiplayerSetupFragment.capMaxStake(maxStake);
    }

    // A rewarded video can be offered again 5 minutes after the last one
    public boolean canShowVideoAd() {
        // A stamp of 0 means no video has been recorded yet, so the video is allowed.
        long j = getPreferences(MODE_PRIVATE).getLong("pref_ltrvas", 0);
        return j == 0 || new Date().getTime() - 300000 >= j;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Sign-in results and online multiplayer results
        if (i == 9004) {
            SignInManager.getInstance().onActivityResult(i, i2, intent);
        } else if (i == 9006 || i == 9007 || i == 9008) {
            MultiplayerManager.getInstance().getOnlineSession().onActivityResult(i, i2, intent);
        }
    }

    /**
     * Shows the results dialog and then counts one finished game toward four achievements.
     */
    void unlockFinishAchievements() {
        showGameFinishedDialog();
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_beginning), 1);
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_forward), 1);
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_path), 1);
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_not_looking_back), 1);
    }

    /**
     * Replays a roll made on another device: the value is set instead of rolled, and the same
     * counters as in rollDice are updated. No move or input is started here.
     */
    public void applyRemoteRoll(int i) {
        if (getInstance().gameState == GameState.Running) {
            this.rollsThisTurn++;
            this.dice.setValue(i);
            if (this.dice.getValue() == 6) {
                this.consecutiveSixes++;
            }
            if (this.consecutiveSixes == 3) {
                showRollPrompt();
            } else if (!hasMovablePiece(getCurrentPlayer()) && (this.rollsThisTurn >= 3 || !getCurrentPlayer().allInBase()) && this.dice.getValue() != 6) {
                showRollPrompt();
            }
        }
    }

    /**
     * Seats whose active flag is clear, in seat order.
     */
    public List<Integer> getInactivePlayers() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 4; i++) {
            if (!this.players[i].active) {
                arrayList.add(Integer.valueOf(i));
            }
        }
        return arrayList;
    }

    public void setParticipantReady(int turnOrder) {
        this.multiplayerSetupFragment.setParticipantReady(turnOrder);
    }

    public int getAdHeight() {
        return this.adManager.getBannerHeight();
    }

    /**
     * Plays sound kinds 0 to 4 only when sound is enabled. Kinds 0 and 1 pick a random variant
     * from their group, and kinds 3 and 4 play at half volume.
     */
    void playSound(int i) {
        if (this.soundEnabled) {
            if (i == 0) {
                this.soundPool.play(this.soundIds[this.random.nextInt(3)], 1.0f, 1.0f, 1, 0, 1.0f);
            } else if (i == 1) {
                this.soundPool.play(this.soundIds[this.random.nextInt(2) + 3], 1.0f, 1.0f, 1, 0, 1.0f);
            } else if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        this.soundPool.play(this.soundIds[7], 0.5f, 0.5f, 1, 0, 1.0f);
                    }
                } else {
                    this.soundPool.play(this.soundIds[6], 0.5f, 0.5f, 1, 0, 1.0f);
                }
            } else {
                this.soundPool.play(this.soundIds[5], 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }

    /**
     * Middle of the screen in pixels, from the current display metrics.
     */
    public Point getScreenCenter() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return new Point(displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
    }

    /**
     * Ranks a player whose last piece has finished. Its rank is one more than the number of active
     * seats already finished, so with two already finished it gets rank 3.
     */
    void onPlayerFinished(int i) {
        int i2 = 1;
        for (int i3 = 0; i3 < 4; i3++) {
            if (this.players[i3].active && this.players[i3].finished) {
                i2++;
            }
        }
        Player player = getPlayer(i);
        player.finished = true;
        player.rank = i2;
        playSound(4);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.layout).findViewById(R.id.gameLayout);
        androidx.appcompat.widget.AppCompatImageView medalView = new androidx.appcompat.widget.AppCompatImageView(getApplicationContext());
        // Ranks 1 and 2 get their own medals, and every later rank gets the third medal.
        medalView.setImageResource(i2 == 1 ? R.drawable.medal_first : i2 == 2 ? R.drawable.medal_second : R.drawable.medal_third);
        // The view id is rank + 1000, so each rank has a distinct id that the ConstraintSet can
        // refer to.
        medalView.setId(i2 + 1000);
        constraintLayout.addView(medalView);
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        // The medal is 80 dp square. It is tied to the parent's left and top edges (ConstraintSet
        // 1 and 3, parent id 0) at the seat's board corner, shifted up and left by a third of its
        // size.
        int dpToPx = (int) dpToPx(80.0f);
        constraintSet.constrainWidth(medalView.getId(), dpToPx);
        constraintSet.constrainHeight(medalView.getId(), dpToPx);
        Point corner = this.board.getCornerPoint(player.seat);
        constraintSet.connect(medalView.getId(), 1, 0, 1, corner.x - (dpToPx / 3));
        constraintSet.connect(medalView.getId(), 3, 0, 3, corner.y - (dpToPx / 3));
        constraintSet.applyTo(constraintLayout);
        // The prize goes only to a human seat in singleplayer or the local participant's seat in
        // multiplayer. Because it is cleared after every finish, only the first seat to finish can
        // collect it.
        if ((this.gameMode == GameMode.Singleplayer && !player.ai && this.pendingReward > 0) || (this.gameMode == GameMode.Multiplayer && player.seat == MultiplayerManager.getInstance().getLocalParticipant().slot && this.pendingReward > 0)) {
            addCoins(this.pendingReward);
        }
        this.pendingReward = 0;
        // A human finisher submits its reward points only when no other active human has finished
        // with a better rank.
        if (!player.ai) {
            boolean z = true;
            for (int i4 = 0; i4 < 4; i4++) {
                if (this.players[i4].active && !this.players[i4].ai && this.players[i4].finished && this.players[i4].rank < player.rank) {
                    z = false;
                }
            }
            if (z) {
                SignInManager.getInstance().getHelper().addToScoreAndSubmit(getRankReward(player.rank));
            }
        }
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_welcome), 1);
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_enjoyment), 1);
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_having_fun), 1);
        SignInManager.getInstance().getGamesClient().incrementAchievement(getString(R.string.achievement_whos_next), 1);
        // With four active seats, four humans unlock one achievement and exactly one human unlocks
        // another.
        if (countActivePlayers() == 4) {
            if (countHumanPlayers() == 4) {
                SignInManager.getInstance().getGamesClient().unlockAchievement(getString(R.string.achievement_human_being));
            } else if (countHumanPlayers() == 1) {
                SignInManager.getInstance().getGamesClient().unlockAchievement(getString(R.string.achievement_artificial));
            }
        }
        if (this.entryFee >= 10000) {
            SignInManager.getInstance().getGamesClient().unlockAchievement(getString(R.string.achievement_value));
        }
        if (isAllButOneFinished()) {
            // The last remaining player takes the next rank
            for (int i5 = 0; i5 < 4; i5++) {
                if (this.players[i5].active && !this.players[i5].finished) {
                    Player[] playerArr = this.players;
                    playerArr[i5].finished = true;
                    playerArr[i5].rank = i2 + 1;
                    break;
                }
            }
            unlockFinishAchievements();
        }
    }

    public int getCoins() {
        return this.coins;
    }

    public void setEntryFee(int i) {
        this.entryFee = i;
    }

    public int getEntryFee() {
        return this.entryFee;
    }

    public void setPendingReward(int i) {
        this.pendingReward = i;
    }

    public int getColorsUnlocked() {
        return this.colorsUnlocked;
    }

    /**
     * Makes the first i seats active and clears the rest. For example i = 3 activates seats 0, 1
     * and 2, and i of 0 or less activates none.
     */
    public void setActivePlayers(int i) {
        for (int i2 = 0; i2 < 4; i2++) {
            if (i2 <= i - 1) {
                this.players[i2].active = true;
            } else {
                this.players[i2].active = false;
            }
        }
    }

    /**
     * currentPlayer must not be -1, which holds once startTurn has run.
     */
    public Player getCurrentPlayer() {
        return this.players[this.currentPlayer];
    }

    public void showToastOnUiThread(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, i, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes a highlight view from the pool, or null when no pool exists.
     */
    public ScaleSquareView getAnimator() {
        SquareViewPool squareViewPool = this.moveAnimator;
        if (squareViewPool != null) {
            return squareViewPool.acquire();
        }
        return null;
    }

    /**
     * Negative amounts charge the player. The balance is saved with commit, which writes
     * synchronously, unlike the apply calls used for other preferences.
     */
    public void addCoins(int i) {
        this.coins += i;
        animateCoinChange(i);
        getPreferences(MODE_PRIVATE).edit().putInt("pref_c", this.coins).commit();
    }

    /**
     * Searches the seats after currentPlayer, then wraps around from seat 0, returning the first
     * one that is active and not finished. For example, from seat 2 with seat 3 inactive and seat
     * 0 active it returns 0. The wrap-around pass also reaches the current seat, so a lone
     * remaining seat gets its turn again, and 0 is returned when no seat qualifies.
     */
    int nextActivePlayer() {
        int i = this.currentPlayer;
        while (++i < 4) {
            if (this.players[i].active && !this.players[i].finished) {
                return i;
            }
        }
        for (int i2 = 0; i2 < 4; i2++) {
            if (this.players[i2].active && !this.players[i2].finished) {
                return i2;
            }
        }
        return 0;
    }

    /**
     * Active seats not marked ai.
     */
    public int countHumanPlayers() {
        int i = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            if (this.players[i2].active && !this.players[i2].ai) {
                i++;
            }
        }
        return i;
    }

    @Override
    public void onBackPressed() {
        Screen screen2 = this.screen;
        if (screen2 != Screen.Game) {
            if (screen2 == Screen.GameSetup || screen2 == Screen.MultiplayerScreen) {
                resetToMenu();
            } else if (screen2 == Screen.MultiplayerGameSetup) {
                showQuitToMenuDialog();
            } else if (screen2 == Screen.Settings || screen2 == Screen.Avatars || screen2 == Screen.Shop) {
                resetToMenu();
            } else if (screen2 == Screen.MainMenu) {
                showQuitGameDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            showQuitToMenuDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.gameState == GameState.Running) {
            this.board.updateLayout();
            this.dice.returnToStart();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            ConstraintLayout constraintLayout2 = (ConstraintLayout) findViewById(R.id.layout).findViewById(R.id.gameLayout);
            androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
            constraintSet.clone(constraintLayout2);
            int cellSize = this.board.getCellSize();
            for (int i = 0; i < 4; i++) {
                if (this.players[i].active) {
                    for (int i2 = 0; i2 < 4; i2++) {
                        constraintSet.constrainWidth(this.players[i].pieces[i2].getId(), cellSize * 2);
                        constraintSet.constrainHeight(this.players[i].pieces[i2].getId(), cellSize * 2);
                    }
                    this.players[i].refreshPieces();
                    ImageView avatarView = (ImageView) constraintLayout2.findViewById(i == 1 ? R.id.player_1_avatar : i == 2 ? R.id.player_2_avatar : i == 3 ? R.id.player_3_avatar : R.id.player_0_avatar);
                    // All four margins (ConstraintSet TOP 3, BOTTOM 4, START 6, END 7) are first
                    // reset to 8 dp, so only the side chosen below carries a board offset.
                    constraintSet.setMargin(avatarView.getId(), 3, (int) dpToPx(8.0f));
                    constraintSet.setMargin(avatarView.getId(), 4, (int) dpToPx(8.0f));
                    constraintSet.setMargin(avatarView.getId(), 6, (int) dpToPx(8.0f));
                    constraintSet.setMargin(avatarView.getId(), 7, (int) dpToPx(8.0f));
                    // Rotations 0 and 2 are Surface.ROTATION_0 and ROTATION_180. There seats 0 and
                    // 1 are placed from the top and seats 2 and 3 from the bottom, with the banner
                    // height taken into account. In the other rotations seats 0 and 3 use the
                    // start side and seats 1 and 2 the end side.
                    if (defaultDisplay.getRotation() == 0 || defaultDisplay.getRotation() == 2) {
                        if (this.players[i].seat < 2) {
                            constraintSet.setMargin(avatarView.getId(), 3, getInstance().board.getVerticalOffset() - ((int) getInstance().dpToPx(55.0f)));
                        } else {
                            constraintSet.setMargin(avatarView.getId(), 4, (getInstance().board.getVerticalOffset() - getInstance().getAdHeight()) - ((int) getInstance().dpToPx(40.0f)));
                        }
                    } else if (this.players[i].seat == 0 || this.players[i].seat == 3) {
                        constraintSet.setMargin(avatarView.getId(), 6, getInstance().board.getHorizontalOffset() - ((int) getInstance().dpToPx(60.0f)));
                    } else {
                        constraintSet.setMargin(avatarView.getId(), 7, getInstance().board.getHorizontalOffset());
                    }
                }
            }
            constraintSet.applyTo(constraintLayout2);
            // Free highlight views in the pool are resized to the new piece size, and pending
            // highlights are drawn again at the new cell positions.
            this.moveAnimator.constrainFree(cellSize * 2);
            if (this.awaitingPieceChoice) {
                highlightMovablePieces();
            }
        } else {
            Screen screen2 = this.screen;
            if (screen2 == Screen.Avatars) {
                ShowAvatars(null);
            } else if (screen2 == Screen.Shop) {
                ShowShop(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5382);
        } else if (Build.VERSION.SDK_INT < 16) {
            getWindow().getDecorView().setSystemUiVisibility(2);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(1286);
        }
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Assigned before any later step, so getInstance returns this activity from here on.
        instance = this;
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        this.adManager = new AdManager(this, (FrameLayout) findViewById(R.id.ad_view_container), getAdSize());
        this.adManager.loadInterstitial();
        this.adManager.loadRewarded();
        FirebaseAnalytics.getInstance(this);
        new ShopCatalog();
        this.purchaseManager = new BillingManager(this);
        this.purchaseManager.startConnection();
        this.uiHandler = new Handler();
        this.players = new Player[4];
        for (int i = 0; i < 4; i++) {
            // Each seat starts with its fixed start cell and the color of that cell.
            this.players[i] = new Player(i, getStartPosition(i), getPlayerColor(i));
        }
        this.turnTimer = new AutoPlayer();
        if (Build.VERSION.SDK_INT >= 23) {
            AudioAttributes build = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            this.soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(build).build();
        } else {
            this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        this.soundIds = new int[8];
        this.soundIds[0] = this.soundPool.load(getApplicationContext(), R.raw.dice_roll_end_1, 1);
        this.soundIds[1] = this.soundPool.load(getApplicationContext(), R.raw.dice_roll_end_2, 1);
        this.soundIds[2] = this.soundPool.load(getApplicationContext(), R.raw.dice_roll_end_3, 1);
        this.soundIds[3] = this.soundPool.load(getApplicationContext(), R.raw.piece_move_1, 1);
        this.soundIds[4] = this.soundPool.load(getApplicationContext(), R.raw.piece_move_2, 1);
        this.soundIds[5] = this.soundPool.load(getApplicationContext(), R.raw.piece_return, 1);
        this.soundIds[6] = this.soundPool.load(getApplicationContext(), R.raw.piece_finish, 1);
        this.soundIds[7] = this.soundPool.load(getApplicationContext(), R.raw.player_win, 1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.random = new Random();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // 1000 coins on first run. The HUD shows the stored balance before any animation.
        this.coins = preferences.getInt("pref_c", 1000);
        this.colorsUnlocked = preferences.getInt("pref_cp", 0);
        ((TextView) findViewById(R.id.coinsText)).setText(formatCoins(this.coins));
        ((ImageView) findViewById(R.id.playerAvatar)).setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), AvatarRegistry.selectedAvatar.imageResId, null));
        new SignInManager(this);
        // Silent sign-in is attempted only when "pref_pssiq" is stored as true.
        if (preferences.getBoolean("pref_pssiq", false)) {
            SignInManager.getInstance().silentSignIn();
        }
        loadSelectedAvatar();
        // resetToMenu runs last: it shows the main menu and leaves every seat inactive.
        resetToMenu();
    }

    @Override
    protected void onDestroy() {
        // The sound pool is released and the field cleared, so no sound can be played through it
        // afterwards.
        this.soundPool.release();
        this.soundPool = null;
        this.adManager.destroyRewarded();
        if (!(MultiplayerManager.getInstance() == null || MultiplayerManager.getInstance().getWifiP2pSession() == null)) {
            MultiplayerManager.getInstance().getWifiP2pSession().isWifiEnabled();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Rewarded ads are paused, and a Wi-Fi P2P session, if one exists, is told the app is
        // paused.
        this.adManager.pauseRewarded();
        if (!(MultiplayerManager.getInstance() == null || MultiplayerManager.getInstance().getWifiP2pSession() == null)) {
            MultiplayerManager.getInstance().getWifiP2pSession().setPaused(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The daily bonus is checked on every resume, not only at launch.
        this.adManager.resumeRewarded();
        super.onResume();
        grantDailyBonus();
        if (!(MultiplayerManager.getInstance() == null || MultiplayerManager.getInstance().getWifiP2pSession() == null)) {
            MultiplayerManager.getInstance().getWifiP2pSession().setPaused(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only ACTION_UP rolls or picks a piece. Every other event goes straight to the
        // superclass.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(motionEvent);
        }
        // Rolling takes precedence: a tap rolls whenever rolling is allowed, and only otherwise
        // can it pick a piece.
        if (this.canRollDice) {
            rollDice();
        } else if (this.awaitingPieceChoice) {
            // Pick the nearest movable piece within reach of the touch
            PieceView pieceView = null;
            int i = -1;
            for (int i2 = 0; i2 < 4; i2++) {
                PieceView pieceView2 = getCurrentPlayer().pieces[i2];
                int distanceBetween = (int) distanceBetween((int) motionEvent.getX(), (int) motionEvent.getY(), (int) (pieceView2.getX() + pieceView2.getWidth() / 2), (int) (pieceView2.getY() + pieceView2.getHeight() / 2));
                // The reach is three cells from the middle of the piece view, where the piece is
                // drawn, e.g. 120 px for a 40 px cell. Invalid pieces are skipped even when nearer.
                if (distanceBetween < this.board.getCellSize() * 3 && ((distanceBetween < i || i == -1) && isMoveValid(pieceView2))) {
                    i = distanceBetween;
                    pieceView = pieceView2;
                }
            }
            // A tap not within reach of any valid piece does nothing, and the choice stays
            // pending.
            if (pieceView != null) {
                performMove(pieceView);
            }
        }
        return super.onTouchEvent(motionEvent);
    }
}
