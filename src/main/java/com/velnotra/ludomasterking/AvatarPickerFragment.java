/*
 * Shows every registered avatar in a RecyclerView grid inside an alert dialog with a title and a
 * cancel button, and hands the host's callback to the adapter that reports the chosen avatar.
 * onAttach takes the host as the OnAvatarSelectedListener, and that reference is passed to each
 * AvatarAdapter built later, so attaching has to happen before the view or dialog is built;
 * onDetach clears it. The grid has two columns at rotation 0 or 180 and four at 90 or 270, chosen
 * afresh each time the content is built.
 */
package com.velnotra.ludomasterking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AvatarPickerFragment extends DialogFragment {

    /**
     * Callback the host activity must implement; it is handed to the adapter to report the picked
     * entry from AvatarRegistry.avatars.
     */
    public interface OnAvatarSelectedListener {
        public void onAvatarSelected(AvatarRegistry.Avatar item);
    }

    /**
     * Overwritten from the display rotation on every build, so the starting value of 2 is never
     * what the grid actually uses.
     */
    private int columnCount = 2;
    private OnAvatarSelectedListener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host reference means the fragment keeps no link to the activity once
        // detached.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avatar_list, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        Display d = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Rotation, not screen size, decides the layout: upright or upside down gives 2 columns,
        // turned to either side gives 4.
        if (d.getRotation() == Surface.ROTATION_0 ||
                d.getRotation() == Surface.ROTATION_180) {
            columnCount = 2;
        } else {
            columnCount = 4;
        }
        list.setLayoutManager(new GridLayoutManager(view.getContext(),
                columnCount));
        // The adapter gets the shared static list itself, so slots replaced by
        // AvatarRegistry.unlockAvatar are seen through the same reference.
        list.setAdapter(new AvatarAdapter(AvatarRegistry.avatars, listener));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the callback; any other host fails here with a
        // RuntimeException at attach time.
        if (context instanceof OnAvatarSelectedListener) {
            listener = (OnAvatarSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container; that is why the
        // InflateParams lint warning is suppressed.
        View contentView = View.inflate(getActivity(), R.layout.fragment_avatar_list, null);
        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.list);
        Display d = ((WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (d.getRotation() == Surface.ROTATION_0 ||
                d.getRotation() == Surface.ROTATION_180) {
            columnCount = 2;
        } else {
            columnCount = 4;
        }
        list.setLayoutManager(new GridLayoutManager(contentView.getContext(),
                columnCount));
        // listener is already set here because onAttach runs before onCreateDialog in the fragment
        // lifecycle.
        list.setAdapter(new AvatarAdapter(AvatarRegistry.avatars, listener));


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_avatar);
        builder.setView(contentView);
        // A null click listener makes cancel only dismiss the dialog, with nothing reported to the
        // host.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();

    }
}
