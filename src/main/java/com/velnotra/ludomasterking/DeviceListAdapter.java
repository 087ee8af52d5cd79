/*
 * Shows a RecyclerView of DeviceInfo peers, one row each with the device name and a progress bar
 * that starts hidden. Tapping a row passes that row's progress bar and device to the
 * DeviceSelectedListener, so the listener can show progress on the row that was picked. The
 * adapter keeps the list it was given, so changes the owner makes to that list appear once the
 * adapter is notified.
 */
package com.velnotra.ludomasterking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private final List<DeviceInfo> devices;
    private final WifiP2pDeviceListDialogFragment.DeviceSelectedListener listener;
    private Context context;

    public DeviceListAdapter(List<DeviceInfo> devices, WifiP2pDeviceListDialogFragment.DeviceSelectedListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_device_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        holder.device = devices.get(position);
        holder.nameView.setText(holder.device.name);
        // The bar is hidden on every bind because a recycled holder may still show the bar left
        // visible for an earlier row.
        holder.progressBar.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps on rows do nothing.
                if (null != listener) {
                    listener.onWifiP2pDeviceSelected(holder.progressBar, holder.device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final ProgressBar progressBar;
        public DeviceInfo device;

        public DeviceViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = view.findViewById(R.id.name);
            progressBar = view.findViewById(R.id.progressBar);
        }

        @Override
        public String toString() {
            // The row's current name is added to the default text to make it easier to tell
            // holders apart when debugging.
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
