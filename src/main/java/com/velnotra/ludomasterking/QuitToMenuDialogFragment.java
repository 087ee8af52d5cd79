/*
 * Asks the player to confirm leaving the current game: yes calls leaveGame on the shared
 * GameController instance, and no just closes the dialog.
 */
package com.velnotra.ludomasterking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class QuitToMenuDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.quit_to_main_menu);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog holds no game state of its own; confirming goes entirely through the
                // singleton GameController.
                GameController.getInstance().leaveGame();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
