/*
 * Fetches the default Bluetooth adapter into BluetoothManager's shared adapter field.
 */
package com.talridex.bluetooth;

import android.bluetooth.BluetoothAdapter;

final class AdapterInitializer implements Runnable {
    public void run() {
        BluetoothManager.adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
