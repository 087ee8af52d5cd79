package com.velnotra.ludomasterking;

import android.os.Handler;

/**
 * Drives computer-controlled turns through GameController: it schedules dice rolls and moves on
 * the calling thread's Looper and picks a piece by fixed priority. A capture comes first, then
 * bringing a piece out of base on a six, then advancing the piece that has gone furthest. If none
 * applies, the roll prompt is shown.
 */
public class AutoPlayer {
    /**
     * Does nothing unless the game is Running, and the check is made now, not when the delayed
     * roll fires. new Handler() binds to the current thread's Looper, so the caller's thread must
     * have one.
     */
    public void rollDiceDelayed(long delay) {
        if (GameController.getInstance().gameState != GameController.GameState.Running) {
            return;
        }
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                AutoPlayer.this.rollDice();
            }
        }, delay);
    }

    private void rollDice() {
        GameController.getInstance().rollDice();
    }

    public void playTurnDelayed() {
        if (GameController.getInstance().gameState != GameController.GameState.Running) {
            return;
        }
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                AutoPlayer.this.playComputerTurn();
            }
        }, 500L);
    }

    private void playComputerTurn() {
        PieceView bestPiece = findCaptureMove();
        if (bestPiece == null) {
            bestPiece = findEnterMove();
        }
        if (bestPiece == null) {
            bestPiece = pickBestPiece();
        }
        if (bestPiece != null) {
            GameController.getInstance().performMove(bestPiece);
            return;
        }
        GameController.getInstance().getCurrentPlayer();
        GameController.getInstance().getDiceValue();
        Player[] players = GameController.getInstance().players;
        for (int n = 0; n < 4; n++) {
            for (int m = 0; m < 4; m++) {
            }
        }
        GameController.getInstance().showRollPrompt();
    }

    PieceView findCaptureMove() {
        Player player = GameController.getInstance().getCurrentPlayer();
        for (int n = 0; n < 4; n++) {
            // Pieces are tried in index order, and the first capture found wins even if another
            // piece could also capture.
            if (!player.pieces[n].isInHomeLane() && !player.pieces[n].isFinished() && GameController.getInstance().isMoveValid(player.pieces[n])) {
                int target = GameController.getInstance().getTargetPosition(player.pieces[n], GameController.getInstance().getDiceValue());
                if (GameController.getInstance().hasOpponentPieceAt(player.seat, target)) {
                    return player.pieces[n];
                }
            }
        }
        return null;
    }

    PieceView findEnterMove() {
        if (GameController.getInstance().getDiceValue() != 6) {
            return null;
        }
        Player player = GameController.getInstance().getCurrentPlayer();
        // Entering is skipped while one of the player's own pieces sits on its start cell.
        if (player.containsPiece(Board.startPositions[player.seat])) {
            return null;
        }
        for (int n = 0; n < 4; n++) {
            if (player.pieces[n].isAtStart()) {
                return player.pieces[n];
            }
        }
        return null;
    }

    PieceView pickBestPiece() {
        PieceView best = null;
        int maxScore = 0;
        Player player = GameController.getInstance().getCurrentPlayer();
        for (int n = 0; n < 4; n++) {
            // maxScore starts at 0 and the test is strict, so a piece with stepCount 0 is never
            // picked here and ties keep the lower index: counts 12, 30, 30 choose index 1.
            if (!player.pieces[n].isAtStart() && !player.pieces[n].isInHomeLane() && !player.pieces[n].isFinished() && GameController.getInstance().isMoveValid(player.pieces[n]) && player.pieces[n].stepCount > maxScore) {
                best = player.pieces[n];
                maxScore = player.pieces[n].stepCount;
            }
        }
        if (best == null) {
            // The fallback also admits home-lane pieces, and because best keeps being overwritten,
            // the last movable piece in index order is returned.
            for (int n2 = 0; n2 < 4; n2++) {
                if (!player.pieces[n2].isAtStart() && !player.pieces[n2].isFinished() && GameController.getInstance().isMoveValid(player.pieces[n2])) {
                    best = player.pieces[n2];
                }
            }
        }
        return best;
    }
}
