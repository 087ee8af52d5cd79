/*
 * Inflates the main menu layout and wires its sign-in button so that each tap calls
 * startOnlineMultiplayer on the GameController singleton.
 */
package com.velnotra.ludomasterking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class MainMenuFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        final View fragment = inflater.inflate(R.layout.fragment_main_menu, container, false);

        View singInBtn = fragment.findViewById(R.id.playServicesSignInButton);
        singInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameController.getInstance().startOnlineMultiplayer();
            }
        });

        return fragment;
    }


}
