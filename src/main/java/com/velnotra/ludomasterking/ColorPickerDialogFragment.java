/*
 * Builds the color-choice dialog. It inflates the extended or the basic grid depending on the
 * unlock state, outlines the cell whose tag matches the "colorId" argument, and greys out each
 * cell listed in "disabledColorsId" so it cannot be clicked. When OK is pressed it notifies the
 * listener. Both arguments must be present before the dialog is built. The listener has to be set
 * through setListener before OK is pressed, and it is cleared on detach.
 */
package com.velnotra.ludomasterking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class ColorPickerDialogFragment extends DialogFragment {
    private ColorPickedListener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding its host after it leaves. After a
        // reattach, setListener has to be called again.
        listener = null;
    }

    public interface ColorPickedListener {
        void onColorConfirmed();
    }

    public void setListener(ColorPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View colorsView;
        // Only colorsUnlocked of exactly 1 gives the extended layout; any other value shows the
        // basic layout with an unlock offer priced at 10000 coins.
        if(GameController.getInstance().getColorsUnlocked() == 1) {
            colorsView = View.inflate(getActivity(), R.layout.fragment_color_picker_extended, null);
        }
        else {
            colorsView = View.inflate(getActivity(), R.layout.fragment_color_picker_basic, null);
            ((TextView) colorsView.findViewById(R.id.unlock_text)).setText(Html.fromHtml(getString(R.string.unlock_colors_text, GameController.getInstance().formatCoins(10000))));
            colorsView.findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The purchase goes through GameController. This dialog's layout is not
                    // rebuilt here after buying.
                    GameController.getInstance().buyExtendedColors();
                }
            });
        }


        // Highlight the currently selected color
        if(Build.VERSION.SDK_INT >= 16) {
            // Cells are found by a tag holding the decimal color id, so colorId 3 looks up tag
            // "3". The API level check covers View.setBackground, which needs API 16.
            colorsView.findViewWithTag(String.valueOf(getArguments().getInt("colorId"))).setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.color_border, null));
        }

        ArrayList<Integer> disabledColorIds = getArguments().getIntegerArrayList("disabledColorsId");
        for(int i = 0; i < disabledColorIds.size(); ++i) {
            final FrameLayout cell = (FrameLayout) colorsView.findViewWithTag(String.valueOf(disabledColorIds.get(i)));

            // Above API 21 the grey filter is applied at once. On older versions it is posted to
            // uiHandler, so it runs after the current message finishes.
            if(Build.VERSION.SDK_INT > 21) {
                ((ImageView) cell.getChildAt(0)).setColorFilter(Color.LTGRAY);
            }
            else {
                GameController.getInstance().uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) cell.getChildAt(0)).setColorFilter(Color.LTGRAY);
                    }
                });
            }

            // A disabled cell is greyed out and also made non-clickable, so it cannot be picked.
            cell.setClickable(false);
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(R.string.color_picker_title);

        alertBuilder.setView(colorsView);

        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorConfirmed();
            }
        });
        // Cancel has no listener, so it only closes the dialog and the ColorPickedListener is not
        // told.
        alertBuilder.setNegativeButton(R.string.cancel, null);

        return alertBuilder.create();
    }
}
