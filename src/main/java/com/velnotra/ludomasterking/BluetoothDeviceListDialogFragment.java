/*
 * Builds an alert dialog that holds two device lists and a scan button, all fed from
 * MultiplayerManager's Bluetooth session. onAttach stores the host as the listener, and
 * onCreateDialog then hands it to both adapters, so a tapped row reaches the hosting activity. The
 * adapters wrap the session's own list objects. refreshLists and resetScanButton are public hooks
 * for code that changes those lists or ends a scan. onDetach drops the field, but adapters already
 * built keep the reference they were given.
 */
package com.velnotra.ludomasterking;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dialog with two device lists and a scan toggle. The hosting context must implement
 * DeviceSelectListener, or attaching throws.
 */
public class BluetoothDeviceListDialogFragment extends DialogFragment {
    private View dialogView;
    private DeviceAdapter foundAdapter;
    private DeviceAdapter pairedAdapter;

    /**
     * Set in onAttach and passed to both adapters in onCreateDialog. It is null before attach and
     * after detach.
     */
    private DeviceSelectListener listener;

    public BluetoothDeviceListDialogFragment() {
    }

    /**
     * Clears the listener that onAttach set.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context without the interface is a hard failure, not a silent no-op.
        if (context instanceof DeviceSelectListener) {
            listener = (DeviceSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the builder below takes the view through setView. It is
        // also kept in the field so resetScanButton can find the scan button later.
        dialogView = View.inflate(getActivity(), R.layout.fragment_bluetooth_device_list, null);

        // Set the adapter
        RecyclerView coordList = dialogView.findViewById(R.id.pairedList);
        coordList.setLayoutManager(new LinearLayoutManager(dialogView.getContext()));
        // The list in pairedList shows discovered devices, and the list in foundList shows
        // getBluetoothDevices. Each adapter keeps a reference to its list, so refreshLists shows
        // changes made to those same list objects.
        pairedAdapter = new DeviceAdapter(MultiplayerManager.getInstance().getBluetoothPairedDevices(), listener);
        coordList.setAdapter(pairedAdapter);

        RecyclerView listView = dialogView.findViewById(R.id.foundList);
        listView.setLayoutManager(new LinearLayoutManager(dialogView.getContext()));
        foundAdapter = new DeviceAdapter(MultiplayerManager.getInstance().getBluetoothDevices(), listener);
        listView.setAdapter(foundAdapter);

        dialogView.findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label shows the action the next tap will take. resetScanButton can
                // set it back to "scan" from outside.
                if (MultiplayerManager.getInstance().getBluetoothSession().isSearching()) {
                    // The branch is chosen by asking the session at tap time, not by reading the
                    // button's current label.
                    MultiplayerManager.getInstance().getBluetoothSession().cancelDiscovery();
                    ((Button) v).setText(R.string.scan);
                }
                else {
                    MultiplayerManager.getInstance().getBluetoothSession().restartDiscovery();
                    ((Button) v).setText(R.string.stop_scan);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.devices);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel resets the Bluetooth session as well as closing the dialog.
                MultiplayerManager.getInstance().getBluetoothSession().reset();
            }
        });

        return builder.create();
    }

    /**
     * Both adapters exist only after onCreateDialog has run. An earlier call throws
     * NullPointerException.
     */
    public void refreshLists() {
        // Both lists are fully rebound, because the adapters are never told which rows changed.
        pairedAdapter.notifyDataSetChanged();
        foundAdapter.notifyDataSetChanged();
    }

    /**
     * Null-checked because this can be called before the dialog view is built.
     */
    public void resetScanButton() {
        if (dialogView != null)
            ((Button) dialogView.findViewById(R.id.scanButton)).setText(R.string.scan);
    }

    /**
     * Both adapters receive this listener. Its one method takes a progress view and the chosen
     * device.
     */
    public interface DeviceSelectListener {
        void onBluetoothDeviceSelected(View progressBar, DeviceInfo device);
    }
}
