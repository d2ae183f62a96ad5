/*
 * Holds the shared Bluetooth state and does the work behind the Bluetooth facade: toggling the
 * adapter, discovery, an RFCOMM server on a fixed channel, client connects, and blocking socket
 * reads and writes. Connections come from AcceptThread or ConnectThread, which report
 * EVENT_CONNECTED through notifyCallback and then start a ReadThread that reports
 * EVENT_DATA_RECEIVED; the engine then calls read2, write2 or close2 with the socket object it
 * received. DiscoveryReceiver turns state and discovery broadcasts into events on the same
 * callback id. Every event is dropped while callbackId is 0, so setNotify must be called before
 * events are wanted.
 */
package com.talridex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talridex.activity.LaunchActivity;
import com.talridex.util.EngineFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BluetoothManager implements EngineFeature {
    // 0 表示未设置回调
    static int callbackId;
    /**
     * Both the server socket and the client socket use this channel, so two devices running this
     * code meet on it without any service lookup.
     */
    static final int RFCOMM_CHANNEL = 5;
    /**
     * Event codes passed as eventType to Bluetooth.stateChangedCallback.
     */
    static final int EVENT_STATE_CHANGED = 0;
    static final int EVENT_DISCOVERY_FINISHED = 1;
    static final int EVENT_ACCEPTED = 2;
    static final int EVENT_CONNECTED = 3;
    static final int EVENT_DATA_RECEIVED = 4;
   
    static boolean serverListening = false;
    static BluetoothAdapter adapter = null;
    /**
     * Devices found in the current discovery; DiscoveryReceiver fills it and clears it when
     * discovery finishes.
     */
    static ArrayList discoveredDevices;
    /**
     * Non-null once a server has started; startServer returns -1 until a successful closeServer
     * sets it back to null.
     */
    private static Thread serverThread;
    private static Thread connectThread;
    static BluetoothServerSocket serverSocket;
    private static BroadcastReceiver discoveryReceiver;
    
    static {
        // runOnUiThread runs the fetch at once on the UI thread but only posts it from any other
        // thread, so adapter stays null until the UI thread gets to it.
        LaunchActivity.getInstance().runOnUiThread(
                new AdapterInitializer());
        discoveredDevices = new ArrayList();
        serverThread = null;
        connectThread = null;
        serverSocket = null;
        discoveryReceiver = new DiscoveryReceiver();
    }

    public static int startServer() {
        int rc;
        if (serverThread != null) {
            rc = -1;
        } else {
            try {
                // 通过反射调用隐藏的 listenUsingRfcommOn
                Method method = BluetoothAdapter.class.getMethod("listenUsingRfcommOn", new Class[] { int.class });
                // A null socket or any reflection or I/O exception returns -1 and leaves
                // serverThread null, so startServer can be called again.
                serverSocket = (BluetoothServerSocket) method.invoke(adapter, RFCOMM_CHANNEL);
                if (serverSocket == null) {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            serverThread = new AcceptThread();
            serverThread.start();
            rc = 0;
        }
        return rc;
    }

    public static int connectToServer(String address) {
        int rc;
        // Returns -1 while a connect thread is still running.
        if(connectThread != null && connectThread.isAlive()) {
            rc = -1;
        } else {
            connectThread = new ConnectThread(address);
            connectThread.start();
            rc = 0;
        }
        return rc;
    }

    static void notifyCallback(String[] eventData, Object param) {
        if (callbackId != 0) {
            Bluetooth.stateChangedCallback(callbackId, EVENT_CONNECTED, eventData, param);
        }
    }

    static void startReadThread(BluetoothSocket socket) {
        new ReadThread(socket).start();
    }

    public static void setEnabled(Context context, boolean enable) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before enable or disable so that the resulting ACTION_STATE_CHANGED is
        // caught; DiscoveryReceiver unregisters itself on that broadcast.
        context.registerReceiver(discoveryReceiver, filter);
        if (enable) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static void setDiscoverableTimeout(Context context, int timeOut) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, timeOut);
        context.startActivity(intent);
    }

    public static void startDiscovery(Context context) {
        // A discovery already in progress is left alone and the receiver is not registered a
        // second time.
        if (!adapter.isDiscovering()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(discoveryReceiver, filter);
            adapter.startDiscovery();
        }
    }

    public static int closeServer() {
        int rc;

        // Closing when nothing was started counts as success.
        if (serverThread == null && serverSocket == null) {
            rc = 0;
        } else {
            // If close throws, serverListening and serverThread are left as they were and -1 is
            // returned.
            try {
                serverSocket.close();
                serverListening = false;
                serverThread = null;
                rc = 0;
            } catch (IOException e) {
                e.printStackTrace();
                rc = -1;
            }
        }
        return rc;
    }

    public static void setLocalName(String nickName) {
        adapter.setName(nickName);
    }

    public static byte[] read2(Object socketObject, int bufLen) {
        byte[] buf = new byte[bufLen];
        try {
            // An object that is not a BluetoothSocket throws ClassCastException, which the
            // IOException handler here does not catch.
            BluetoothSocket socket = (BluetoothSocket) socketObject;
            InputStream stream = socket.getInputStream();
            int len = stream.read(buf, 0, bufLen);
            // A short read returns a trimmed copy, e.g. 1024 requested with 300 delivered gives
            // 300 bytes. The end of the stream, once the peer has closed, gives null.
            if(len < 0) {
                buf = null;
            } else if(len < bufLen) {
                byte[] tmp = new byte[len];
                System.arraycopy(buf, 0, tmp, 0, len);
                buf = tmp;
            }
        } catch (IOException e) {
            e.printStackTrace();
            buf = null;
        }
        return buf;
    }

    public static void close2(Object socketObject) {
        BluetoothSocket socket = (BluetoothSocket) socketObject;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int write2(Object socketObject, byte[] buf) {
        int rc;
        try {
            BluetoothSocket socket = (BluetoothSocket) socketObject;
            OutputStream stream = socket.getOutputStream();
            stream.write(buf);
            rc = 0;     
        } catch (IOException e) {
            e.printStackTrace();
            rc = -1;
        }
        return rc;
    }

    /**
     * Passing 0 turns off all callbacks.
     */
    public static void setNotify(int id) {
        callbackId = id;
    }

}
