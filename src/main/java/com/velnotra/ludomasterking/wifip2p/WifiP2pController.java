/*
 * Drives Wi-Fi Direct for one activity and owns the socket threads that run on top of it.
 * initialize() must come first: it gets the manager and channel, reports the Wifi state and
 * registers the broadcast receiver. The receiver's handlers update the discovering, connecting and
 * connected flags and pass events on to the listener. Once a group forms, the caller starts a
 * server or a client, and isHost then selects which thread sendMessageToAll uses. destroy() undoes
 * all of this and nulls the fields.
 */
package com.velnotra.ludomasterking.wifip2p;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

public class WifiP2pController
{
	/**
	 * Set by startServer and startClient; it decides whether send and forward calls go to the
	 * server or the client thread, and whether a removeGroup failure is reported.
	 */
	private boolean isHost;
	/**
	 * Set only from the discovery-changed broadcast; it decides whether stopPeerDiscovery is
	 * called and whether peer lists are requested.
	 */
	private boolean discovering;
	/**
	 * Set by connect() and cleared by cancelConnect() or by any connection-changed broadcast.
	 */
	private boolean connecting;
	private boolean connected;
	private boolean wifiEnableRequested;
	private Activity activity;
	private Listener listener;

	private WifiP2pManager wifiP2pManager;
	private WifiP2pManager.Channel channel;

	private WifiServerThread serverThread;
	private WifiClientThread clientThread;

	/**
	 * Cancelling the client thread closes its socket, which ends its reader thread; the field is
	 * then cleared, so on a client sendMessageToAll reports thread-is-null afterwards.
	 */
	void closeClientThread()
	{
		if (clientThread != null)
		{
			clientThread.cancel();
			clientThread = null;
		}
	}

	public void startServer(int port)
	{
		// A live earlier server is closed first so that its port is released before the new thread
		// binds it, which happens in the WifiServerThread constructor on this thread.
		if (serverThread != null && serverThread.isAlive()) closeServerThread();
		isHost = true;
		serverThread = new WifiServerThread(port, listener);
		serverThread.start();
	}

	public void initialize(Activity activity, Listener listener)
	{
		this.activity = activity;
		this.listener = listener;

		this.wifiP2pManager = (WifiP2pManager) this.activity.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel uses the main looper, so the ActionListener callbacks in this class run on
		// the main thread.
		this.channel = wifiP2pManager.initialize(this.activity, this.activity.getMainLooper(), null);

		// Before Lollipop isP2pSupported is not called, so only the Wifi state is reported,
		// through a different callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			listener.onInitialized(getWifiState2(), isP2pSupported2());
		}
		else
		{
			listener.onWifiStateReported(getWifiState2());
		}

		registerReceiver();
	}

	public void connect(String deviceAddress)
	{
		// Only one connect attempt is kept: an attempt still pending is cancelled before the new
		// one starts.
		if (connecting) 
		{
			cancelConnect();
		} 
		
		connecting = true;

		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = deviceAddress;
		config.wps.setup = WpsInfo.PBC;
		// An intent of 0 asks the system to make the other device the group owner.
		config.groupOwnerIntent = 0;

		wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener()
		{
			// Success only means the request was accepted; the outcome arrives later as a
			// connection-changed broadcast.
			@Override
			public void onSuccess()
			{
			}

			@Override
			public void onFailure(int reason)
			{
				if (listener != null)
				{
					listener.onActionFailed("connect", reason);
				}
			}
		});
	}

	public void startClient(String hostAddress, int port)
	{
		// Discovery is stopped before the socket connects, and any live client thread is replaced.
		if (discovering) 
		{
			stopPeerDiscovery();
		}
		
		if (clientThread != null && clientThread.isAlive()) 
		{
			closeClientThread();
		}
		
		isHost = false;
		clientThread = new WifiClientThread(hostAddress, port, listener);
		clientThread.start();
		
	}

	public void forwardMessage(String senderAddress, String message)
	{
		// Only the host relays messages; on a client this call does nothing.
		if (isHost)
		{
			if (serverThread != null) 
			{
				// The server writes to every stored client except the one whose address equals
				// senderAddress.
				serverThread.forwardMessage(senderAddress, message);
			}
			else 
			{
				this.listener.onError("WifiP2p-java", "hostForwardMessage", "thread-is-null");
			}
		}
	}

	public void cancelConnect()
	{
		// The flag is cleared before the request is made, so a second call does nothing whatever
		// the system answers.
		if (connecting)
		{
			connecting = false;
			wifiP2pManager.cancelConnect(channel, new WifiP2pManager.ActionListener()
			{
				@Override
				public void onSuccess()
				{
				}

				@Override
				public void onFailure(int reason)
				{
					
				}
			});
		}
	}

	public void disconnectClient(String clientAddress)
	{
		if (serverThread != null)
		{
			// Cancels that client's connection and removes it from the server's map, so later
			// sends skip it.
			serverThread.disconnectClient(clientAddress);
		}
	}
	void closeServerThread()
	{
		if (serverThread != null)
		{
			// The accept socket is closed only while running; cancel() then closes each client
			// connection, and also the accept socket if it is still open.
			if (serverThread.isRunning()) serverThread.closeAcceptSocket();
			serverThread.cancel();
			serverThread = null;
		}
	}

	public void sendMessageToAll(String message)
	{
		// On the host the message goes to every client; on a client it goes to its one host
		// connection.
		if (isHost)
		{
			if (serverThread != null) 
			{
				serverThread.sendMessageToAll(message);
			}
			else 
			{
				this.listener.onError("WifiP2p-java", "hostSendMessageToAll", "thread-is-null");
			}
		}
		else
		{
			if (clientThread != null) 
			{
				clientThread.sendMessage(message);
			}
			else 
			{
				this.listener.onError("WifiP2p-java", "clientSendMessageToAll", "thread-is-null");
			}
		}
	}

	public void destroy() 
	{
		// Unregistered first so that no broadcast handler runs against the fields that are nulled
		// below.
		activity.unregisterReceiver(receiver);
		
		if (discovering) 
		{
			stopPeerDiscovery();
		}
		
		if (connecting)
		{
			cancelConnect();
		}

		if (connected)
		{
			// The system carries out group removal after this method returns, when listener may
			// already be null, which the failure callback checks.
			removeGroup();
		}

		closeServerThread();
		closeClientThread();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			wifiP2pManager.clearServiceRequests(channel, new WifiP2pManager.ActionListener()
			{
				@Override
				public void onSuccess()
				{
				}

				@Override
				public void onFailure(int reason)
				{
				}
			});

			wifiP2pManager.clearLocalServices(channel, new WifiP2pManager.ActionListener()
			{
				@Override
				public void onSuccess()
				{
				}

				@Override
				public void onFailure(int reason)
				{
				}
			});

		}

		// After this, failure callbacks still arriving see a null listener and skip it, and the
		// receiver is already unregistered.
		activity = null;
		wifiP2pManager = null;
		channel = null;
		listener = null;
	}

	public void createGroup()
	{
		wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener()
		{
			@Override
			public void onSuccess()
			{
			}
			@Override
			public void onFailure(int reason)
			{
				if (listener != null) 
				{
					listener.onActionFailed("createGroup", reason);
				}
			}
		});
	}

	public void disconnect()
	{
		// connected is cleared at once instead of waiting for the broadcast, so a destroy() that
		// follows does not remove the group a second time.
		this.connected = false;
		removeGroup();
		closeServerThread();
		closeClientThread();
	}

	public void discoverPeers()
	{
		wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener()
		{
			@Override
			public void onSuccess()
			{
			}
			@Override
			public void onFailure(int reason)
			{
				if (listener != null)
				{
					listener.onActionFailed("discoverPeers", reason);
				}
			}
		});
	}

	public void enableWifi()
	{
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	}
	
	public int getWifiState2()  
	{
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getWifiState();
	}
	
	public boolean isWifiEnabled2()
	{
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public boolean isP2pSupported2()
	{
		// Below Lollipop the method returns true without asking the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifiManager.isP2pSupported();
		}
		else
		{
			return true;
		}
	}

	public void unregisterReceiver()
	{
		if (activity != null) activity.unregisterReceiver(receiver);
	}

	public void resume() 
	{
		if (activity != null)registerReceiver();
	}

	void registerReceiver() 
	{
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		// The discovery-changed action exists only from Jelly Bean on, so on older systems
		// discovering is never set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
		}

		activity.registerReceiver(this.receiver, intentFilter);
	}

	public void removeGroup()
	{
		wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener()
		{
			@Override
			public void onSuccess()
			{
			}
			
			@Override
			public void onFailure(int reason)
			{
				if (listener != null && isHost == true)
				{
					listener.onActionFailed("removeGroup", reason);
				}
			}
		});
	}
	
	public void stopServer()
	{
		if (serverThread != null)
		{
			serverThread.closeAcceptSocket();
		}
		if (discovering)
		{
			stopPeerDiscovery();
		}
	}
	
	public void stopPeerDiscovery()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			wifiP2pManager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener()
			{
				@Override
				public void onSuccess()
				{
				}
				
				@Override
				public void onFailure(int reason)
				{
					if (listener != null)
					{
						listener.onActionFailed("stopPeerDiscovery", reason);
					}
				}
			});
		}
	}

	/**
	 * Runs on the main thread for each broadcast that matches the filter built in
	 * registerReceiver, and it is the only place where discovering and connected become true.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();

			// Wifi state changed: notify the listener and re-enable Wifi if that was requested.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				int prevState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
				listener.onWifiStateChanged(state, prevState);
				if (wifiEnableRequested && state == WifiManager.WIFI_STATE_DISABLED)
				{
					wifiEnableRequested = false;
					enableWifi();
				}
			}
			else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) 
			{
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
				listener.onP2pStateChanged(state);
			}
			else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) 
			{
				// After destroy() the manager is null and the event is ignored.
				if (wifiP2pManager == null)
				{
					return;
				}
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (networkInfo.isConnected())
				{
					connecting = false;
					connected = true;
					// The group details arrive later in connectionInfoListener, which reports
					// onGroupFormed.
					wifiP2pManager.requestConnectionInfo(channel, connectionInfoListener);
				} 
				else 
				{
					connecting = false;
					connected = false;
				}
				listener.onConnectionStateChanged(networkInfo.isAvailable(), networkInfo.isConnected());
					
			} 
			else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
			{
				// Peers are requested only while discovering and while no socket thread exists, so
				// peer reports stop once a server or client has started; onPeersChanged still
				// fires.
				if (wifiP2pManager != null && discovering && clientThread == null && serverThread == null)
				{
					wifiP2pManager.requestPeers(channel, peerListListener);
				}
				listener.onPeersChanged();
			} 
			else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) 
			{
				WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				listener.onThisDeviceChanged(device.status, device.deviceName, device.deviceAddress, device.isGroupOwner());
			}
			else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action))
			{
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);
				// Any other state, including -1 for a missing extra, counts as stopped.
				if (state == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED)
				{
					discovering = true;
				} 
				else 
				{
					discovering = false;
				}
				listener.onDiscoveryStateChanged(state);
			}
		}
	};
	
	/**
	 * Makes one callback for each device in the current list, so devices already reported are
	 * reported again.
	 */
	private final WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener() 
	{
		@Override
		public void onPeersAvailable(WifiP2pDeviceList peers) 
		{
			for(WifiP2pDevice device: peers.getDeviceList())
			{
				WifiP2pController.this.listener.onPeerFound(device.deviceAddress, device.deviceName);
			}
		}
	};
	
	/**
	 * Reached only through requestConnectionInfo after a connected broadcast; nothing is reported
	 * until groupFormed is true.
	 */
	private final WifiP2pManager.ConnectionInfoListener connectionInfoListener = new WifiP2pManager.ConnectionInfoListener()
	{
		@Override
		public void onConnectionInfoAvailable(WifiP2pInfo info)
		{
			if (info.groupFormed)
			{
				listener.onGroupFormed(info.isGroupOwner, info.groupOwnerAddress.getHostAddress());
			}
		}
	};

	/**
	 * Receives the events of every class in this package. onError carries a component tag, a
	 * method name and a message, and the addresses are IP strings except the device addresses in
	 * onPeerFound and onThisDeviceChanged.
	 */
	public interface Listener
	{
		void onActionFailed(String action, int reason);

		void onDiscoveryStateChanged(int state);

		void onConnectionStateChanged(boolean isAvailable, boolean isConnected);

		void onInitialized(int wifiState, boolean isSupported);

		void onP2pStateChanged(int state);

		void onWifiStateChanged(int state, int previousState);

		void onWifiStateReported(int state);

		void onPeersChanged();

		void onThisDeviceChanged(int currentStatus, String deviceName, String deviceAddress, boolean isGroupOwner);

		void onGroupFormed(boolean isHost, String groupOwnerAddress);
		
		void onConnectFailed(String hostAddress);

		void onError(String className, String methodName, String message);

		void onConnected(String remoteAddress, String localAddress);

		void onDisconnected(String remoteAddress);

		void onMessageReceived(String address, String message);

		void onPeerFound(String deviceAddress, String deviceName);

		void onClientConnected(String address);

	}

	
}
