package com.velnotra.ludomasterking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks the player to confirm quitting: the positive button calls GameController.exitApp, while the
 * negative button has no listener, so it only closes the dialog, as AlertDialog buttons do by
 * default.
 */
public class QuitDialogFragment extends androidx.fragment.app.DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.quit_game);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameController.getInstance().exitApp();
            }
        });
        builder.setNegativeButton(R.string.no, (DialogInterface.OnClickListener) null);
        return builder.create();
    }
}
