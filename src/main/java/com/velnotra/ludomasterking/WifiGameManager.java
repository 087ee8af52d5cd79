/*
 * Links Wi-Fi Direct events to the game. The constructor starts a WifiP2pController whose listener
 * does several things. It collects discovered peers, starts a server when this device owns a newly
 * formed group and a client otherwise, and announces this device to the host once connected. It
 * passes messages and disconnects on to MultiplayerManager and reports failures through
 * GameController. The connecting flag makes sure each formed group is handled once. failureCount
 * triggers onBoardReady on the third failure. reset clears all of this state, and close also
 * destroys the controller, after which the null-checked methods do nothing.
 */
package com.velnotra.ludomasterking;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.velnotra.ludomasterking.wifip2p.WifiP2pController;

/**
 * Wraps a WifiP2pController and keeps the peer list and connection flags; its listener callbacks
 * drive GameController and MultiplayerManager.
 */
public class WifiGameManager {
    /**
     * Peers found since the last reset or restartDiscovery, with no address repeated. getDevices
     * returns this same list, not a copy.
     */
    private List<DeviceInfo> devices;
    private WifiP2pController wifiDirect;
    /**
     * While either pending or paused is true, a Wi-Fi disabled event skips the stop and the reset.
     */
    private boolean pending;
    private boolean paused;
    /**
     * Shared by failed actions and unknown errors. Only the count reaching exactly 3 calls
     * onBoardReady, so later failures do not repeat it until reset clears the count.
     */
    private int failureCount;
    /**
     * Set when a group formation is handled. While it is set, later onGroupFormed calls are
     * ignored and onThisDeviceChanged leaves the local id and name alone.
     */
    private boolean connecting;
    private boolean discovering;

    public WifiGameManager(Activity activity) {
        devices = new ArrayList<>();
        pending = false;
        paused = false;
        failureCount = 0;
        connecting = false;
        discovering = false;

        wifiDirect = new WifiP2pController();
        wifiDirect.initialize(activity, new WifiP2pController.Listener() {
            @Override
            public void onInitialized(int status, boolean enabled) {
            }

            @Override
            public void onDiscoveryStateChanged(int event) {
                // Discovery started sets discovering; discovery stopped clears it and closes the
                // Wi-Fi P2P dialog.
                switch (event) {
                    case WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED:
                        discovering = true;
                        break;

                    case WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED:
                        discovering = false;
                        GameController.getInstance().closeWifiP2pDialog();
                        break;
                }
            }

            @Override
            public void onPeerFound(String address, String name) {
                // A peer reported again with a known address is ignored, so the dialog is
                // refreshed only when a device is new.
                if(!isDeviceFound(address)) {
                    devices.add(new DeviceInfo(address, name));
                    GameController.getInstance().refreshWifiP2pDialog();
                }
            }

            @Override
            public void onClientConnected(String address) {
            }

            @Override
            public void onPeersChanged() {
                // A peer change matters only when at least one participant is connected.
                if(MultiplayerManager.getInstance().countConnected() > 0) {
                    MultiplayerManager.getInstance().onIdle();
                }
            }

            @Override
            public void onConnectFailed(String address) {
                GameController.getInstance().onConnectionFailed();
            }

            @Override
            public void onGroupFormed(boolean owner, String address) {
                // The owner takes its own address as participant id, starts the server, and then
                // swaps the loading dialog for the setup screen. A non-owner connects as a client
                // to the given address.
                if(owner && !connecting) {
                    connecting = true;
                    MultiplayerManager.getInstance().getLocalParticipant().participantId = address;
                    startServer();
                    GameController.getInstance().dismissLoadingDialog();
                    GameController.getInstance().showMultiplayerSetup();
                }
                else if(!owner && !connecting) {
                    connecting = true;
                    startClient(address);
                }
            }

            @Override
            public void onConnected(String hostAddress, String localAddress) {
                MultiplayerManager.getInstance().getLocalParticipant().participantId = localAddress;
                // Discovery is stopped once connected, so the peer search does not keep running
                // during setup.
                stopPeerDiscovery();
                GameController.getInstance().returnToWifiSetup();

                // The message goes only to the host and carries its address as participant_id; if
                // building the JSON fails, nothing is sent.
                List<String> participantIds = new ArrayList<>();
                participantIds.add(hostAddress);
                JSONObject data = new JSONObject();
                try {
                    data.put("participant_id", hostAddress);
                    MultiplayerManager.getInstance().sendMessage(MultiplayerManager.NEW_PLAYER_MESSAGE, participantIds, data.toString());
                } catch (JSONException e) {
                }
            }

            @Override
            public void onDisconnected(String address) {
                MultiplayerManager.getInstance().onParticipantDisconnected(address);
                // Only the server acts further, by disconnecting the same address.
                if(MultiplayerManager.getInstance().getRole() == MultiplayerManager.Role.Server) {
                    disconnectClient(address);
                }
            }

            @Override
            public void onMessageReceived(String address, String message) {
                MultiplayerManager.getInstance().onRawMessage(address, message);
            }

            @Override
            public void onActionFailed(String actionName, int reason) {
                // The loading dialog is closed first, whichever action failed.
                GameController.getInstance().dismissLoadingDialog();

                if(actionName.equals("discoverPeers")) {
                    GameController.getInstance().onDiscoveryFailed();
                }
                else if(actionName.equals("connect")) {
                    GameController.getInstance().onConnectionFailed();
                }
                else if(actionName.equals("createGroup")) {
                    // Clearing connecting after a createGroup failure lets a later onGroupFormed
                    // be handled.
                    connecting = false;
                    GameController.getInstance().onCreateGroupFailed();
                }

                // Unsupported and busy have their own toasts; every other reason shows the
                // internal-error toast.
                if(reason == WifiP2pManager.P2P_UNSUPPORTED) {
                    GameController.getInstance().showToastOnUiThread(R.string.wifi_direct_not_supported);
                }
                else if(reason == WifiP2pManager.BUSY) {
                    GameController.getInstance().showToastOnUiThread(R.string.wifi_direct_busy);
                }
                else {
                    GameController.getInstance().showToastOnUiThread(R.string.wifi_direct_internal_error);
                }

                // The count is incremented before the check, so the third failure calls
                // onBoardReady and the fourth does not.
                if(++failureCount == 3) {
                    GameController.getInstance().onBoardReady();
                }
            }

            @Override
            public void onError(String title, String message, String content) {
                GameController.getInstance().dismissLoadingDialog();

                // Errors caused by an ordinary connection loss are ignored
                if(!content.contains("closed") && !content.contains("ECONNREFUSED") && !content.contains("ETIMEDOUT") && !content.contains("Broken pipe") && !content.contains("timed out") && !content.contains("failed to connect")) {
                    // A "thread-is-null" error during a running game is reported as a closed
                    // connection and stops discovery. It does not count toward failureCount.
                    if(content.equals("thread-is-null") && GameController.getInstance().gameState == GameController.GameState.Running) {
                        GameController.getInstance().showToast(R.string.connection_closed, true);
                        MultiplayerManager.getInstance().stopDiscovery();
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
                // Disabling clears pending; disabled resets everything unless paused or pending, and
                // first stops discovery if a game is running.
                if(state == WifiManager.WIFI_STATE_DISABLING) {
                    pending = false;
                }
                else if(state == WifiManager.WIFI_STATE_DISABLED && !paused && !pending) {
                    // Discovery is stopped before reset only when a game is running.
                    if(GameController.getInstance().gameState == GameController.GameState.Running) {
                        MultiplayerManager.getInstance().stopDiscovery();
                    }

                    reset();
                }
            }

            @Override
            public void onConnectionStateChanged(boolean state, boolean connected) {
            }

            @Override
            public void onThisDeviceChanged(int state, String deviceName, String deviceAddress, boolean advertising) {
                // The local id and name are left alone while connecting, so the address set by
                // onGroupFormed or onConnected is kept. Names are cut to 16 characters, so a
                // 20-character device name keeps its first 16.
                if(!connecting) {
                    MultiplayerManager.getInstance().getLocalParticipant().participantId = deviceAddress;
                    String entityName = deviceName;
                    if(entityName.length() > 16) {
                        entityName = entityName.substring(0, 16);
                    }

                    MultiplayerManager.getInstance().getLocalParticipant().name = entityName;
                    MultiplayerManager.getInstance().syncLocalName();
                }
            }
        });
    }

    /**
     * Linear search by exact address.
     */
    private boolean isDeviceFound(String address) {
        for(DeviceInfo device : devices) {
            if(device.address.equals(address)) {
                return true;
            }
        }

        return false;
    }

    public void stopPeerDiscovery() {
        wifiDirect.stopPeerDiscovery();
    }

    public void connectTo(String address) {
        wifiDirect.connect(address);
    }

    public void forwardMessage(String senderAddress, String data) {
        // wifiDirect is null after close, so sending does nothing then.
        if(wifiDirect != null) {
            wifiDirect.forwardMessage(senderAddress, data);
        }
    }

    public void setPaused(boolean pause) {
        if(wifiDirect != null) {
            if(pause) {
                // Pausing unregisters the controller's receiver, and unpausing calls resume.
                wifiDirect.unregisterReceiver();
            }
            else {
                wifiDirect.resume();
            }
        }
    }

    /**
     * Clears flags, the failure count and the peer list; removeGroup is called only if a connection
     * was in progress. connecting ends up false in every case.
     */
    public void reset() {
        pending = false;
        paused = false;
        failureCount = 0;
        discovering = false;
        devices.clear();

        // removeGroup is called only when a connection was in progress.
        if(wifiDirect != null && connecting) {
            connecting = false;
            removeGroup();
        }

        connecting = false;
    }

    public void disconnectClient(String address) {
        wifiDirect.disconnectClient(address);
    }

    public void close() {
        // reset runs while wifiDirect still exists, so its removeGroup call can reach the
        // controller before destroy.
        reset();

        if(wifiDirect != null) {
            wifiDirect.destroy();
            wifiDirect = null;
        }
    }

    public void broadcastMessage(String data) {
        if(wifiDirect != null) {
            wifiDirect.sendMessageToAll(data);
        }
    }

    public void createGroup() {
        wifiDirect.createGroup();
    }

    // Game traffic runs over port 28363
    public void startClient(String address) {
        wifiDirect.startClient(address, 28363);
    }

    public void disconnect() {
        // Clearing connecting first lets the next formed group be handled.
        connecting = false;
        wifiDirect.disconnect();
    }

    public void restartDiscovery() {
        // The list is cleared before discovery so it only holds peers from this run.
        devices.clear();
        wifiDirect.discoverPeers();
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public boolean isWifiEnabled() {
        return wifiDirect.isWifiEnabled2();
    }

    public void retry() {
        // Retrying is the same as disconnect, which clears connecting.
        disconnect();
    }

    public void resetState() {
        reset();
    }

    public void removeGroup() {
        wifiDirect.removeGroup();
    }

    public void startServer() {
        // Must match the port in startClient, or clients cannot reach the server.
        wifiDirect.startServer(28363);
    }

    public void stopAccepting() {
        wifiDirect.stopServer();
    }
}
