/*
 * Handles the broadcasts that BluetoothManager registers it for: adapter state changes, each
 * device found, and the end of discovery. Found devices are gathered in
 * BluetoothManager.discoveredDevices without duplicates. When discovery finishes, the receiver
 * unregisters itself, flattens the list into name and address pairs, clears the list and reports
 * EVENT_DISCOVERY_FINISHED.
 */
package com.talridex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DiscoveryReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Unregisters on the first state change, so each setEnabled call reports a single EVENT_STATE_CHANGED.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            context.unregisterReceiver(this);
            if (BluetoothManager.callbackId != 0) {
                Bluetooth.stateChangedCallback(BluetoothManager.callbackId, BluetoothManager.EVENT_STATE_CHANGED, null, null);
            }
        } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // BluetoothDevice equality compares addresses, so a device reported several times is
            // kept once.
            if (!BluetoothManager.discoveredDevices.contains(device)) {
                BluetoothManager.discoveredDevices.add(device);
            }
        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            context.unregisterReceiver(this);

            int size = BluetoothManager.discoveredDevices.size();
            // The pairs are laid out flat: two devices give [name0, addr0, name1, addr1], length
            // 4, and a name can be null when the remote name is not known.
            String[] discoveredData = new String[size * 2];

            for (int i = 0; i < size; i++) {
                BluetoothDevice device = (BluetoothDevice) BluetoothManager.discoveredDevices.get(i);
                discoveredData[i * 2 + 0] = device.getName();
                discoveredData[i * 2 + 1] = device.getAddress();
            }

            BluetoothManager.discoveredDevices.clear();

            if (BluetoothManager.callbackId != 0) {
                Bluetooth.stateChangedCallback(BluetoothManager.callbackId, BluetoothManager.EVENT_DISCOVERY_FINISHED, discoveredData, null);
            }
        }
    }
}
