/*
 * Drives the lobby screen where the local player edits name, avatar and colour, sees up to three
 * remote participants, and picks a stake before the game starts. onCreateView fills rootView from
 * the MultiplayerManager and GameController singletons and wires its listeners. The public methods
 * update views inside that same rootView, so they need onCreateView to have run first. Stake
 * choices live in stakeOptions as {entry fee, reward} pairs shared with the spinner's adapter.
 * Server and OnlineServer roles choose a level and send it to the others, while other roles get a
 * disabled spinner and receive their fee through selectStake.
 */
package com.velnotra.ludomasterking;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class MultiplayerGameSetupFragment extends Fragment {
    private View rootView;
    private Spinner stakeSpinner;
    private ArrayList<int[]> stakeOptions;
    private SpinnerRewardAdapter stakeAdapter;
    /**
     * Fee tiers in ascending order; refreshStakeOptions depends on that order because it stops at
     * the first level above maxStake.
     */
    private static final int[] stakeLevels = {0, 500, 2000, 5000, 20000};
    /**
     * Starts at the top tier, but onCreateView replaces it with the local coin count, and
     * capMaxStake can only lower it after that.
     */
    private int maxStake = stakeLevels[stakeLevels.length - 1];
    /**
     * Holds the last fee passed to selectStake, which resetStake applies again.
     */
    private int minStake = stakeLevels[0];
    /**
     * colorId is a colour index that getColorResource resolves. Above SDK 21 the filter is applied
     * at once; otherwise it is posted to GameController's uiHandler and runs later, so the tint is
     * not yet visible when the method returns.
     */
    private void tintImage(final ImageView imageView, final int colorId) {
        if (Build.VERSION.SDK_INT > 21)
            imageView.setColorFilter(GameController.getInstance().getColorResource(colorId));
        else
            GameController.getInstance().uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setColorFilter(GameController.getInstance().getColorResource(colorId));
                }
            });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_multiplayer_game_setup, container, false);
        getActivity().getPreferences(Context.MODE_PRIVATE);
        // The local controls are filled from the local participant; its avatarId goes through
        // AvatarRegistry to get a drawable resource id.
        Participant participant = MultiplayerManager.getInstance().getLocalParticipant();
        ((ImageView) rootView.findViewById(R.id.my_participant_avatar)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), AvatarRegistry.getAvatar(participant.avatarId).imageResId, null));
        rootView.findViewById(R.id.my_participant_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameController.getInstance().showAvatarPicker(MultiplayerManager.getInstance().getLocalParticipant().slot, (ImageView)view);
            }
        });
        // Tinting uses the participant's stored colour index, the same kind of value that
        // selectColor later receives.
        tintImage(((ImageView) rootView.findViewById(R.id.my_participant_color)), participant.colorId);
        rootView.findViewById(R.id.my_participant_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int ownColor = MultiplayerManager.getInstance().getLocalParticipant().colorId;
                // The picker gets the local colour and the positions held by the other players, as
                // expanded by expandPositions. Once a colour is confirmed,
                // GameController.selectedColor is read back and passed to selectColor.
                GameController.getInstance().showColorPicker(view, ownColor, GameController.getInstance().expandPositions(GameController.getInstance().getOtherPlayers(MultiplayerManager.getInstance().getLocalParticipant().slot)), new ColorPickerDialogFragment.ColorPickedListener() {
                    @Override
                    public void onColorConfirmed() {
                        selectColor(GameController.getInstance().selectedColor);
                    }
                });
            }
        });
        ((EditText) rootView.findViewById(R.id.my_participant_name)).setText(participant.name);
        ((EditText) rootView.findViewById(R.id.my_participant_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit writes the full text into the local participant and sends the
                // participant state, so typing a name produces one send per change.
                MultiplayerManager.getInstance().getLocalParticipant().name = editable.toString();
                MultiplayerManager.getInstance().sendParticipantState(false);
            }
        });
        // The ready button starts disabled while no peer is connected. showParticipant enables it,
        // and hideParticipant disables it again when the count falls to zero.
        if (MultiplayerManager.getInstance().countConnected() <= 0)
            rootView.findViewById(R.id.ready_button).setEnabled(false);
        rootView.findViewById(R.id.bluetooth_discoverable_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiplayerManager.getInstance().getBluetoothSession().startDiscoverable();
            }
        });
        // The discoverable button appears only on the Bluetooth transport while the device is not
        // yet discoverable; setDiscoverableVisibility lets callers change it later.
        if (MultiplayerManager.getInstance().getTransport() == MultiplayerManager.TransportType.Bluetooth &&
                !MultiplayerManager.getInstance().getBluetoothSession().isDiscoverable())
            rootView.findViewById(R.id.bluetooth_discoverable_button).setVisibility(View.VISIBLE);

        // The local coin balance is the first cap, so no level above it is offered.
        maxStake = GameController.getInstance().getCoins();

        stakeSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        stakeOptions = new ArrayList<>();
        stakeOptions.add(stakeLevels);
        stakeAdapter = new SpinnerRewardAdapter(getActivity(),
                R.layout.spinner_item,
                stakeOptions);

        stakeSpinner.setAdapter(stakeAdapter);

        // Rebuilds the list as {fee, reward} pairs. For example, 1200 coins with one peer
        // connected gives {0,0} and {500,1000}, because 2000 exceeds the cap.
        refreshStakeOptions();

        // Stores the first option as the starting fee and reward, since no selection event has
        // fired yet.
        GameController.getInstance().setEntryFee(stakeOptions.get(0)[0]);
        GameController.getInstance().setPendingReward(stakeOptions.get(0)[1]);

        // Only hosts get a selection listener. Every other role has its spinner disabled and keeps
        // whatever selectStake pushes in.
        if (MultiplayerManager.getInstance().getRole() == MultiplayerManager.Role.Server ||
                MultiplayerManager.getInstance().getRole() == MultiplayerManager.Role.OnlineServer) {
            stakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    GameController.getInstance().setEntryFee(stakeOptions.get(i)[0]);
                    GameController.getInstance().setPendingReward(stakeOptions.get(i)[1]);
                    // The fee alone is sent; the reward is computed on each side from its own
                    // connected count.
                    MultiplayerManager.getInstance().sendCoinAmount(stakeOptions.get(i)[0]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else
            stakeSpinner.setEnabled(false);

        return rootView;
    }
    // Remote participant slots 1..3 are shown in the views numbered 0..2.
    public void setParticipantColor(int participantSlot, final int color) {
        // Unknown slots return without touching any view.
        ImageView participantView;
        switch (participantSlot) {
            case 1:
                participantView = (ImageView) rootView.findViewById(R.id.participant_0_color);
                break;
            case 2:
                participantView = (ImageView) rootView.findViewById(R.id.participant_1_color);
                break;
            case 3:
                participantView = (ImageView) rootView.findViewById(R.id.participant_2_color);
                break;
            default:
                return;
        }
        tintImage(participantView, color);
    }
    /**
     * Someone has joined, so the ready button is enabled even for slots outside 1..3, which return
     * right after. For slots 1..3 the ready mark is cleared and the avatar, colour and name are
     * shown. Unlike onCreateView, avatarId here is used directly as a drawable resource id, with
     * no AvatarRegistry lookup.
     */
    public void showParticipant(int participantSlot, String name, final int color, int avatarId) {
        rootView.findViewById(R.id.ready_button).setEnabled(true);
        TextView participantTextView;
        switch (participantSlot) {
            case 1:
                rootView.findViewById(R.id.participant_0_ready).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.participant_0_avatar).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.participant_0_avatar)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), avatarId, null));
                rootView.findViewById(R.id.participant_0_color).setVisibility(View.VISIBLE);
                tintImage((ImageView) rootView.findViewById(R.id.participant_0_color), color);
                participantTextView = (TextView) rootView.findViewById(R.id.participant_0_name);
                break;
            case 2:
                rootView.findViewById(R.id.participant_1_ready).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.participant_1_avatar).setVisibility(View.VISIBLE);
                ((ImageView)rootView.findViewById(R.id.participant_1_avatar)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), avatarId, null));
                rootView.findViewById(R.id.participant_1_color).setVisibility(View.VISIBLE);
                tintImage((ImageView) rootView.findViewById(R.id.participant_1_color), color);
                participantTextView = (TextView) rootView.findViewById(R.id.participant_1_name);
                break;
            case 3:
                rootView.findViewById(R.id.participant_2_ready).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.participant_2_avatar).setVisibility(View.VISIBLE);
                ((ImageView)rootView.findViewById(R.id.participant_2_avatar)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), avatarId, null));
                rootView.findViewById(R.id.participant_2_color).setVisibility(View.VISIBLE);
                tintImage((ImageView) rootView.findViewById(R.id.participant_2_color), color);
                participantTextView = (TextView) rootView.findViewById(R.id.participant_2_name);
                break;
            default:
                return;
        }
        // Reached only for slots 1..3, so participantTextView is always assigned here.
        participantTextView.setVisibility(View.VISIBLE);
        participantTextView.setText(name);
    }

    /**
     * The local colour is tinted at once. If the colour lies outside the current slot's block and
     * a free player owns that cell, the local participant moves to that slot. The old player is
     * made inactive, the new one active and given the local name and colour, and the state is
     * sent. Otherwise the slot is unchanged.
     */
    public void selectColor(final int color) {
        // The tint changes even when the move below does not happen.
        tintImage(((ImageView) rootView.findViewById(R.id.my_participant_color)), color);
        if (!GameController.getInstance().isSameBlock(MultiplayerManager.getInstance().getLocalParticipant().slot, color)) {
            int newPlayerIndex = GameController.getInstance().findPlayerByCell(color);
            if (newPlayerIndex != -1 && MultiplayerManager.getInstance().isPlayerIdFree(newPlayerIndex)) {
                // The old player must be deactivated before the slot changes, because getPlayer is
                // looked up by the slot.
                GameController.getInstance().getPlayer(MultiplayerManager.getInstance().getLocalParticipant().slot).active = false;
                Participant localParticipant = MultiplayerManager.getInstance().getLocalParticipant();
                localParticipant.slot = newPlayerIndex;
                localParticipant.colorId = color;

                // This slot read now returns newPlayerIndex, so the player that is set up here is
                // the newly taken one.
                Player localPlayer = GameController.getInstance().getPlayer(MultiplayerManager.getInstance().getLocalParticipant().slot);

                localPlayer.active = true;
                localPlayer.name = localParticipant.name;
                localPlayer.colorId = localParticipant.colorId;
                localPlayer.color = GameController.getInstance().getColorResource(localPlayer.colorId);
                localPlayer.avatarResId = AvatarRegistry.getAvatar(localParticipant.avatarId).imageResId;

                MultiplayerManager.getInstance().sendParticipantState(false);

            }
        }
        // Runs on every path, for whatever slot the local participant holds after any move.
        GameController.getInstance().setPlayerColor(MultiplayerManager.getInstance().getLocalParticipant().slot, color);
    }
    /**
     * When the last peer leaves, the local ready flag and mark are cleared and the button is
     * disabled, so readiness must be given again after someone rejoins. GONE removes the slot's
     * views from layout; showParticipant makes them visible again but leaves the ready mark
     * INVISIBLE.
     */
    public void hideParticipant(int participantSlot) {
        if (MultiplayerManager.getInstance().countConnected() <= 0) {
            MultiplayerManager.getInstance().getLocalParticipant().ready = false;
            rootView.findViewById(R.id.ready_button).setEnabled(false);
            rootView.findViewById(R.id.my_participant_ready).setVisibility(View.INVISIBLE);
        }
        switch (participantSlot) {
            case 1:
                rootView.findViewById(R.id.participant_0_ready).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_0_avatar).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_0_color).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_0_name).setVisibility(View.GONE);
                break;
            case 2:
                rootView.findViewById(R.id.participant_1_ready).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_1_avatar).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_1_color).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_1_name).setVisibility(View.GONE);
                break;
            case 3:
                rootView.findViewById(R.id.participant_2_ready).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_2_avatar).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_2_color).setVisibility(View.GONE);
                rootView.findViewById(R.id.participant_2_name).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setDiscoverableVisibility(int visibility) {
        rootView.findViewById(R.id.bluetooth_discoverable_button).setVisibility(visibility);
    }

    /**
     * Narrows the list to the one fee given, with reward = fee × (connected + 1). For example, fee
     * 2000 with two peers connected gives reward 6000. Any later refreshStakeOptions call restores
     * the full tier list.
     */
    public void selectStake(int entryFee) {
        int reward = entryFee*(MultiplayerManager.getInstance().countConnected()+1);
        minStake = entryFee;
        stakeOptions.clear();
        stakeOptions.add(new int[]{entryFee, reward});
        stakeAdapter.notifyDataSetChanged();
        GameController.getInstance().setEntryFee(entryFee);
        GameController.getInstance().setPendingReward(reward);
    }

    /**
     * maxStake only ever goes down, so it stays the smallest cap seen, and the list is then
     * rebuilt. For example, a cap of 6000 followed by capMaxStake(3000) drops 5000 and leaves 0,
     * 500 and 2000.
     */
    public void capMaxStake(int myMaxStake) {
        if (myMaxStake < maxStake)
            maxStake = myMaxStake;
        refreshStakeOptions();
    }
    public void setParticipantReady(int participantSlot) {
        switch (participantSlot) {
            case 1:
                rootView.findViewById(R.id.participant_0_ready).setVisibility(View.VISIBLE);
                break;
            case 2:
                rootView.findViewById(R.id.participant_1_ready).setVisibility(View.VISIBLE);
                break;
            case 3:
                rootView.findViewById(R.id.participant_2_ready).setVisibility(View.VISIBLE);
                break;
        }
    }
    public void setMyReadyVisible() {
        rootView.findViewById(R.id.my_participant_ready).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the list from stakeLevels each time, with the reward counting the local player plus
     * each connected peer. The adapter is told after the list is filled, so the spinner redraws
     * from the new contents.
     */
    private void refreshStakeOptions() {
        stakeOptions.clear();
        for (int i = 0; i < stakeLevels.length; ++i) {
            int myStakeLevel = stakeLevels[i];
            if (myStakeLevel > maxStake)
                break;
            int reward = myStakeLevel*(MultiplayerManager.getInstance().countConnected()+1);
            stakeOptions.add(new int[]{myStakeLevel, reward});
        }
        stakeAdapter.notifyDataSetChanged();
        // Keeps the spinner's current position if the shorter list still holds it; otherwise it
        // falls back to the first option. If even level 0 exceeds maxStake, the list is empty and
        // the fee and reward stay as they were.
        if (stakeOptions.size() > stakeSpinner.getSelectedItemPosition()) {
            GameController.getInstance().setEntryFee(stakeOptions.get(stakeSpinner.getSelectedItemPosition())[0]);
            GameController.getInstance().setPendingReward(stakeOptions.get(stakeSpinner.getSelectedItemPosition())[1]);
        }
        else if (stakeOptions.size() > 0) {
            GameController.getInstance().setEntryFee(stakeOptions.get(0)[0]);
            GameController.getInstance().setPendingReward(stakeOptions.get(0)[1]);
        }
    }

    /**
     * Reapplies the fee last given to selectStake. Returns early for the hosts, Server and
     * OnlineServer, who pick the stake themselves.
     */
    public void resetStake() {
        if (MultiplayerManager.getInstance().getRole() == MultiplayerManager.Role.Server ||
                MultiplayerManager.getInstance().getRole() == MultiplayerManager.Role.OnlineServer)
            return;
        selectStake(minStake);
    }
}
