/*
 * Accepts any number of RFCOMM clients on one service record and keeps a ConnectionThread for
 * each, keyed by remote address in a concurrent map. The constructor opens the listening socket,
 * and run loops on accept until closeAcceptSocket or close clears listening and closes that
 * socket. Calls from the controller on the main thread use the map to disconnect, broadcast to or
 * forward to clients while the connection threads run. closeAcceptSocket stops taking new clients
 * but keeps existing ones; close also closes every client connection.
 */
package com.velnotra.ludomasterking.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServerThread extends Thread {
    /**
     * Written by close and closeAcceptSocket on the caller's thread and read by run; closing the
     * socket is what actually ends a blocked accept.
     */
    private boolean listening;
    private ConcurrentHashMap<String, ConnectionThread> clients;
    private BluetoothController.BluetoothListener listener;
    private BluetoothServerSocket serverSocket;

    public ServerThread(BluetoothAdapter adapter, String serviceName, UUID uuid, BluetoothController.BluetoothListener listener) {
        this.listener = listener;
        clients = new ConcurrentHashMap<>();
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(serviceName, uuid);
            listening = true;
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ServerThread-java", "ServerThread",
                    message == null ? "Server init error" : message);
            // shutdown
            close();
        }
    }

    /**
     * Unlike closeAcceptSocket, this also closes each client's socket, which ends its read loop
     * without onDisconnected; the entries stay in the map.
     */
    public void close() {
        listening = false;
        // close streams
        if(!clients.isEmpty())
        {
            for (Map.Entry<String, ConnectionThread> stringConnectionThreadEntry : clients.entrySet()) {
                ConnectionThread tempConnection = stringConnectionThreadEntry.getValue();
                if (tempConnection != null)
                    tempConnection.close();
            }
        }
        try {
            if(serverSocket != null)
            {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ServerThread-java", "cancel",
                    message == null ? "Server close socket error" : message);
        }
    }

    /**
     * The map holds at most one entry per address, so the loop ends with the one it removes. The
     * map is shared by the accept thread, the connection threads and the main thread.
     */
    public void disconnectClient(String addrToDisconnect){
        for (Map.Entry<String, ConnectionThread> connectionThreadEntry : clients.entrySet()) {
            String key = connectionThreadEntry.getKey();
            if (key.equals(addrToDisconnect)) {
                ConnectionThread tempConnection = connectionThreadEntry.getValue();
                if (tempConnection != null && tempConnection.isAlive())
                    tempConnection.close();
                removeClient(addrToDisconnect);
                break;
            }
        }
    }

    /**
     * With clients A, B and C and addrToSkip B, only A and C get the message; an address not in
     * the map sends to all.
     */
    public void forwardMessage(String addrToSkip, String message){
        for (Map.Entry<String, ConnectionThread> connectionThreadEntry : clients.entrySet()) {
            String key = connectionThreadEntry.getKey();
            if (!key.equals(addrToSkip)) {
                ConnectionThread tempConnection = connectionThreadEntry.getValue();
                if (tempConnection != null && tempConnection.isAlive())
                    tempConnection.write(message);
                else {
                    listener.onError("Bluetooth-ServerThread-java","forwardMessage","connection-null-or-not-alive");
                    // An entry whose connection has ended stays until disconnectClient removes it,
                    // so each send reports that address again.
                    listener.onDisconnected(connectionThreadEntry.getKey());
                }
            }
        }
    }

    public void closeAcceptSocket() {
        // Existing clients stay connected; accept in run then throws and, with listening already
        // false, the loop ends without an error report.
        listening = false;
        try {
            if(serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ServerThread-java", "closeAcceptSocket",
                    message == null ? "Server close accept socket error" : message);
        }
    }

    public void removeClient(String addrToRemove){
        // Only the entry is dropped; the connection itself is not closed here.
        clients.remove(addrToRemove);
    }

    public void sendMessageToAll(String message){
        // Each write runs on the caller's thread, one client after another, and a failing write
        // closes only that client's connection.
        for (Map.Entry<String, ConnectionThread> connectionThreadEntry : clients.entrySet()) {
            ConnectionThread tempConnection = connectionThreadEntry.getValue();
            if (tempConnection != null && tempConnection.isAlive())
                tempConnection.write(message);
            else {
                listener.onError("Bluetooth-ServerThread-java", "sendMessageToAll", "connection-null-or-not-alive");
                listener.onDisconnected(connectionThreadEntry.getKey());
            }
        }
    }

    public boolean isListening(){
        // Lets the controller's close see whether the accept socket still needs closing.
        return  listening;
    }

    @Override
    public void run() {
        BluetoothSocket socket;
        // Each pass takes one client; the loop ends on the first accept that throws.
        while(listening) {
            try {
                // This is a blocking call, gets clients
                socket = serverSocket.accept();
            } catch (IOException e) {
                // or thrown after accept() call on close()
                if(listening) {
                    String message = e.getMessage();
                    listener.onError("Bluetooth-ServerThread-java", "run",
                            message == null ? "Server accept error" : message);
                }
                break;
            }
            // start new threads to handle clients
            if (socket != null) {
                ConnectionThread tempConnection = new ConnectionThread(socket, listener);
                // Stored before it starts, so an answer to its first message reaches it. A
                // reconnecting address replaces its earlier entry, whose connection is closed.
                ConnectionThread earlier = clients.put(tempConnection.getRemoteAddress(), tempConnection);
                if (earlier != null) earlier.close();
                tempConnection.start();
                // Raised on this accept thread once the connection is stored and reading, then the
                // loop goes back to accept.
                listener.onClientConnected(socket.getRemoteDevice().getAddress(), socket.getRemoteDevice().getName());
            }
        }
    }
}
