/*
 * Connects to a host as a client on its own thread: run() binds and connects the socket, then
 * hands it to a WifiConnectionThread that reads lines and reports them through the listener.
 * sendMessage writes through that connection. cancel() closes the connection and then the socket,
 * and is called both from outside and from run() after a failed connect.
 */
package com.velnotra.ludomasterking.wifip2p;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WifiClientThread extends Thread
{
	private WifiP2pController.Listener listener;
	private Socket socket;
	private WifiConnectionThread connection;
	private String hostAddress;
	private int port;
	
	public WifiClientThread(String hostAddress, int port, WifiP2pController.Listener listener)
	{
		super();
		
		this.listener = listener;
		this.hostAddress = hostAddress;
		this.port = port;
		// The socket is created here but is only bound and connected in run(), so calling cancel()
		// before start() closes a socket that was never connected.
		this.socket = new Socket();
	}
	
	public void cancel()
	{
		if (connection != null && connection.isAlive())
		{
			connection.cancel();
			connection = null;
		}
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		}
		catch (IOException e)
		{
			String message = e.getMessage();
			if (message == null)
			{
				message = "Client socket close error";
			}
			listener.onError("WifiP2p-ClientThread-java", "cancel", message);
		}
	}
	
	public void sendMessage(String message)
	{
		// If run() has not yet finished connecting, or the reader thread has ended, the message is
		// dropped and reported as both an error and a disconnect.
		if (connection != null && connection.isAlive())connection.write(message);
		else 
		{
			listener.onError("WifiP2p-ClientThread-java", "sendMessage", "connection-null-or-not-alive");
			listener.onDisconnected(hostAddress);
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			socket.setReuseAddress(true);
			socket.bind(null);
			// Waits at most 3000 ms. On failure it reports onError and onConnectFailed, closes
			// the socket and ends the thread without starting a connection.
			socket.connect(new InetSocketAddress(hostAddress, port), 3000);
		}
		catch (IOException e)
		{
			String message = e.getMessage();
			if (message == null)
			{
				message = "Client connect error";
			}
			listener.onError("WifiP2p-ClientThread-java", "run", message);
			listener.onConnectFailed(hostAddress);
			cancel();
			return;
		}
		connection = new WifiConnectionThread(socket, listener);
		connection.start();
		listener.onConnected(socket.getInetAddress().getHostAddress(), socket.getLocalAddress().getHostAddress());
	}
}
