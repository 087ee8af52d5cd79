/*
 * Shows the shop items in a RecyclerView grid inside an alert dialog titled for the shop, with a
 * cancel button, and passes the host's callback to the adapter that reports a chosen item.
 * onAttach takes the host as the OnShopItemSelectedListener, and every ShopAdapter built later is
 * given that reference, so the host must implement it before the dialog is built; onDetach clears
 * it. The column count follows the display rotation: two when upright or upside down, four when
 * sideways.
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

public class ShopListFragment extends DialogFragment {

    /**
     * Host callback that receives the ShopCatalog.ShopItem chosen in the grid; it is handed to
     * ShopAdapter.
     */
    public interface OnShopItemSelectedListener {
        public void onShopItemSelected(ShopCatalog.ShopItem item);
    }

    /**
     * Recomputed on every build from the rotation, so the initial 2 is overwritten before it is
     * used.
     */
    private int columnCount = 2;
    private ShopListFragment.OnShopItemSelectedListener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_list, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        Display d = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (d.getRotation() == Surface.ROTATION_0 ||
                d.getRotation() == Surface.ROTATION_180) {
            columnCount = 2;
        } else {
            columnCount = 4;
        }
        list.setLayoutManager(new GridLayoutManager(view.getContext(),
                columnCount));
        // Only the listener is passed in; the item data is not supplied from this fragment.
        list.setAdapter(new ShopAdapter(listener));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback throws here, at attach time, before any view
        // is built.
        if (context instanceof ShopListFragment.OnShopItemSelectedListener) {
            listener = (ShopListFragment.OnShopItemSelectedListener) context;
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
        // Null parent because the AlertDialog's own frame will hold this view, which is why the
        // InflateParams warning is suppressed.
        View contentView = View.inflate(getActivity(), R.layout.fragment_shop_list, null);
        RecyclerView list = contentView.findViewById(R.id.list);
        Display d = ((WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Same rotation rule as onCreateView: a display at ROTATION_90 gives 4 columns, and at
        // ROTATION_0 it gives 2.
        if (d.getRotation() == Surface.ROTATION_0 ||
                d.getRotation() == Surface.ROTATION_180) {
            columnCount = 2;
        } else {
            columnCount = 4;
        }
        list.setLayoutManager(new GridLayoutManager(contentView.getContext(),
                columnCount));
        list.setAdapter(new ShopAdapter(listener));


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.shop);
        builder.setView(contentView);
        // Cancel has no click listener, so it only dismisses the dialog and no item is reported.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();

    }
}
