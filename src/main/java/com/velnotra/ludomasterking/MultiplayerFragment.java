/*
 * Builds the multiplayer menu and hides connection options the device cannot support. It inflates
 * the layout, then checks for a Bluetooth adapter and for the Wi-Fi and Wi-Fi Direct services.
 * When one is missing, it removes that mode's host and client buttons and swaps its description
 * for a not-available message.
 */
package com.velnotra.ludomasterking;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MultiplayerFragment extends Fragment {
    
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        // Passing false leaves attaching to the fragment manager, which adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_multiplayer, container, false);

        // Differentiate between bluetooth capabilities
        if(BluetoothAdapter.getDefaultAdapter() == null) {
            // GONE rather than INVISIBLE, so the layout reclaims the buttons' space.
            rootView.findViewById(R.id.bluetoothHostButton).setVisibility(View.GONE);
            rootView.findViewById(R.id.bluetoothClientButton).setVisibility(View.GONE);

            TextView bluetoothDescription = rootView.findViewById(R.id.bluetoothText);
            bluetoothDescription.setText(R.string.bluetooth_not_available);
        }

        // Differentiate between wifi p2p capabilities
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiP2pManager wifiP2pManager = (WifiP2pManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        // isP2pSupported is only asked on Lollipop and later; below that, non-null managers alone
        // count as support.
        if(wifiManager == null
            || wifiP2pManager == null
            || (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && !wifiManager.isP2pSupported())
        ) {
            rootView.findViewById(R.id.wifiP2pHostButton).setVisibility(View.GONE);
            rootView.findViewById(R.id.wifiP2pClientButton).setVisibility(View.GONE);

            TextView wifiP2pDescription = rootView.findViewById(R.id.wifiP2pText);
            wifiP2pDescription.setText(R.string.wifip2p_not_available);
        }
        return rootView;
    }
}
