/*
 * Waits on BluetoothManager.serverSocket for a single incoming connection after sending
 * EVENT_ACCEPTED. A connected socket is reported as EVENT_CONNECTED through notifyCallback and is
 * then watched by a new ReadThread; if accept fails, the server socket is closed and the thread
 * ends with no further event.
 */
package com.talridex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

final class AcceptThread extends Thread {
    public void run() {
        BluetoothSocket socket = null;

        BluetoothManager.serverListening = true;

        if (BluetoothManager.serverListening) {
            try {
                if (BluetoothManager.callbackId != 0) {
                    // EVENT_ACCEPTED tells the callback that the server is now waiting.
                    Bluetooth.stateChangedCallback(BluetoothManager.callbackId, BluetoothManager.EVENT_ACCEPTED, null, null);
                }
                // Only one accept is made, so a later peer needs the server closed and started
                // again.
                socket = BluetoothManager.serverSocket.accept();
            } catch (Exception e) {
                try {
                    BluetoothManager.serverSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // 服务端已关闭或接收连接失败
            if (socket == null) {
                return;
            }
            BluetoothDevice device = socket.getRemoteDevice();
            String[] eventData = { device.getName(), device.getAddress(), String.valueOf(BluetoothManager.RFCOMM_CHANNEL) };
            BluetoothManager.notifyCallback(eventData, socket);
            BluetoothManager.startReadThread(socket);
        }
    }
}
