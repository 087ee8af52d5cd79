/*
 * Wraps the default Android Bluetooth adapter for one activity so it can either host an RFCOMM
 * server or connect as a client on the channel named by a UUID. initialize must run first: it
 * stores the activity, service name, UUID and listener, fetches the adapter and registers a
 * broadcast receiver that turns adapter and discovery broadcasts into listener callbacks.
 * startServer and connectTo set the hosting flag, which decides whether sendMessageToAll goes
 * through a ServerThread or a ClientThread. close undoes initialize by unregistering the receiver,
 * stopping discovery, the server and the client, and clearing the activity, adapter and listener
 * references.
 */
package com.velnotra.ludomasterking.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;
import java.util.UUID;

public final class BluetoothController {
    /**
     * Request codes handed to startActivityForResult, so the activity's result handler can tell
     * the enable request from the discoverable request.
     */
    public static int REQUEST_ENABLE = 10000;
    public static int REQUEST_DISCOVERABLE = 10001;

    private Activity activity;
    private BluetoothAdapter adapter;
    private BluetoothListener listener;
    private UUID uuid;
    private String serviceName;
    private ServerThread serverThread;
    private ClientThread clientThread;
    /**
     * True after startServer and false after connectTo, staying as last set; it picks the route in
     * sendMessageToAll and makes forwardMessage do nothing for a client.
     */
    private boolean hosting;

    /**
     * Closing the client thread closes its connection and socket; dropping the reference makes a
     * later client sendMessageToAll report thread-is-null.
     */
    public void stopClient()
    {
        if(clientThread != null) {
            clientThread.close();
            clientThread = null;
        }
    }

    /**
     * The system shows its make-discoverable prompt for duration seconds, and the user's answer
     * comes back to the activity under REQUEST_DISCOVERABLE.
     */
    public void requestDiscoverable(int duration) {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
        activity.startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE);
    }

    public void initialize(Activity activity, String name, String uuid, BluetoothListener listener) {
        this.activity = activity;
        this.serviceName = name;
        // UUID.fromString throws IllegalArgumentException on a malformed string, before the
        // adapter is fetched or the receiver registered.
        this.uuid = UUID.fromString(uuid);
        this.listener = listener;
        // getDefaultAdapter returns null on a device without Bluetooth, which is why the getters
        // below check adapter for null.
        adapter = BluetoothAdapter.getDefaultAdapter();
        registerReceiver();
    }

    /**
     * Closes and removes that address's connection from the server's client map; with no server it
     * does nothing.
     */
    public void disconnectClient(String address) {
        if(serverThread != null)
            serverThread.disconnectClient(address);
    }

    /**
     * Every client except address gets the message, so one client's message can be relayed to the
     * others.
     */
    public void forwardMessage(String address, String message){
        if(hosting) {
            if(serverThread != null)
                serverThread.forwardMessage(address, message);
            else listener.onError("Bluetooth-java", "hostForwardMessage", "thread-is-null");
        }
    }

    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    public void sendMessageToAll(String message) {
        if(hosting) {
            if(serverThread != null)
                serverThread.sendMessageToAll(message);
            else listener.onError("Bluetooth-java", "hostSendMessageToAll", "thread-is-null");
        } else {
            if(clientThread != null)
                clientThread.sendMessage(message);
            else listener.onError("Bluetooth-java", "clientSendMessageToAll", "thread-is-null");
        }
    }

    public void stopServer() {
        if(serverThread != null) {
            serverThread.close();
            serverThread = null;
        }
    }

    /**
     * Discovery is cancelled first, since an inquiry in progress slows a connection attempt.
     */
    public void connectTo(String address) {
        hosting = false;
        if(isDiscovering()) cancelDiscovery();
        // getRemoteDevice throws IllegalArgumentException for an address not written as six
        // colon-separated hex pairs; the connect itself happens in the thread and ends in
        // onConnected or onConnectFailed.
        clientThread = new ClientThread(uuid, adapter.getRemoteDevice(address), listener);
        clientThread.start();
    }

    public void close() {
        // Unregistering first stops broadcasts from reaching the listener that is cleared below.
        activity.unregisterReceiver(receiver);
        if(isDiscovering()) cancelDiscovery();
        // Stopping the server closes its accept socket, which unblocks accept in ServerThread.run,
        // and closes every client connection.
        if(serverThread != null) {
            if(serverThread.isListening())
                serverThread.closeAcceptSocket();
            stopServer();
        }
        if(clientThread != null) stopClient();
        // initialize must run again before the controller is reused.
        activity = null;
        adapter = null;
        listener = null;
    }

    /**
     * Results arrive through the receiver as onDiscoveryStarted, onDeviceFound for each device,
     * then onDiscoveryFinished.
     */
    public void startDiscovery() {
        if(isDiscovering()) cancelDiscovery();
        adapter.startDiscovery();
    }

    public String getAddress() {
        String address = (adapter != null)
                ? adapter.getAddress() : "";
        // The result is never null: the empty string without an adapter, the fixed address when
        // the adapter gives null.
        return address == null ? "02:00:00:00:00:00" : address;
    }

    public String getName() {
        String name = "";
        if(adapter != null) {
            name = adapter.getName();
            // Longer names keep their first 16 characters, so a 20-character name loses its last
            // 4.
            if(name != null && name.length() > 16) name = name.substring(0, 16);
        }
        return name == null ? "" : name;
    }

    public int getScanMode() {
        // -1 stands for no adapter and matches none of the BluetoothAdapter scan mode constants.
        return adapter != null ? adapter.getScanMode() : -1;
    }

    public int getState() {
        return adapter != null ? adapter.getState() : -1;
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public boolean isHosting(){
        return hosting;
    }

    public void reportBondedDevices() {
        // Needs initialize first, since adapter and listener are used without null checks; an
        // empty set reports nothing.
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if(devices.size() > 0){
            for (BluetoothDevice device: devices)
                listener.onBondedDevice(device.getAddress(), device.getName());
        }
    }

    /**
     * The receiver stays registered from initialize until close unregisters it.
     */
    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        activity.registerReceiver(receiver, filter);
    }

    /**
     * hosting is set before the thread exists. A server already running is stopped first. If the
     * server socket cannot be created, ServerThread reports onError and its run loop exits at once.
     */
    public void startServer() {
        stopServer();
        hosting = true;
        if(isDiscovering()) cancelDiscovery();
        serverThread = new ServerThread(adapter, serviceName, uuid, listener);
        serverThread.start();
    }

    public void requestEnable() {
        Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBT, REQUEST_ENABLE);
    }

    public void stopAccepting() {
        if(serverThread != null)
            serverThread.closeAcceptSocket();
    }

    /**
     * Runs on the main thread for each registered broadcast and maps it to one listener callback;
     * an int extra that is missing comes through as -1.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                listener.onStateChanged(state, prevState);
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                int prevMode = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, -1);
                listener.onScanModeChanged(mode, prevMode);
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
                listener.onConnectionStateChanged(state, prevState);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getName can be null for a device whose name is not yet known.
                listener.onDeviceFound(device.getAddress(), device.getName());
            }
        }
    };

    /**
     * Callbacks raised by the server, client and connection threads arrive on those background
     * threads, not the main thread.
     */
    public interface BluetoothListener {
        void onStateChanged(int state, int prevState);
        void onScanModeChanged(int mode, int prevMode);
        void onDiscoveryStarted();
        void onDiscoveryFinished();
        void onConnectionStateChanged(int state, int prevState);
        void onConnectFailed(String addr);
        void onDisconnected(String addr);
        void onDeviceFound(String addr, String name);
        void onConnected(String addr, String name);
        void onClientConnected(String addr, String name);
        void onBondedDevice(String addr, String name);
        void onError(String tag, String method, String message);
        void onMessageReceived(String addr, String message);
    }
}
