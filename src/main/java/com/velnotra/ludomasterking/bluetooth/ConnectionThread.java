/*
 * Owns one connected Bluetooth socket, used on both the client and the server side, and exchanges
 * text lines over it. run reads lines on its own thread and passes each to onMessageReceived,
 * while write sends a line from the caller's thread. An empty line, end of stream or read error
 * ends the loop and reports onDisconnected. close clears running and closes the socket, which
 * makes a blocked readLine throw, and the loop then ends without any report because running is
 * already false.
 */
package com.velnotra.ludomasterking.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ConnectionThread extends Thread {
    private String remoteAddress;
    private BluetoothSocket socket;
    private BluetoothController.BluetoothListener listener;
    private OutputStreamWriter writer;
    // reader for incoming messages
    private BufferedReader reader;
    /**
     * volatile because close runs on other threads while run polls it; run's catch uses it to tell
     * a deliberate close from a failure.
     */
    private volatile boolean running;

    public ConnectionThread(BluetoothSocket socket, BluetoothController.BluetoothListener listener) {
        this.listener = listener;
        this.socket = socket;
        // Kept in a field so the address is still known after close has cleared socket, and so the
        // server can key its client map by it.
        if(this.socket != null) remoteAddress = this.socket.getRemoteDevice().getAddress();
        else listener.onError("Bluetooth-ConnectionThread-java", "ConnectionThread", "socket-null");
        this.running = true;
        // acquire both streams
        try {
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(socket.getInputStream()));
            OutputStreamWriter wr = new OutputStreamWriter(
                    socket.getOutputStream());
            this.reader = rd;
            this.writer = wr;
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ConnectionThread-java", "ConnectionThread",
                    message == null ? "Connection init error" : message);
            close();
        }
    }

    public void close() {
        running = false;
        try {
            if(socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            String message = e.getMessage();
            listener.onError("Bluetooth-ConnectionThread-java", "cancel",
                    message == null ? "Socket close error" : message);
        }
    }

    // stream write message
    public void write(String message) {
        try {
            if(writer != null) {
                // The CR LF ends the line so readLine at the other end returns message whole; a
                // message holding a line break arrives as several messages, and an empty message
                // arrives as an empty line, which the receiver treats as a disconnect.
                writer.write(message + "\r\n");
                // OutputStreamWriter buffers, so without flush the line could sit unsent.
                writer.flush();
            }
        } catch (IOException e) {
            String message2 = e.getMessage();
            listener.onError("Bluetooth-ConnectionThread-java", "write",
                    message2 == null ? "Connection write error" : message2);
            listener.onDisconnected(remoteAddress);
            close();
        }
    }

    public String getRemoteAddress()
    {
        return remoteAddress;
    }

    @Override
    public void run() {
        String line;
        try {
            while(running) {
                // Blocks until a full line arrives, returns null at end of stream, or throws once
                // the socket is closed.
                line = reader.readLine();
                // The address taken at the start, as close may have cleared socket by now
                String address = remoteAddress;
                if(address == null || address.isEmpty() || line == null || line.isEmpty()) {
                    listener.onDisconnected(remoteAddress);
                    close();
                    break;
                }
                listener.onMessageReceived(address, line);
            }
            // Reached only when the loop ends by break or by running turning false between two
            // lines.
            if(writer != null) writer.close();
            if(reader != null) reader.close();
        } catch (IOException e) {
            // A throw after close is the expected way a closed connection ends, so it is reported
            // only when running is still true.
            if(running) {
                String message = e.getMessage();
                listener.onError("Bluetooth-ConnectionThread-java", "run",
                        message == null ? "Connection read error" : message);
                listener.onDisconnected(remoteAddress);
                close();
            }
        }
    }
}
