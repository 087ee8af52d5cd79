/*
 * Connects to one remote device as a client and, once connected, hands the socket to a
 * ConnectionThread that does all reading and writing. The constructor creates the RFCOMM socket
 * for the UUID; start then runs the blocking connect off the caller's thread and reports
 * onConnected or onConnectFailed. close tears down the connection thread and then the socket, and
 * sendMessage goes through the connection thread only while it is alive.
 */
package com.velnotra.ludomasterking.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class ClientThread extends Thread{
    private BluetoothSocket socket;
    private BluetoothController.BluetoothListener listener;
    private ConnectionThread connectionThread;
    private String address;

    public ClientThread(UUID uuid, BluetoothDevice device, BluetoothController.BluetoothListener listener) {
        this.listener = listener;
        this.address = device.getAddress();
        try {
            // On failure the socket stays null, and onConnectFailed fires from the constructor
            // before start is ever called; run then returns at once.
            socket = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ClientThread-java", "ClientThread",
                    message == null ? "Client init error" : message);
            listener.onConnectFailed(address);
            // shutdown
            close();
        }
    }

    /**
     * Closing the socket also aborts a connect still blocking in run, which then catches the
     * IOException and reports onConnectFailed.
     */
    public void close() {
        if(connectionThread != null) {
            connectionThread.close();
            connectionThread = null;
        }
        try {
            if(socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ClientThread-java", "cancel",
                    message == null ? "Client socket close error" : message);
        }
    }

    public void sendMessage(String message) {
        // While connect is still running, or after the connection has ended, the message is
        // dropped and onDisconnected fires for the server's address.
        if(connectionThread != null && connectionThread.isAlive())
            connectionThread.write(message);
        else {
            listener.onError("Bluetooth-ClientThread-java", "sendMessage", "connection-null-or-not-alive");
            listener.onDisconnected(address);
        }
    }

    @Override
    public void run() {
        if(socket == null) return;
        try {
            socket.connect();
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ClientThread-java", "run",
                    message == null ? "Client connect error" : message);
            listener.onConnectFailed(address);
            // Unable to connect; close the socket and return.
            close();
            return;
        }
        // The connection thread starts reading before onConnected fires, so a message arriving
        // straight away is not missed.
        connectionThread = new ConnectionThread(socket, listener);
        connectionThread.start();
        listener.onConnected(socket.getRemoteDevice().getAddress(), socket.getRemoteDevice().getName());
    }
}
