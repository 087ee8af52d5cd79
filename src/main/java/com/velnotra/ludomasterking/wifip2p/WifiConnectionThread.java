package com.velnotra.ludomasterking.wifip2p;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class WifiConnectionThread extends Thread
{
	private WifiP2pController.Listener listener;
	private Socket socket;
	/**
	 * volatile so that a cancel() made on another thread is seen by the read loop.
	 */
	private volatile boolean running;
	private BufferedReader reader;
	private OutputStreamWriter writer;
	private String remoteAddress;

	public WifiConnectionThread(Socket socket, WifiP2pController.Listener listener)
	{
		super();

		this.listener = listener;
		this.socket = socket;
		if (this.socket != null)
		{
			// This address is the key the server stores the connection under and the one given in
			// every disconnect report.
			this.remoteAddress = this.socket.getInetAddress().getHostAddress();
		}
		else
		{
			this.listener.onError("WifiP2p-ConnectionThread-java", "ConnectionThread", "socket-null");
		}
		running = true;
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream());
			this.reader = reader;
			this.writer = writer;
		}
		catch (IOException e)
		{
			String message = e.getMessage();
			if (message == null)
			{
				message = "Connection init error";
			}
			this.listener.onError("WifiP2p-ConnectionThread-java", "ConnectionThread", message);
			cancel();
		}
	}

	public void cancel()
	{
		running = false;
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
				message = "Socket close error";
			}
			listener.onError("WifiP2p-ConnectionThread-java", "cancel", message);
		}
	}

	public void write(String message)
	{
		try
		{
			if (writer != null)
			{
				// The CR LF ending lets readLine on the other side split messages, so a message
				// that itself contains a line break arrives as two messages.
				writer.write(message + "\r\n");
				writer.flush();
			}
		}
		catch (IOException e)
		{
			String errorMessage = e.getMessage();
			if (errorMessage == null)
			{
				errorMessage = "Connection write error";
			}
			listener.onError("WifiP2p-ConnectionThread-java", "write", errorMessage);
			listener.onDisconnected(this.remoteAddress);
			cancel();
		}
	}

	public String getRemoteAddress()
	{
		return this.remoteAddress;
	}

	@Override
	public void run()
	{
		String dataReceived;
		try
		{
			while (running)
			{
				dataReceived = reader.readLine();
				// The address taken at the start, as cancel() may have cleared socket by now
				String remoteAddress = this.remoteAddress;
				// Sending an empty message closes the link: write("") sends only CR LF, which the
				// peer reads as an empty line.
				if (remoteAddress == null || remoteAddress.isEmpty() || dataReceived == null || dataReceived.isEmpty())
				{
					listener.onDisconnected(this.remoteAddress);
					cancel();
					break;
				}
				listener.onMessageReceived(remoteAddress, dataReceived);
			}
			if (writer != null) writer.close();
			if (reader != null) reader.close();
		}
		catch (IOException e)
		{
			// When cancel() caused the failure, running is already false and nothing is reported.
			if (running)
			{
				String message = e.getMessage();
				if (message == null)
				{
					message = "Connection read error";
				}
				listener.onError("WifiP2p-ConnectionThread-java", "run", message);
				listener.onDisconnected(this.remoteAddress);
				cancel();
			}
		}
	}
}
