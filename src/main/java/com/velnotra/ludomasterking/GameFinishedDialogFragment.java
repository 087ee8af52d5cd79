/*
 * Shows the end-of-game standings and leaves the game when the dialog closes. The players are read
 * from GameController for seats 0 to 3. Each active player's name and reward fill the row for
 * their rank. Each inactive seat hides one row, starting from the bottom. Rewards come from
 * GameController.getRankReward.
 */
package com.velnotra.ludomasterking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class GameFinishedDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_game_finished_dialog, null);

        // Counts inactive seats found so far. The first inactive seat hides row index 3 (fourth
        // place) and the second hides index 2 (third place). For example, a two-player game
        // removes both the fourth and third rows.
        int hiddenRows = 0;
        for (int i = 0; i < 4; ++i) {
            Player player = GameController.getInstance().players[i];
            // Active players get a rank row; each of the others hides one of the last
            // rows, whichever seat it is (a colour swap can leave any seat out).
            if(player.active) {
                showRank(view, player.rank, player.name, GameController.getInstance().getRankReward(player.rank));
            }
            else {
                // hideRank acts only on the values 3 and 2, so at most the fourth and third rows
                // are removed.
                hideRank(view, 3 - hiddenRows++);
            }
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setView(view);
        alertBuilder.setPositiveButton(R.string.back_to_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });

        return alertBuilder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether by the button, back or an outside tap, so leaving the
        // game does not depend on how the dialog closed. The base call removes this fragment.
        super.onDismiss(dialog);
        GameController.getInstance().leaveGame();
    }

    void showRank(View view, int rank, String name, int reward) {
        // A rank outside 1 to 4 changes nothing. First place always gets "pts". The other places
        // get "pt" when the reward is 1 or less, so a reward of 1 shows "1pt" and a reward of 5
        // shows "5pts".
        switch(rank) {
            case 1:
                ((TextView) view.findViewById(R.id.nameFirst)).setText(name);

                ((TextView) view.findViewById(R.id.pointsFirst)).setText(String.valueOf(reward) + "pts");
                break;

            case 2:
                ((TextView) view.findViewById(R.id.nameSecond)).setText(name);

                ((TextView) view.findViewById(R.id.pointsSecond)).setText(String.valueOf(reward) + (reward > 1 ? "pts" : "pt"));
                break;

            case 3:
                ((TextView) view.findViewById(R.id.nameThird)).setText(name);

                ((TextView) view.findViewById(R.id.pointsThird)).setText(String.valueOf(reward) + (reward > 1 ? "pts" : "pt"));
                break;

            case 4:
                ((TextView) view.findViewById(R.id.nameFourth)).setText(name);

                ((TextView) view.findViewById(R.id.pointsFourth)).setText(String.valueOf(reward) + (reward > 1 ? "pts" : "pt"));
                break;
        }
    }

    void hideRank(View view, int rank) {
        // Index 2 removes the third-place medal, name and points, and index 3 removes the
        // fourth-place ones. Any other value leaves the layout unchanged.
        switch(rank) {
            case 2:
                view.findViewById(R.id.medalThird).setVisibility(View.GONE);
                view.findViewById(R.id.nameThird).setVisibility(View.GONE);
                view.findViewById(R.id.pointsThird).setVisibility(View.GONE);
                break;

            case 3:
                view.findViewById(R.id.medalFourth).setVisibility(View.GONE);
                view.findViewById(R.id.nameFourth).setVisibility(View.GONE);
                view.findViewById(R.id.pointsFourth).setVisibility(View.GONE);
                break;
        }
    }
}
