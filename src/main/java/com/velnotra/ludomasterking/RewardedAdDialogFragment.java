/*
 * Builds a confirmation dialog that offers a rewarded video ad; the positive button asks
 * GameController to show the video loading dialog, and the negative button has no listener, so it
 * only closes the dialog.
 */
package com.velnotra.ludomasterking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class RewardedAdDialogFragment extends DialogFragment {

    /**
     * Empty public constructor, which the fragment framework needs to recreate the dialog.
     */
    public RewardedAdDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.watch_rewarded_video_ad_title);
        builder.setMessage(R.string.watch_rewarded_video_ad_message);
        builder.setPositiveButton(R.string.watch_ad, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameController.getInstance().showVideoLoadingDialog();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }
}
