/*
 * Watches one connected socket for the engine by polling available() in a tight loop, and sends
 * the peer's name, address and channel together with the socket itself whenever bytes are waiting.
 * The outer loop ends only when getInputStream or available throws.
 */
package com.talridex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reports EVENT_DATA_RECEIVED while data is waiting but reads no bytes itself. The same data keeps being
 * reported until read2 consumes it.
 */
final class ReadThread extends Thread {
    final BluetoothSocket socket;

    ReadThread(BluetoothSocket socket) {
        this.socket = socket;
    }

    public void run() {
        while (true) {
            try {
                InputStream stream = socket.getInputStream();
                // 等待输入流中有数据可读
                while (true) {
                    if (stream.available() != 0) {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            // The device is looked up on every pass, so each event carries the same three fields
            // as EVENT_CONNECTED.
            BluetoothDevice device = socket.getRemoteDevice();
            String eventData[] = { device.getName(), device.getAddress(), String.valueOf(BluetoothManager.RFCOMM_CHANNEL) };
            if (BluetoothManager.callbackId != 0) {
                Bluetooth.stateChangedCallback(BluetoothManager.callbackId, BluetoothManager.EVENT_DATA_RECEIVED, eventData, socket);
            }
        }
    }
}
