package com.talridex.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

/**
 * Stands in for the device's RFCOMM server socket: Robolectric's Bluetooth adapter lacks
 * listenUsingRfcommOn (which BluetoothManager calls), so this hands back a server socket on the
 * channel. Everything else is Robolectric's ShadowBluetoothAdapter. Registered globally in
 * robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class ShadowRfcommAdapter extends ShadowBluetoothAdapter {

    @Implementation
    protected BluetoothServerSocket listenUsingRfcommOn(int channel) {
        return ShadowBluetoothServerSocket.newInstance(BluetoothSocket.TYPE_RFCOMM, true, true, channel);
    }
}
