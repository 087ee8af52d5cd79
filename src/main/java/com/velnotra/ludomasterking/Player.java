package com.velnotra.ludomasterking;

import android.os.Build;

/**
 * Holds one seat's state in a game: its color, its flags and its four PieceView tokens, plus
 * queries over where those pieces are. pieces stays null until createPieces runs, and the queries
 * all iterate it.
 */
public class Player {
    public boolean ai;
    public int seat;
    public PieceView[] pieces;
    public int colorId;
    public int color;
    public int rank = 0;
    public boolean finished = false;
    public boolean active = false;
    public int avatarResId = -1;
    public int swapTarget = -1;
    public String name = null;

    public Player(int seat, int colorId, int color) {
        this.seat = seat;
        this.colorId = colorId;
        this.color = color;
    }

    /**
     * Returns the first piece whose pathPosition matches, or null if none is on that cell.
     */
    public PieceView getPieceAt(int cell) {
        for (PieceView piece : this.pieces) {
            if (piece.pathPosition == cell) {
                return piece;
            }
        }
        return null;
    }

    public void setHighlight(boolean highlighted) {
        for (PieceView piece : this.pieces) {
            // Finished pieces keep their current highlight, and invalidate makes each changed
            // piece redraw.
            if (!piece.isFinished()) {
                piece.highlighted = highlighted;
                piece.invalidate();
            }
        }
    }

    public boolean allFinished() {
        for (PieceView piece : this.pieces) {
            if (!piece.isFinished()) {
                return false;
            }
        }
        return true;
    }

    public boolean allInBase() {
        for (PieceView piece : this.pieces) {
            if (!piece.isAtStart()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsPiece(int id) {
        // The finish position is never reported as occupied, so finished pieces do not count as
        // sitting on a cell.
        if (id == Board.finishPosition) {
            return false;
        }
        for (PieceView piece : this.pieces) {
            if (piece.pathPosition == id) {
                return true;
            }
        }
        return false;
    }

    public void createPieces() {
        this.pieces = new PieceView[4];
        for (int n = 0; n < 4; n++) {
            PieceView piece = new PieceView(GameController.getInstance().getApplicationContext(), null);
            if (Build.VERSION.SDK_INT >= 21) {
                piece.setElevation(1.0f);
            }
            piece.playerIndex = this.seat;
            piece.boardIndex = n;
            // New pieces start with pathPosition -1 and record their owner's seat and their own
            // index 0..3.
            piece.pathPosition = -1;
            this.pieces[n] = piece;
        }
    }

    public void refreshPieces() {
        for (PieceView piece : this.pieces) {
            piece.snapToPosition();
        }
    }
}
