package com.velnotra.ludomasterking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Confirmation dialog for quitting. Only the yes button calls exitApp; the no button has no
 * listener.
 */
public class QuitDialogFragment extends androidx.fragment.app.c_2 {
    @Override
    public Dialog n(Bundle savedInstanceState) {
        androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(g());
        builder.b(R.string.quit_game);
        builder.b(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameController.getInstance().exitApp();
            }
        });
        builder.a(R.string.no, (DialogInterface.OnClickListener) null);
        return builder.a();
    }
}
