/*
 * Builds the game screen. It stores the board and dice views on the GameController singleton. For
 * each active player it creates four piece views, adds them to the layout at twice the cell size,
 * and animates them to their home cells. It also places the avatars with margins measured from the
 * board's offsets, which depend on screen rotation, and hides the avatars of inactive seats.
 * onStart then lifts the dice above the pieces and loads the game settings, which relies on
 * onCreateView having assigned the dice.
 */
package com.velnotra.ludomasterking;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

public class GameFragment extends Fragment {
    /**
     * Maps a seat to its avatar view. A seat outside 0 to 3 gives 0.
     */
    private int getAvatarViewId(int playerIndex) {
        switch (playerIndex) {
            case 0:
                return R.id.player_0_avatar;
            case 1:
                return R.id.player_1_avatar;
            case 2:
                return R.id.player_2_avatar;
            case 3:
                return R.id.player_3_avatar;
            default:
                return 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pieces are added after the dice, so the dice is raised to stay drawn on top. Elevation
        // needs API 21, and older versions use bringToFront instead.
        if(Build.VERSION.SDK_INT >= 21) {
            GameController.getInstance().dice.setElevation(2.0f);
        }
        else {
            GameController.getInstance().dice.bringToFront();
        }

        GameController.getInstance().loadGameSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        // The board is stored before the loop because getCellSize and getHomePosition are read
        // from it there.
        GameController.getInstance().board = (Board) view.findViewById(R.id.board);
        GameController.getInstance().dice = (Dice) view.findViewById(R.id.dice);

        ConstraintLayout gameLayout = view.findViewById(R.id.gameLayout);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        ConstraintSet constraints;
        constraints = new ConstraintSet();
        // The set starts as a copy of the layout's constraints, so the edits below keep the
        // existing ones. It is applied once, after all players are handled.
        constraints.clone(gameLayout);
        // Only active players get pieces and an avatar; the avatar views of the others
        // are set to GONE.
        for (Player player : GameController.getInstance().players) {
            if (player.active) {
                player.createPieces();
                int size = GameController.getInstance().board.getCellSize();

                for (int pieceIndex = 0; pieceIndex < 4; ++pieceIndex) {
                    PieceView piece = player.pieces[pieceIndex];
                    // Piece view ids are unique per color: (color + 1) * 10 + piece number
                    piece.setId((player.seat + 1) * 10 + (pieceIndex + 1));
                    gameLayout.addView(player.pieces[pieceIndex]);
                    // Each piece is two cells square, so a cell size of 40 px gives an 80 by 80 px
                    // piece.
                    constraints.constrainWidth(piece.getId(), size * 2);
                    constraints.constrainHeight(piece.getId(), size * 2);

                    piece.animateTo(GameController.getInstance().board.getHomePosition(player.seat, pieceIndex));
                }

                Drawable d = null;
                // avatarResId -1 means no avatar image; a resource that fails to load is ignored
                // and leaves the avatar unchanged.
                if (player.avatarResId != -1) {
                    try {
                        d = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), player.avatarResId, null);
                    } catch (Exception e) {
                    }
                }
                if (d != null) {
                    ImageView playerAvatar = view.findViewById(getAvatarViewId(player.seat));
                    playerAvatar.setImageDrawable(d);
                    // In portrait, seats 0 and 1 get a top margin (ConstraintSet.TOP is 3). Seats
                    // 2 and 3 get a bottom margin (ConstraintSet.BOTTOM is 4), which is also
                    // reduced by the ad height.
                    if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
                        if (player.seat < 2) {
                            constraints.setMargin(playerAvatar.getId(), 3, GameController.getInstance().board.getVerticalOffset() - (int) (GameController.getInstance().dpToPx(55.0f)));
                        } else {
                            constraints.setMargin(playerAvatar.getId(), 4, GameController.getInstance().board.getVerticalOffset() - GameController.getInstance().getAdHeight() - (int) (GameController.getInstance().dpToPx(40.0f)));
                        }
                    } else {
                        // In landscape, seats 0 and 3 are offset from the start edge and seats 1
                        // and 2 from the end edge.
                        if (player.seat == 0 || player.seat == 3) {
                            constraints.setMargin(playerAvatar.getId(), ConstraintSet.START, GameController.getInstance().board.getHorizontalOffset() - (int) (GameController.getInstance().dpToPx(60.0f)));
                        } else {
                            constraints.setMargin(playerAvatar.getId(), ConstraintSet.END, GameController.getInstance().board.getHorizontalOffset());
                        }
                    }
                }
            } else {
                constraints.setVisibility(getAvatarViewId(player.seat), ConstraintSet.GONE);
            }
        }
        // Sizes, margins and GONE visibility take effect only here.
        constraints.applyTo(gameLayout);

        return view;
    }
}
