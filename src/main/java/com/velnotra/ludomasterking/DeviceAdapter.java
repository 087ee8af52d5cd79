/*
 * Shows device entries in a RecyclerView, one row per DeviceInfo with its name and a hidden
 * progress bar. Tapping a row passes that row's progress bar and its device to the selection
 * listener, so the listener can show progress on the row that was tapped. The list is stored by
 * reference, not copied.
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

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    private final List<DeviceInfo> devices;
    /**
     * May be null, in which case taps do nothing.
     */
    private final BluetoothDeviceListDialogFragment.DeviceSelectListener listener;
    private Context context;

    public DeviceAdapter(List<DeviceInfo> devices, BluetoothDeviceListDialogFragment.DeviceSelectListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        // The device is reassigned on every bind, so a recycled holder reports the device it
        // currently shows.
        holder.device = devices.get(position);
        holder.nameText.setText(holder.device.name);
        // The bar is hidden on every bind so a recycled row does not keep a spinner left over from
        // an earlier tap.
        holder.progressBar.setVisibility(View.GONE);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBluetoothDeviceSelected(holder.progressBar, holder.device);
                }
            }
        });
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent each time a row view is created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_device_item, parent, false);
        return new DeviceViewHolder(view);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameText;
        public final ProgressBar progressBar;
        public DeviceInfo device;

        public DeviceViewHolder(View view) {
            super(view);
            rootView = view;
            nameText = view.findViewById(R.id.name);
            progressBar = view.findViewById(R.id.progressBar);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }
}
