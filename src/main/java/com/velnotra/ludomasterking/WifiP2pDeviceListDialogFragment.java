/*
 * Shows the Wi-Fi P2P peers held by MultiplayerManager in a list inside an AlertDialog, with a
 * scan toggle and a Cancel button. onAttach takes the host as the selection listener before
 * onCreateDialog hands it to the list adapter, and onDetach drops it again. The host calls
 * refreshDevices when the shared peer list changes and resetScanButton when discovery ends. Both
 * work on the view and adapter that onCreateDialog keeps in fields, while the buttons drive
 * discovery and reset through the shared Wi-Fi P2P session.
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
 * Lists Wi-Fi P2P peers and offers a scan button; the hosting context must implement
 * DeviceSelectedListener.
 */
public class WifiP2pDeviceListDialogFragment extends DialogFragment {
    /**
     * Inflated once in onCreateDialog and kept so resetScanButton can find the scan button after
     * the dialog is built.
     */
    private View devicesView;
    /**
     * Created in onCreateDialog; refreshDevices uses it without a null check.
     */
    private DeviceListAdapter adapter;

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this field is cleared; the adapter keeps the listener it was given in
        // onCreateDialog.
        listener = null;
    }

    public interface DeviceSelectedListener {
        void onWifiP2pDeviceSelected(View view, DeviceInfo device);
    }

    /**
     * Set in onAttach, which runs before onCreateDialog, so the adapter receives the attached host
     * rather than null.
     */
    private DeviceSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context without DeviceSelectedListener throws immediately instead of
        // failing later on a tap.
        if (context instanceof DeviceSelectedListener) {
            listener = (DeviceSelectedListener) context;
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
        // Inflated with no parent because the AlertDialog takes the view through setView below.
        devicesView = View.inflate(getActivity(), R.layout.fragment_wifip2p_device_list, null);
        RecyclerView recyclerView = devicesView.findViewById(R.id.list);

        Context context = devicesView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // refreshDevices only calls notifyDataSetChanged, so new peers appear only if they are
        // added to this same list object.
        adapter = new DeviceListAdapter(MultiplayerManager.getInstance().getWifiP2pDevices(), listener);
        recyclerView.setAdapter(adapter);

        devicesView.findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap empties the device list and restarts discovery first; the button
                // text then depends on whether the session is discovering.
                MultiplayerManager.getInstance().getWifiP2pSession().restartDiscovery();
                // The check runs after restartDiscovery has already been called, so it sees the
                // state that restart leaves behind. A discovering session is stopped and the
                // button is labelled scan; otherwise discovery is started a second time and the
                // button is labelled stop scan.
                if(MultiplayerManager.getInstance().getWifiP2pSession().isDiscovering()) {
                    MultiplayerManager.getInstance().getWifiP2pSession().stopPeerDiscovery();
                    ((Button) view).setText(R.string.scan);
                }
                else {
                    MultiplayerManager.getInstance().getWifiP2pSession().restartDiscovery();
                    ((Button) view).setText(R.string.stop_scan);
                }
            }
        });

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(R.string.devices);

        alertBuilder.setView(devicesView);

        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel resets the whole Wi-Fi P2P session, not just the dialog.
                MultiplayerManager.getInstance().getWifiP2pSession().reset();
            }
        });

        // The DialogFragment shows and dismisses this dialog; the list and scan button live in
        // devicesView inside it.
        return alertBuilder.create();
    }

    public void refreshDevices() {
        // Only valid after onCreateDialog has created the adapter.
        adapter.notifyDataSetChanged();
    }

    public void resetScanButton() {
        // devicesView stays null until onCreateDialog runs, so calling this earlier does nothing.
        if(devicesView != null) {
            // Only the label changes; the discovery state of the session is left as it is.
            Button scanButton = devicesView.findViewById(R.id.scanButton);
            scanButton.setText(R.string.scan);
        }
    }
}
