/*
 * Builds the pre-game setup screen. There each of two to four seats gets a human or AI type, a
 * name, a color and an avatar, and a stake is chosen from a spinner. Seat edits made here go
 * straight into the Player objects held by the GameController singleton. setPlayerType rebuilds
 * the stake list because the affordable fees depend on how many seats are human. Settings live in
 * the activity's preferences under keys that include the player count, so the 2, 3 and 4 player
 * layouts each keep their own seats; loadPlayers reads them on view creation or a count change,
 * and savePreferences writes them in onPause. onCreateView must run first, since the other methods
 * use the root view, preferences, random source and stake adapter it sets up.
 */
package com.velnotra.ludomasterking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Random;

public class GameSetupFragment extends Fragment {
    /**
     * Pool of names given to AI seats; setPlayerName picks one at random whenever it receives
     * null.
     */
    private static final String[] PLAYER_NAMES = {"Bob", "Janice", "Ralph", "Alice", "Tony", "Jane", "Paulie",
            "Sarah",  "John", "Lisa", "Tommy", "Claudie", "James", "Jennifer", "Frank", "Anna", "Jeff", "Julie",
            "Paul", "Tracy",  "Thomas", "Natalie", "Nick", "Wendy", "Jay", "Amy" };

    /**
     * Per-player stake steps in ascending order. updateStakeOptions multiplies each one by the
     * human count for the entry fee and by the active count for the reward. It stops at the first
     * fee the coins can't cover, which relies on this order.
     */
    private static final int[] STAKE_LEVELS = {0, 500, 2000, 5000, 20000};

    /**
     * Active seat count, 2 to 4 once loaded. It is part of every seat preference key, so saving
     * and loading use the key set for the current count.
     */
    private int numberOfPlayers;
    /**
     * Null until onCreateView inflates the layout; loadPlayers returns early while it is null.
     */
    private View rootView;
    private Spinner stakeSpinner;
    private SharedPreferences prefs;
    private Random random;
    /**
     * Spinner rows, each a two-element array of {entry fee, reward}. The same list object is
     * passed to stakeAdapter, so updateStakeOptions clears and refills it in place and then
     * notifies the adapter.
     */
    private ArrayList<int[]> stakeOptions;
    private SpinnerRewardAdapter stakeAdapter;

    /**
     * Writes type, color and avatar for the active seats under keys built as "pref_gs" + count +
     * "_player_" + seat + suffix. For example, seat 1 in a 3 player game stores its color under
     * "pref_gs3_player_1_color_id". apply() updates the preferences at once and writes them to
     * disk in the background.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_gs_number_of_players", numberOfPlayers);
        for (int i = 0; i < numberOfPlayers; i++) {
            // Reads the live Player objects, so whatever the setters and listeners last stored is
            // what gets saved.
            Player player = GameController.getInstance().getPlayer(i);
            editor.putBoolean("pref_gs" + String.valueOf(numberOfPlayers) + "_player_" + String.valueOf(i) + "_ai",
                    player.ai);
            editor.putInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_" + String.valueOf(i) + "_color_id",
                    player.colorId);
            // The avatar key stores avatarResId, which setPlayerAvatar sets to the drawable id
            // shown.
            editor.putInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_" + String.valueOf(i) + "_avatar_drawable_id",
                    player.avatarResId);
        }
        // Names are read from the EditText views rather than from Player.name. All four fields are
        // saved even when fewer seats are active, so hidden seats' names are also stored under the
        // current count's keys.
        editor.putString("pref_gs" + String.valueOf(numberOfPlayers) + "_player_" + String.valueOf(0) + "_name",
                ((EditText)rootView.findViewById(R.id.player_0_name)).getText().toString());
        editor.putString("pref_gs" + String.valueOf(numberOfPlayers) + "_player_" + String.valueOf(1) + "_name",
                ((EditText)rootView.findViewById(R.id.player_1_name)).getText().toString());
        editor.putString("pref_gs" + String.valueOf(numberOfPlayers) + "_player_" + String.valueOf(2) + "_name",
                ((EditText)rootView.findViewById(R.id.player_2_name)).getText().toString());
        editor.putString("pref_gs" + String.valueOf(numberOfPlayers) + "_player_" + String.valueOf(3) + "_name",
                ((EditText)rootView.findViewById(R.id.player_3_name)).getText().toString());
        editor.apply();
    }

    /**
     * Sets the seat count and fills each active seat from preferences; an argument of 0 means use
     * the saved count, and any other value forces that count. Seat 0 defaults to human and the
     * others to AI, colors default to each seat's start position, and avatars default to the first
     * registry entry. Each seat's type is set first, which also rebuilds the stake list. An AI
     * seat is then given null as its name, so setPlayerName draws a random one instead of the
     * saved name.
     */
    private void loadPlayers(int forceNumberOfPlayers) {
        if (rootView == null)
            return;

        if (forceNumberOfPlayers == 0) {
            // A saved count below 2 falls back to 4: a missing key gives 4, and a stored 0 or 1
            // also becomes 4.
            numberOfPlayers = prefs.getInt("pref_gs_number_of_players", 4);
            if (numberOfPlayers < 2) numberOfPlayers = 4;
        } else {
            numberOfPlayers = forceNumberOfPlayers;
        }
        GameController.getInstance().setActivePlayers(numberOfPlayers);

        RadioGroup playerCount = rootView.findViewById(R.id.number_of_players);
        // RadioGroup.check fires the group's change listener when the checked id changes. That
        // calls setNumberOfPlayers, which reloads the seats and shows or hides the rows for seats
        // 2 and 3. Any count other than 2 or 3 selects the 4 player button.
        playerCount.check(numberOfPlayers == 2 ? R.id.rb_2 : numberOfPlayers == 3 ? R.id.rb_3 : R.id.rb_4);

        boolean player0Ai = prefs.getBoolean("pref_gs" + String.valueOf(numberOfPlayers)
                + "_player_0_ai", false);
        setPlayerType(0, player0Ai);
        String playerName = prefs.getString("pref_gs" + String.valueOf(numberOfPlayers)
                + "_player_" + String.valueOf(0) + "_name", "");
        setPlayerName(0, player0Ai ? null : playerName);
        // The seat's start position serves as its default color id, so a seat with no saved color
        // takes the color of its own start.
        int defaultColor = GameController.getInstance().getStartPosition(0);
        int playerColorID = prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                + String.valueOf(0) + "_color_id", defaultColor);
        setPlayerColor(rootView.findViewById(R.id.player_0_color), 0, playerColorID);
        setPlayerAvatar(0, prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                + String.valueOf(0) + "_avatar_drawable_id", AvatarRegistry.avatars.get(0).imageResId));

        boolean player1Ai = prefs.getBoolean("pref_gs" + String.valueOf(numberOfPlayers)
                + "_player_1_ai", true);
        setPlayerType(1, player1Ai);
        playerName = prefs.getString("pref_gs" + String.valueOf(numberOfPlayers)
                + "_player_" + String.valueOf(1) + "_name", "");
        setPlayerName(1, player1Ai ? null : playerName);
        defaultColor = GameController.getInstance().getStartPosition(1);
        playerColorID = prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                + String.valueOf(1) + "_color_id", defaultColor);
        setPlayerColor(rootView.findViewById(R.id.player_1_color), 1, playerColorID);
        setPlayerAvatar(1, prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                + String.valueOf(1) + "_avatar_drawable_id", AvatarRegistry.avatars.get(0).imageResId));

        // Seats 2 and 3 are loaded only when the count reaches 3 and 4, so with 2 players their
        // Player objects are left as they were.
        if (numberOfPlayers > 2) {
            boolean player2Ai = prefs.getBoolean("pref_gs" + String.valueOf(numberOfPlayers)
                    + "_player_2_ai", true);
            setPlayerType(2, player2Ai);
            playerName = prefs.getString("pref_gs" + String.valueOf(numberOfPlayers)
                    + "_player_" + String.valueOf(2) + "_name", "");
            setPlayerName(2, player2Ai ? null : playerName);
            defaultColor = GameController.getInstance().getStartPosition(2);
            playerColorID = prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                    + String.valueOf(2) + "_color_id", defaultColor);
            setPlayerColor(rootView.findViewById(R.id.player_2_color), 2, playerColorID);
            setPlayerAvatar(2, prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                    + String.valueOf(2) + "_avatar_drawable_id", AvatarRegistry.avatars.get(0).imageResId));

            if (numberOfPlayers > 3) {
                boolean player3Ai = prefs.getBoolean("pref_gs" + String.valueOf(numberOfPlayers)
                        + "_player_3_ai", true);
                setPlayerType(3, player3Ai);
                playerName = prefs.getString("pref_gs" + String.valueOf(numberOfPlayers)
                        + "_player_" + String.valueOf(3) + "_name", "");
                setPlayerName(3, player3Ai ? null : playerName);
                defaultColor = GameController.getInstance().getStartPosition(3);
                playerColorID = prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                        + String.valueOf(3) + "_color_id", defaultColor);
                setPlayerColor(rootView.findViewById(R.id.player_3_color), 3, playerColorID);
                setPlayerAvatar(3, prefs.getInt("pref_gs" + String.valueOf(numberOfPlayers) + "_player_"
                        + String.valueOf(3) + "_avatar_drawable_id", AvatarRegistry.avatars.get(0).imageResId));
            }
        }
    }
    
    /**
     * Tints the seat's color image and records the color in GameController. Above Lollipop the
     * filter is applied at once; on older versions it is posted to GameController.uiHandler to run
     * later.
     */
    private void setPlayerColor(final View view, int player, int color) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            ((ImageView)view).setColorFilter(GameController.getInstance().getColorResource(color));
        else
            GameController.getInstance().uiHandler.post(new Runnable() {
                public void run() {
                    ((ImageView) view).setColorFilter(GameController.getInstance().getColorResource(color));
                }
            });
        
        // If another player already holds this color, swap with that player.
        if (!GameController.getInstance().isSameBlock(player, color)) {
            int playerAtSafe = GameController.getInstance().findPlayerAtPosition(color);
            // A result of -1 means no seat holds the color. When one does, the pair is recorded
            // with setSwapTarget and player is reassigned, so the setPlayerColor call below
            // applies the color to the seat found, not to the seat that was clicked.
            if (playerAtSafe > -1) {
                GameController.getInstance().setSwapTarget(player, playerAtSafe);
                player = playerAtSafe;
            } else {
                // Resetting to -1 drops any swap pairing left from an earlier pick; the same
                // happens when the color is within the seat's own block.
                GameController.getInstance().getPlayer(player).swapTarget = -1;
            }           
        } else {
            GameController.getInstance().getPlayer(player).swapTarget = -1;
        }

        GameController.getInstance().setPlayerColor(player, color);
    }

    /**
     * Saves the setup each time the fragment pauses, before the superclass call, so leaving the
     * screen keeps the current choices.
     */
    @Override
    public void onPause() {
        savePreferences();
        super.onPause();
    }

    /**
     * Builds the view, wires the stake spinner and every seat's avatar, color, type and name
     * controls, then loads the seats with loadPlayers(0). Listeners are attached before loading,
     * so the changes made while loading (the radio check, the name text) reach them too.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        random = new Random();
        rootView = inflater.inflate(R.layout.fragment_game_setup, container, false);
        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        // Set up the Stake Choices spinner.
        stakeOptions = new ArrayList<>();
        // The list starts with STAKE_LEVELS itself as its only row, so a selection of that row
        // reads index 0 as the fee and index 1 as the reward (0 and 500). loadPlayers rebuilds the
        // list through setPlayerType before onCreateView returns.
        stakeOptions.add(STAKE_LEVELS);
        stakeSpinner = rootView.findViewById(R.id.spinner);
        stakeAdapter = new SpinnerRewardAdapter(getActivity(), R.layout.spinner_item, stakeOptions);
        stakeSpinner.setAdapter(stakeAdapter);
        stakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row index is saved so the next setup starts on the same stake, and
                // the row's fee and reward are pushed to GameController.
                prefs.edit().putInt("pref_spinner_selection", position).apply();
                GameController.getInstance().setEntryFee(stakeOptions.get(position)[0]);
                GameController.getInstance().setPendingReward(stakeOptions.get(position)[1]);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // Restores the saved row; the selection listener above applies its fee and reward when the
        // spinner reports the item.
        stakeSpinner.setSelection(prefs.getInt("pref_spinner_selection", 0));

        rootView.findViewById(R.id.player_0_avatar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Avatar choice is handed to GameController with the seat index and the tapped
                // ImageView.
                GameController.getInstance().showAvatarPicker(0, (ImageView)v);

            }
        });
        rootView.findViewById(R.id.player_1_avatar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameController.getInstance().showAvatarPicker(1, (ImageView)v);
            }
        });
        rootView.findViewById(R.id.player_2_avatar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameController.getInstance().showAvatarPicker(2, (ImageView)v);
            }
        });
        rootView.findViewById(R.id.player_3_avatar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameController.getInstance().showAvatarPicker(3, (ImageView)v);
            }
        });
        rootView.findViewById(R.id.player_0_color).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                int currentColor = GameController.getInstance().getPlayer(0).colorId;
                // Opens the color picker with the seat's current color and the positions held by
                // the other seats, as expanded by GameController. Once a color is confirmed, the
                // listener reads GameController.selectedColor and applies it through
                // setPlayerColor, which also handles swaps.
                GameController.getInstance().showColorPicker(view, currentColor,
                        GameController.getInstance().expandPositions(GameController.getInstance().getOtherPlayers(0)),
                        new ColorPickerDialogFragment.ColorPickedListener() {
                            @Override
                            public void onColorConfirmed() {
                                setPlayerColor(view, 0, GameController.getInstance().selectedColor);
                            }
                        });
            }
        });
        rootView.findViewById(R.id.player_1_color).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                int currentColor = GameController.getInstance().getPlayer(1).colorId;
                GameController.getInstance().showColorPicker(view, currentColor,
                        GameController.getInstance().expandPositions(GameController.getInstance().getOtherPlayers(1)),
                        new ColorPickerDialogFragment.ColorPickedListener() {
                            @Override
                            public void onColorConfirmed() {
                                setPlayerColor(view, 1, GameController.getInstance().selectedColor);
                            }
                        });
            }
        });
        rootView.findViewById(R.id.player_2_color).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                int currentColor = GameController.getInstance().getPlayer(2).colorId;
                GameController.getInstance().showColorPicker(view, currentColor,
                        GameController.getInstance().expandPositions(GameController.getInstance().getOtherPlayers(2)),
                        new ColorPickerDialogFragment.ColorPickedListener() {
                            @Override
                            public void onColorConfirmed() {
                                setPlayerColor(view, 2, GameController.getInstance().selectedColor);
                            }
                        });
            }
        });
        rootView.findViewById(R.id.player_3_color).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                int currentColor = GameController.getInstance().getPlayer(3).colorId;
                GameController.getInstance().showColorPicker(view, currentColor,
                        GameController.getInstance().expandPositions(GameController.getInstance().getOtherPlayers(3)),
                        new ColorPickerDialogFragment.ColorPickedListener() {
                            @Override
                            public void onColorConfirmed() {
                                setPlayerColor(view, 3, GameController.getInstance().selectedColor);
                            }
                        });
            }
        });
        ((RadioGroup)rootView.findViewById(R.id.number_of_players)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Acts only if the button for checkedId reports checked; the three ids map
                        // to 2, 3 and 4 seats.
                        if (((RadioButton)group.findViewById(checkedId)).isChecked()) {
                            switch (checkedId) {
                                case R.id.rb_2:
                                    setNumberOfPlayers(2);
                                    break;
                                case R.id.rb_3:
                                    setNumberOfPlayers(3);
                                    break;
                                case R.id.rb_4:
                                    setNumberOfPlayers(4);
                                    break;
                            }
                        }
                    }
                });
        rootView.findViewById(R.id.player_0_type).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Player player = GameController.getInstance().getPlayer(0);
                // Switching an AI seat to human is blocked when STAKE_LEVELS[0] × (humans + 1)
                // exceeds the coins, and the watch-video dialog is shown instead. With
                // STAKE_LEVELS[0] at 0 the product is always 0, so 3 humans give 0 × 4 = 0, and
                // the dialog appears only when getCoins() is below zero. Switching a human seat to
                // AI is never blocked.
                if (player.ai && STAKE_LEVELS[0] * (GameController.getInstance().countHumanPlayers() + 1)
                        > GameController.getInstance().getCoins()) {
                    GameController.getInstance().showWatchVideoDialog();
                } else {
                    // After toggling, a new human seat gets its saved name for the current count
                    // and a new AI seat gets a random name. setPlayerType also rebuilds the stake
                    // list for the new human count.
                    player.ai = !player.ai;
                    setPlayerType(0, player.ai);
                    setPlayerName(0, player.ai ? null :
                            prefs.getString("pref_gs" + String.valueOf(
                                    GameController.getInstance().countActivePlayers()) + "_player_"
                                    + String.valueOf(0) + "_name", ""));
                }
            }
        });
        rootView.findViewById(R.id.player_1_type).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Player player = GameController.getInstance().getPlayer(1);
                // Same rule as seat 0, applied to seat 1; seats 2 and 3 below repeat it for their
                // own index.
                if (player.ai && STAKE_LEVELS[0] * (GameController.getInstance().countHumanPlayers() + 1)
                        > GameController.getInstance().getCoins()) {
                    GameController.getInstance().showWatchVideoDialog();
                } else {
                    player.ai = !player.ai;
                    setPlayerType(1, player.ai);
                    setPlayerName(1, player.ai ? null :
                            prefs.getString("pref_gs" + String.valueOf(
                                    GameController.getInstance().countActivePlayers()) + "_player_"
                                    + String.valueOf(1) + "_name", ""));
                }
            }
        });
        rootView.findViewById(R.id.player_2_type).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Player player = GameController.getInstance().getPlayer(2);
                if (player.ai && STAKE_LEVELS[0] * (GameController.getInstance().countHumanPlayers() + 1)
                        > GameController.getInstance().getCoins()) {
                    GameController.getInstance().showWatchVideoDialog();
                } else {
                    player.ai = !player.ai;
                    setPlayerType(2, player.ai);
                    setPlayerName(2, player.ai ? null :
                            prefs.getString("pref_gs" + String.valueOf(
                                    GameController.getInstance().countActivePlayers()) + "_player_"
                                    + String.valueOf(2) + "_name", ""));
                }

            }
        });
        rootView.findViewById(R.id.player_3_type).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Player player = GameController.getInstance().getPlayer(3);
                if (player.ai && STAKE_LEVELS[0] * (GameController.getInstance().countHumanPlayers() + 1)
                        > GameController.getInstance().getCoins()) {
                    GameController.getInstance().showWatchVideoDialog();
                } else {
                    player.ai = !player.ai;
                    setPlayerType(3, player.ai);
                    setPlayerName(3, player.ai ? null :
                            prefs.getString("pref_gs" + String.valueOf(
                                    GameController.getInstance().countActivePlayers()) + "_player_"
                                    + String.valueOf(3) + "_name", ""));
                }
            }
        });

        ((EditText)rootView.findViewById(R.id.player_0_name)).addTextChangedListener(
            new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Keeps Player.name in step with each edit. setPlayerName's setText also
                    // triggers this before it assigns the same name itself.
                    GameController.getInstance().getPlayer(0).name = s.toString();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

        ((EditText)rootView.findViewById(R.id.player_1_name)).addTextChangedListener(
                new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        GameController.getInstance().getPlayer(1).name = s.toString();
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

        ((EditText)rootView.findViewById(R.id.player_2_name)).addTextChangedListener(
                new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        GameController.getInstance().getPlayer(2).name = s.toString();
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

        ((EditText)rootView.findViewById(R.id.player_3_name)).addTextChangedListener(
                new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        GameController.getInstance().getPlayer(3).name = s.toString();
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

        // Loads the saved count and seats now that all listeners are attached and random exists,
        // which setPlayerName needs for AI names.
        loadPlayers(0);
        return rootView;
    }
    
    /**
     * Shows the drawable on the seat's avatar view and stores its id in Player.avatarResId, which
     * savePreferences writes. The default branch serves seat 0 and any index outside 1 to 3; such
     * an index updates seat 0's view but still sets that index's Player.
     */
    void setPlayerAvatar(int player, int drawableId) {
        switch (player) {
            default: ((ImageView)rootView.findViewById(R.id.player_0_avatar))
                    .setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawableId, null)); break;
            case 1: ((ImageView)rootView.findViewById(R.id.player_1_avatar))
                    .setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawableId, null)); break;
            case 2: ((ImageView)rootView.findViewById(R.id.player_2_avatar))
                    .setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawableId, null)); break;
            case 3: ((ImageView)rootView.findViewById(R.id.player_3_avatar))
                    .setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawableId, null)); break;
        }
        GameController.getInstance().getPlayer(player).avatarResId = drawableId;
    }

    /**
     * A null name means pick one from PLAYER_NAMES; an empty string is kept as it is. As in
     * setPlayerAvatar, the default branch serves seat 0 and any other unlisted index.
     */
    void setPlayerName(int player, String name) {
        if (name == null)
            name = PLAYER_NAMES[random.nextInt(PLAYER_NAMES.length)];
        switch (player) {
            default: ((EditText)rootView.findViewById(R.id.player_0_name))
                    .setText(name); break;
            case 1: ((EditText)rootView.findViewById(R.id.player_1_name))
                    .setText(name); break;
            case 2: ((EditText)rootView.findViewById(R.id.player_2_name))
                    .setText(name); break;
            case 3: ((EditText)rootView.findViewById(R.id.player_3_name))
                    .setText(name); break;
        }
        GameController.getInstance().getPlayer(player).name = name;
    }
    
    /**
     * Sets the type button label and Player.ai, then rebuilds the stake rows, because the entry
     * fee depends on how many seats are human.
     */
    void setPlayerType(int player, boolean ai) {
        switch (player) {
            default: ((Button)rootView.findViewById(R.id.player_0_type)).setText(
                        ai ? R.string.ai : R.string.human); break;
            case 1: ((Button)rootView.findViewById(R.id.player_1_type)).setText(
                        ai ? R.string.ai : R.string.human); break;
            case 2: ((Button)rootView.findViewById(R.id.player_2_type)).setText(
                        ai ? R.string.ai : R.string.human); break;
            case 3: ((Button)rootView.findViewById(R.id.player_3_type)).setText(
                        ai ? R.string.ai : R.string.human); break;
        }
        GameController.getInstance().getPlayer(player).ai = ai;
        updateStakeOptions();
    }

    private void updateStakeOptions() {
        // Offer each stake whose entry fee for all human players the coins can still cover.
        stakeOptions.clear();
        // Example with 2 humans, 4 active seats and 5000 coins: level 0 gives {0, 0}, 500 gives
        // {1000, 2000}, and 2000 gives {4000, 8000}. Level 5000 needs 10000, so the loop stops
        // with three rows.
        for (int i = 0; i < STAKE_LEVELS.length; i++) {
            int entrance = STAKE_LEVELS[i] * GameController.getInstance().countHumanPlayers();
            if (entrance > GameController.getInstance().getCoins())
                break;
            int reward = STAKE_LEVELS[i] * GameController.getInstance().countActivePlayers();
            // With no human seats the entrance is 0, and the loop stops after one {0, 0} row, so
            // an all-AI game offers only a free stake with no reward.
            if (GameController.getInstance().countHumanPlayers() == 0) {
                stakeOptions.add(new int[]{entrance, 0});
                break;
            } else {
                stakeOptions.add(new int[]{entrance, reward});
            }
        }
        stakeAdapter.notifyDataSetChanged();
        // Re-applies the fee and reward of the row the spinner still points at, or of the first
        // row if the list no longer reaches that position. An empty list, which happens only when
        // the coins are negative, leaves the previous fee and reward in GameController.
        if (stakeOptions.size() > stakeSpinner.getSelectedItemPosition()) {
            GameController.getInstance().setEntryFee(stakeOptions.get(stakeSpinner.getSelectedItemPosition())[0]);
            GameController.getInstance().setPendingReward(stakeOptions.get(stakeSpinner.getSelectedItemPosition())[1]);
        } else if (stakeOptions.size() > 0) {
            GameController.getInstance().setEntryFee(stakeOptions.get(0)[0]);
            GameController.getInstance().setPendingReward(stakeOptions.get(0)[1]);
        }
    }

    /**
     * Reloads the seats for the new count, then hides the rows of seats beyond it and shows those
     * within. For example, 3 hides seat 3's avatar, color, type and name and shows seat 2's.
     */
    public void setNumberOfPlayers(int nop) {
        loadPlayers(nop);
        if (nop < 4) {
            rootView.findViewById(R.id.player_3_avatar).setVisibility(View.GONE);
            rootView.findViewById(R.id.player_3_color).setVisibility(View.GONE);
            rootView.findViewById(R.id.player_3_type).setVisibility(View.GONE);
            rootView.findViewById(R.id.player_3_name).setVisibility(View.GONE);
            if (nop < 3) {
                rootView.findViewById(R.id.player_2_avatar).setVisibility(View.GONE);
                rootView.findViewById(R.id.player_2_color).setVisibility(View.GONE);
                rootView.findViewById(R.id.player_2_type).setVisibility(View.GONE);
                rootView.findViewById(R.id.player_2_name).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.player_2_avatar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.player_2_color).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.player_2_type).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.player_2_name).setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.player_2_avatar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.player_2_color).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.player_2_type).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.player_2_name).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.player_3_avatar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.player_3_color).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.player_3_type).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.player_3_name).setVisibility(View.VISIBLE);
        }
    }
}
