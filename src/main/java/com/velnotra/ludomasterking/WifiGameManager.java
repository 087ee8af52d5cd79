package com.velnotra.ludomasterking;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.velnotra.ludomasterking.wifip2p.WifiP2pController;

/**
 * Wraps a WifiP2pController and keeps the peer list and connection flags; its listener callbacks
 * drive GameController and MultiplayerManager2.
 */
public class WifiGameManager {
    private List<DeviceInfo> devices;
    private WifiP2pController wifiDirect;
    private boolean pending;
    private boolean paused;
    private int failureCount;
    private boolean connecting;
    private boolean ready;

    /**
     * Starts with the same flag values that reset() restores.
     */
    public WifiGameManager(Activity activity) {
        devices = new ArrayList<>();
        pending = false;
        paused = false;
        failureCount = 0;
        connecting = false;
        ready = false;

        wifiDirect = new WifiP2pController();
        wifiDirect.initialize(activity, new WifiP2pController.Listener() {
            @Override
            public void onInitialized(int status, boolean enabled) {
            }

            @Override
            public void onDiscoveryStateChanged(int event) {
                // Event 2 sets ready; event 1 clears it and closes the Wi-Fi P2P dialog; other
                // events are ignored.
                switch (event) {
                    case 2:
                        ready = true;
                        break;

                    case 1:
                        ready = false;
                        GameController.getInstance().closeWifiP2pDialog();
                        break;
                }
            }

            @Override
            public void onPeerFound(String address, String name) {
                // Peers are unique by address, so a later report of the same address with a new
                // name keeps the first name.
                if(!isDeviceFound(address)) {
                    devices.add(new DeviceInfo(address, name));
                    GameController.getInstance().refreshWifiP2pDialog();
                }
            }

            @Override
            public void onPeerRemoved(String address) {
            }

            @Override
            public void onPeersChanged() {
                // Acts only while at least one participant is connected.
                if(MultiplayerManager2.getInstance().countConnected() > 0) {
                    MultiplayerManager2.getInstance().onIdle();
                }
            }

            @Override
            public void onAddressUpdated(String address) {
                GameController.getInstance().onConnectionFailed();
            }

            @Override
            public void onGroupFormed(boolean owner, String address) {
                // connecting stops a repeated group-formed callback from starting a second server
                // or client. As owner the local id becomes the reported address and a server
                // starts; otherwise a client connects to that address.
                if(owner && !connecting) {
                    connecting = true;
                    MultiplayerManager2.getInstance().getLocalParticipant().participantId = address;
                    hostGame();
                    GameController.getInstance().dismissLoadingDialog();
                    GameController.getInstance().showMultiplayerSetup();
                }
                else if(!owner && !connecting) {
                    connecting = true;
                    connectAndSend(address);
                }
            }

            @Override
            public void onConnected(String deviceName, String deviceAddress) {
                MultiplayerManager2.getInstance().getLocalParticipant().participantId = deviceAddress;
                startDiscovery();
                GameController.getInstance().returnToWifiSetup();

                // The message goes only to deviceName and carries that same name as
                // participant_id; if building the JSON fails, nothing is sent.
                List<String> participantIds = new ArrayList<>();
                participantIds.add(deviceName);
                JSONObject data = new JSONObject();
                try {
                    data.put("participant_id", deviceName);
                    MultiplayerManager2.getInstance().sendMessage(1, participantIds, data.toString());
                } catch (JSONException e) {
                }
            }

            @Override
            public void onDisconnected(String deviceName) {
                MultiplayerManager2.getInstance().onParticipantDisconnected(deviceName);
                // Only the server relays the disconnect, sending the device name itself to all
                // peers.
                if(MultiplayerManager2.getInstance().getRole() == MultiplayerManager2.Role.Server) {
                    sendToAll(deviceName);
                }
            }

            @Override
            public void onMessageReceived(String deviceName, String message) {
                MultiplayerManager2.getInstance().onRawMessage(deviceName, message);
            }

            @Override
            public void onActionFailed(String actionName, int reason) {
                GameController.getInstance().dismissLoadingDialog();

                // Other action names get only the toast and the failure count.
                if(actionName.equals("discoverPeers")) {
                    GameController.getInstance().onDiscoveryFailed();
                }
                else if(actionName.equals("connect")) {
                    GameController.getInstance().onConnectionFailed();
                }
                else if(actionName.equals("createGroup")) {
                    connecting = false;
                    GameController.getInstance().onCreateGroupFailed();
                }

                // Reasons 1 and 2 have their own toasts; every other reason shows the
                // internal-error toast.
                if(reason == 1) {
                    GameController.getInstance().showToastOnUiThread(R.string.wifi_direct_not_supported);
                }
                else if(reason == 2) {
                    GameController.getInstance().showToastOnUiThread(R.string.wifi_direct_busy);
                }
                else {
                    GameController.getInstance().showToastOnUiThread(R.string.wifi_direct_internal_error);
                }

                // The count is shared with onError. onBoardReady fires only when it reaches
                // exactly 3; later failures go past 3 without firing again until reset() sets it
                // back to 0.
                if(++failureCount == 3) {
                    GameController.getInstance().onBoardReady();
                }
            }

            @Override
            public void onError(String title, String message, String content) {
                GameController.getInstance().dismissLoadingDialog();

                // Errors caused by an ordinary connection loss are ignored
                if(!content.contains("closed") && !content.contains("ECONNREFUSED") && !content.contains("ETIMEDOUT") && !content.contains("Broken pipe") && !content.contains("timed out") && !content.contains("failed to connect")) {
                    // "thread-is-null" during a running game counts as a closed connection and is
                    // not added to failureCount. content must be non-null.
                    if(content.equals("thread-is-null") && GameController.getInstance().gameState == GameController.GameState.Running) {
                        GameController.getInstance().showToast(R.string.connection_closed, true);
                        MultiplayerManager2.getInstance().stopDiscovery();
                    }
                    else {
                        GameController.getInstance().showToast(R.string.unknown_error, true);
                        if(++failureCount == 3) {
                            GameController.getInstance().onBoardReady();
                        }
                    }
                }
            }

            @Override
            public void onP2pStateChanged(int state) {
            }

            @Override
            public void onWifiStateReported(int state) {
            }

            @Override
            public void onWifiStateChanged(int state, int previousState) {
                // State 0 clears pending; state 1 resets everything unless paused or pending, and
                // first stops discovery if a game is running.
                if(state == 0) {
                    pending = false;
                }
                else if(state == 1 && !paused && !pending) {
                    if(GameController.getInstance().gameState == GameController.GameState.Running) {
                        MultiplayerManager2.getInstance().stopDiscovery();
                    }

                    reset();
                }
            }

            @Override
            public void onConnectionStateChanged(boolean state, boolean connected) {
            }

            @Override
            public void onThisDeviceChanged(int state, String deviceName, String deviceAddress, boolean advertising) {
                // Local id and name follow device changes only while no connection is being made.
                // Names over 16 characters are cut, e.g. a 20-character name keeps its first 16.
                if(!connecting) {
                    MultiplayerManager2.getInstance().getLocalParticipant().participantId = deviceAddress;
                    String entityName = deviceName;
                    if(entityName.length() > 16) {
                        entityName = entityName.substring(0, 16);
                    }

                    MultiplayerManager2.getInstance().getLocalParticipant().name = entityName;
                    MultiplayerManager2.getInstance().syncLocalName();
                }
            }
        });
    }

    private boolean isDeviceFound(String address) {
        for(DeviceInfo device : devices) {
            if(device.address.equals(address)) {
                return true;
            }
        }

        return false;
    }

    public void startDiscovery() {
        wifiDirect.stopPeerDiscovery();
    }

    public void connectTo(String address) {
        wifiDirect.connect(address);
    }

    public void sendTo(String address, String data) {
        // wifiDirect is null after close(); methods that don't check for null must not be called
        // after that.
        if(wifiDirect != null) {
            wifiDirect.forwardMessage(address, data);
        }
    }

    public void setPaused(boolean advertising) {
        if(wifiDirect != null) {
            if(advertising) {
                wifiDirect.unregisterReceiver();
            }
            else {
                wifiDirect.resume();
            }
        }
    }

    /**
     * Clears flags, the failure count and the peer list; resumeWifi is called only if a connection
     * was in progress. connecting ends up false in every case.
     */
    public void reset() {
        pending = false;
        paused = false;
        failureCount = 0;
        ready = false;
        devices.clear();

        if(wifiDirect != null && connecting) {
            connecting = false;
            resumeWifi();
        }

        connecting = false;
    }

    public void sendToAll(String data) {
        wifiDirect.disconnectClient(data);
    }

    public void close() {
        // reset() runs first because it can still call into wifiDirect before that is destroyed
        // and set to null.
        reset();

        if(wifiDirect != null) {
            wifiDirect.destroy();
            wifiDirect = null;
        }
    }

    public void sendMessage(String data) {
        if(wifiDirect != null) {
            wifiDirect.sendMessageToAll(data);
        }
    }

    public void stopDiscovery() {
        wifiDirect.createGroup();
    }

    // Game traffic runs over port 28363
    public void connectAndSend(String address) {
        wifiDirect.startClient(address, 28363);
    }

    public void restart() {
        connecting = false;
        wifiDirect.disconnect();
    }

    public void clearDevices() {
        devices.clear();
        wifiDirect.discoverPeers();
    }

    /**
     * Returns the live list, so callers see later additions and clears.
     */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isConnected() {
        return wifiDirect.isWifiEnabled2();
    }

    public void retry() {
        restart();
    }

    public void resetState() {
        reset();
    }

    public void resumeWifi() {
        wifiDirect.removeGroup();
    }

    public void hostGame() {
        // Must match the port in connectAndSend, or clients cannot reach the server.
        wifiDirect.startServer(28363);
    }

    public void pauseWifi() {
        wifiDirect.stopServer();
    }
}
