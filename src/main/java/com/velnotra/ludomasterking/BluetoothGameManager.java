/*
 * Holds the Bluetooth side of multiplayer. It owns one BluetoothController, keeps the bonded and
 * discovered device lists, and turns controller callbacks into game actions. Found and bonded
 * devices are appended and the dialog is refreshed. A new connection is sent a new-player message,
 * received text goes to MultiplayerManager.onRawMessage, and errors become toasts. Most public
 * methods pass straight through to the controller. destroy closes the controller and nulls it, and
 * after that only the two send methods can still be called.
 */
package com.velnotra.ludomasterking;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.velnotra.ludomasterking.bluetooth.BluetoothController;

/**
 * Wraps a BluetoothController and keeps two device lists, each without duplicate addresses.
 * Controller callbacks are forwarded to GameController and MultiplayerManager.
 */
public class BluetoothGameManager {
    /**
     * Null only after destroy.
     */
    private BluetoothController connection;
    private List<DeviceInfo> bondedDevices;
    private List<DeviceInfo> discoveredDevices;
    private boolean discoverable;
    private boolean enableRequested;

    public BluetoothGameManager(final Activity context) {
        bondedDevices = new ArrayList<>();
        discoveredDevices = new ArrayList<>();
        enableRequested = false;
        discoverable = false;
        connection = new BluetoothController();

        // initialize takes the activity, a service name, an identifier string and the listener.
        // Every event handled below arrives through that listener.
        connection.initialize(context, "LudoMasterKing", "a9bc6b9f-687d-497e-b431-4cdda53c977a", new BluetoothController.BluetoothListener() {
            @Override
            public void onDiscoveryStarted() {
            }

            @Override
            public void onDiscoveryFinished() {
                GameController.getInstance().closeBluetoothDialog();
            }

            @Override
            public void onStateChanged(int connectionStatus, int oldStatus) {
                // When the adapter reports STATE_ON, a pending enable request is marked done.
                if (connectionStatus == BluetoothAdapter.STATE_ON) {

                    if (enableRequested) {
                        enableRequested = false;
                    }
                }
                else if (connectionStatus == BluetoothAdapter.STATE_TURNING_OFF) {

                    // When Bluetooth turns off, discovery is stopped only during a running game.
                    // The lists and flags are cleared in every case.
                    if (GameController.getInstance().gameState == GameController.GameState.Running)
                        MultiplayerManager.getInstance().stopDiscovery();

                    reset();
                }
            }

            @Override
            public void onConnectionStateChanged(int connectionStatus, int oldStatus) {
            }

            @Override
            public void onScanModeChanged(int scanMode, int oldScanMode) {
                // Visibility is GONE while the device can be found and VISIBLE in every other scan
                // mode, so each scan-mode change brings the view up to date.
                if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    GameController.getInstance().setDiscoverableVisibility(View.GONE);
                    if (discoverable) {
                    }
                }
                else {
                    GameController.getInstance().setDiscoverableVisibility(View.VISIBLE);
                }

                // Cleared after every scan-mode change, whatever mode was reported, so the first
                // change after startDiscoverable ends that request.
                discoverable = false;
            }

            @Override
            public void onClientConnected(String address, String name) {
            }

            @Override
            public void onBondedDevice(String address, String name) {
                // onBondedDevice fills bondedDevices and onDeviceFound fills
                // discoveredDevices. Each skips addresses already present, so repeated callbacks
                // add no duplicate rows.
                if (!isBonded(address)) {
                    // The name is stored as first reported. It is not updated if the same address
                    // later arrives with another name, because isBonded skips it.
                    bondedDevices.add(new DeviceInfo(address, name));

                    GameController.getInstance().refreshBluetoothDialog();
                }
            }

            @Override
            public void onDeviceFound(String address, String name) {
                // The toast appears on every callback, including repeats for a known address.
                Toast.makeText(GameController.getInstance(), "device found: " + name, Toast.LENGTH_SHORT).show();
                if (!isDiscovered(address)) {
                    discoveredDevices.add(new DeviceInfo(address, name));

                    GameController.getInstance().refreshBluetoothDialog();
                }
            }

            @Override
            public void onConnectFailed(String message) {
                GameController.getInstance().onConnectionFailed();
            }

            @Override
            public void onMessageReceived(String address, String messageJsonStr) {
                // The remote address serves as the sender id, the same role the participant id has
                // on the online path.
                MultiplayerManager.getInstance().onRawMessage(address, messageJsonStr);
            }

            @Override
            public void onConnected(String address, String name) {
                // Sends a new-player message with participant_id to the newly connected device,
                // then returns to multiplayer setup. A JSONException skips both steps.
                List<String> list = new ArrayList<>();
                // The recipient list names only the new device's address.
                list.add(address);
                JSONObject jsonObject = new JSONObject();
                try {
                    // On the Bluetooth path the device address also serves as the participant id.
                    jsonObject.put("participant_id", address);
                    MultiplayerManager.getInstance().sendMessage(MultiplayerManager.NEW_PLAYER_MESSAGE, list, jsonObject.toString());

                    GameController.getInstance().returnToMultiplayerSetup();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onDisconnected(String address) {
                // Every role reports the lost participant to MultiplayerManager before anything
                // else happens.
                MultiplayerManager.getInstance().onParticipantDisconnected(address);

                // Only the server role acts further here, by disconnecting the same address.
                if (MultiplayerManager.getInstance().getRole() == MultiplayerManager.Role.Server)
                    disconnectClient(address);
            }

            @Override
            public void onError(String type, String detail, String message) {
                // Messages containing any of these substrings are dropped with no toast and no
                // state change. Because matching is by substring, longer messages that contain
                // them are dropped as well.
                if (message.contains("closed") || message.contains("read failed") || message.contains("Broken pipe") ||
                        message.contains("timed out") || message.contains("connection-null-or-not-alive") ||
                        message.contains("failed to connect"))
                    return;

                // "thread-is-null" in a running game is treated as a closed connection and stops
                // discovery. Outside a game it reaches the generic branch and shows unknown_error.
                if (message.equals("thread-is-null") && GameController.getInstance().gameState == GameController.GameState.Running) {
                    GameController.getInstance().showToast(R.string.connection_closed, true);

                    MultiplayerManager.getInstance().stopDiscovery();
                }
                else {
                    // Checked in this order, so a message that holds two of these phrases gets the
                    // toast of the first one that matches.
                    if (message.contains("Unable to start Service Discovery"))
                        GameController.getInstance().showToast(R.string.service_discovery_start_error, true);
                    else if (message.contains("Service discovery failed"))
                        GameController.getInstance().showToast(R.string.service_discovery_failed, true);
                    else if (message.contains("Software caused connection abort"))
                        GameController.getInstance().showToast(R.string.connection_abort, true);
                    else
                        GameController.getInstance().showToast(R.string.unknown_error, true);
                }
            }
        });
    }

    private boolean isDiscovered(String address) {
        boolean result = false;
        for (DeviceInfo device : discoveredDevices) {
            // The address comparison is exact and case-sensitive.
            if (device.address.equals(address)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isBonded(String address) {
        boolean result = false;
        for (DeviceInfo device : bondedDevices) {
            // Same exact, case-sensitive match as isDiscovered, but over bondedDevices.
            if (device.address.equals(address)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isSearching() {
        return connection.isDiscovering();
    }

    public void cancelDiscovery() {
        connection.cancelDiscovery();
    }

    public void forwardMessage(String senderAddress, String message) {
        // connection is null after destroy. Both send methods then do nothing, while most other
        // methods throw NullPointerException.
        if (connection != null)
            connection.forwardMessage(senderAddress, message);
    }

    /**
     * Clears the flags and lists but leaves the controller open. Only destroy closes it.
     */
    public void reset() {
        // Called from the STATE_TURNING_OFF callback and from destroy. With the lists empty, the
        // next scan or reloadBondedDevices fills them from scratch.
        enableRequested = false;
        discoverable = false;
        bondedDevices.clear();
        discoveredDevices.clear();
    }

    public void broadcastMessage(String message) {
        if (connection != null)
            connection.sendMessageToAll(message);
    }

    /**
     * The manager cannot be used after this, because connection stays null.
     */
    public void destroy() {
        reset();

        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public void connectTo(String address) {
        connection.connectTo(address);
    }

    public void restartDiscovery() {
        // Old results are cleared first, so the dialog lists only devices found in the current
        // run.
        discoveredDevices.clear();

        // The bonded list is left as it is, and only reloadBondedDevices rebuilds it.
        connection.startDiscovery();
    }

    public String getLocalAddress() {
        return connection.getAddress();
    }

    /**
     * Returns the live list, so callers see later additions and clears.
     */
    public List<DeviceInfo> getDiscoveredDevices() {
        return discoveredDevices;
    }

    public String getLocalName() {
        return connection.getName();
    }

    public List<DeviceInfo> getBondedDevices() {
        return bondedDevices;
    }

    public int getScanMode() {
        return connection.getScanMode();
    }

    public int getAdapterState() {
        return connection.getState();
    }

    /**
     * Reflects the adapter's scan mode, not a socket: true only in connectable and discoverable
     * mode.
     */
    public boolean isDiscoverable() {
        return getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    /**
     * True whenever the adapter state is STATE_ON.
     */
    public boolean isBluetoothOn() {
        return getAdapterState() == BluetoothAdapter.STATE_ON;
    }

    public void stopConnection() {
        // The controller's hosting flag decides which side stops: a host stops its server, and any
        // other state stops the client.
        if (connection.isHosting())
            connection.stopServer();
        else
            connection.stopClient();
    }

    public void reloadBondedDevices() {
        // Clearing first means isBonded skips nothing, so every device reported afterwards through
        // onBondedDevice is listed again. A device no longer reported drops out of the list.
        bondedDevices.clear();

        connection.reportBondedDevices();
    }

    public void startDiscoverable() {
        discoverable = true;
        // Asks for 120 seconds of discoverability. discoverable stays true until the next
        // scan-mode change or reset.
        connection.requestDiscoverable(120);
    }

    public void requestEnable() {
        // Set before the enable request. It is cleared when the adapter reports STATE_ON, or on
        // reset.
        enableRequested = true;

        connection.requestEnable();
    }

    public void startServer() {
        connection.startServer();
    }

    public void stopAccepting() {
        connection.stopAccepting();
    }

    public void disconnectClient(String address) {

        // onDisconnected also calls this in the server role, passing the same address the
        // controller reported.
        connection.disconnectClient(address);
    }
}
