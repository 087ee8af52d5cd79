/*
 * Accepts client sockets on one port for the host and keeps one WifiConnectionThread for each
 * remote address. The constructor binds the socket on the caller's thread. run() then loops on
 * accept() until closeAcceptSocket or cancel closes the socket, which makes accept() throw and
 * ends the loop without a report. Sending, forwarding and disconnecting all work on the shared
 * clients map.
 */
package com.velnotra.ludomasterking.wifip2p;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WifiServerThread extends Thread
{
	private WifiP2pController.Listener listener;
	/**
	 * Stays false if binding failed, so run() returns at once.
	 */
	private boolean running;
	private ServerSocket serverSocket;
	/**
	 * Shared by the accept thread, the connection threads and the main thread. A second
	 * connection from the same address replaces the earlier entry, which is cancelled.
	 */
	private ConcurrentHashMap<String, WifiConnectionThread> clients;

	public WifiServerThread(int port, WifiP2pController.Listener listener)
	{
		super();
		
		this.listener = listener;
		clients = new ConcurrentHashMap<>();
		try
		{
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port));
			running = true;
		}
		catch (IOException e)
		{
			String message = e.getMessage();
			if (message == null)
			{
				message = "Server init error";
			}
			this.listener.onError("WifiP2p-ServerThread-java", "ServerThread", message);
			this.cancel();
		}
	}

	public void cancel()
	{
		running = false;
		// Connections are cancelled here but are left in the map.
		if (!clients.isEmpty())
		{
			for (Map.Entry<String, WifiConnectionThread> entry : clients.entrySet())
			{
				WifiConnectionThread connection = entry.getValue();
				if (connection != null && connection.isAlive())
				{
					connection.cancel();
				}
			}
		}
		try
		{
			if (serverSocket != null)
			{
				serverSocket.close();
				serverSocket = null;
			}
		}
		catch (IOException e)
		{
			String message = e.getMessage();
			if (message == null)
			{
				message = "Server close socket error";
			}
			listener.onError("WifiP2p-ServerThread-java", "cancel", message);
		}
	}
	
	public void disconnectClient(String clientAddress)
	{
		// Entries are matched by key, so clientAddress must have the same textual form that
		// getRemoteAddress returns.
		for (Map.Entry<String, WifiConnectionThread> entry : clients.entrySet())
		{
			if(entry.getKey().equals(clientAddress)){
				WifiConnectionThread connection = entry.getValue();
				if (connection != null && connection.isAlive())
				{
					connection.cancel();
				}
				// The map holds one entry per address, so the loop ends with the one it removes.
				removeClient(clientAddress);
				break;
			}
		}
	}
	
	public void forwardMessage(String senderAddress, String message)
	{
		// This loop walks the live map; ConcurrentHashMap iteration allows puts and removes to
		// happen at the same time.
		for (Map.Entry<String, WifiConnectionThread> entry : clients.entrySet())
		{
			if(entry.getKey().equals(senderAddress)){
				continue;
			}
			else
			{
				WifiConnectionThread connection = entry.getValue();
				if (connection != null && connection.isAlive())connection.write(message);
				else 
				{
					// A dead or missing connection is reported but stays in the map.
					listener.onError("WifiP2p-ServerThread-java", "forwardMessage", "connection-null-or-not-alive");
					listener.onDisconnected(entry.getKey());
				}
			}
		}
	}

	public void closeAcceptSocket()
	{
		// Only stops accepting; existing client connections keep running.
		running = false;
		try
		{
			if (serverSocket != null)
			{
				serverSocket.close();
				serverSocket = null;
			}
		}
		catch (IOException e)
		{
			String message = e.getMessage();
			if (message == null)
			{
				message = "Server close accept socket error";
			}
			listener.onError("WifiP2p-ServerThread-java", "closeAcceptSocket", message);
		}
	}

	public void removeClient(String address)
	{
		clients.remove(address);
	}

	public void sendMessageToAll(String message)
	{
		// Iterates over a snapshot, so clients that are added or removed during the pass do not
		// affect it.
		for (Map.Entry<String, WifiConnectionThread> entry : new HashMap<>(clients).entrySet())
		{
			WifiConnectionThread connection = entry.getValue();
			if (connection != null && connection.isAlive())
			{
				connection.write(message);
			}
			else 
			{
				listener.onError("WifiP2p-ServerThread-java", "sendMessageToAll", "connection-null-or-not-alive");
				listener.onDisconnected(entry.getKey());
			}
		}
	}

	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void run()
	{
		Socket clientSocket;
		while (running)
		{
			try
			{
				clientSocket = serverSocket.accept();
			}
			catch (IOException e)
			{
				// closeAcceptSocket and cancel set running to false before closing, so the
				// exception they cause ends the loop without an error report.
				if (running)
				{
					String message = e.getMessage();
					if (message == null)
					{
						message = "Server accept error";
					}
					listener.onError("WifiP2p-ServerThread-java", "run", message);
				}
				break;
			}
			if (clientSocket != null)
			{
				// Each accepted socket gets its own reader thread, so this loop goes straight back
				// to accept(). It is stored before it starts, so an answer to its first message
				// reaches it.
				WifiConnectionThread connection = new WifiConnectionThread(clientSocket, listener);
				WifiConnectionThread earlier = clients.put(connection.getRemoteAddress(), connection);
				if (earlier != null) earlier.cancel();
				connection.start();
				// Reported after the reader thread has started, so a message from this client can
				// reach the listener before onClientConnected does.
				listener.onClientConnected(clientSocket.getInetAddress().getHostAddress());
			}
		}
	}
}
