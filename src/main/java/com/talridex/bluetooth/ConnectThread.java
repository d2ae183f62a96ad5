/*
 * Opens a client RFCOMM connection to one remote address on BluetoothManager's fixed channel, on
 * its own thread because connect blocks. On success it reports EVENT_CONNECTED with the peer's
 * name, address and channel and starts a ReadThread, the same path AcceptThread takes on the
 * server side; on any failure the thread ends with no event.
 */
package com.talridex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Method;

final class ConnectThread extends Thread {
    final String address;

    ConnectThread(String address) {
        this.address = address;
    }

    public void run() {
        BluetoothSocket socket = null;
        // An address that is not a valid Bluetooth address string makes getRemoteDevice throw
        // IllegalArgumentException, which is not caught here.
        BluetoothDevice device = BluetoothManager.adapter.getRemoteDevice(address);
        
        try {
            // Reflection reaches createRfcommSocket so the fixed RFCOMM channel is used without
            // a service lookup.
            Method method = BluetoothDevice.class.getMethod("createRfcommSocket", new Class[] { int.class });
            socket = (BluetoothSocket) method.invoke(device, BluetoothManager.RFCOMM_CHANNEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (socket != null) {
            try {
                // Discovery is cancelled first so that an inquiry does not run alongside the
                // connection attempt.
                BluetoothManager.adapter.cancelDiscovery();
                socket.connect();
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                    socket.close();
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            device = socket.getRemoteDevice();
            String[] eventData = { device.getName(), device.getAddress(), String.valueOf(BluetoothManager.RFCOMM_CHANNEL) };
            BluetoothManager.notifyCallback(eventData, socket);
            BluetoothManager.startReadThread(socket);
        }
    }
}
