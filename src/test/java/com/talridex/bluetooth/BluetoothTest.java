package com.talridex.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    private static final String EVENT = "stateChangedCallback 7 ";

    /** What the device does: it broadcasts an intent to the receivers the app registered. */
    private static void broadcast(LaunchActivity activity, Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void awaitLine(String prefix) {
        AppRun.waitFor(() -> AppRun.engineLog().stream().anyMatch(line -> line.startsWith(prefix)));
    }

    private static List<String> lastLines(int count) {
        List<String> log = AppRun.engineLog();
        return log.subList(log.size() - count, log.size());
    }

    /**
     * The app's reader thread for a connection, found the way a debugger would list it; it starts
     * just after the connect event.
     */
    private static BluetoothSocket readerSocket(BluetoothDevice device) {
        BluetoothSocket[] found = new BluetoothSocket[1];
        AppRun.waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof ReadThread && ((ReadThread) thread).socket.getRemoteDevice() == device) {
                    found[0] = ((ReadThread) thread).socket;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The peer sends bytes (the app's reader reports event 4 until they are read), the engine
     * reads them and writes an answer; the peer hangs up, and the engine closes the socket.
     */
    private static void talk(BluetoothSocket socket, String event) throws Exception {
        shadowOf(socket).getInputStreamFeeder().write("ping".getBytes("UTF-8"));
        awaitLine(EVENT + "4 " + event);
        assertEquals("ping", new String(Bluetooth.read(socket, 16), "UTF-8"));

        assertEquals(0, Bluetooth.write(socket, "pong".getBytes("UTF-8")));
        byte[] sent = new byte[4];
        assertEquals(4, shadowOf(socket).getOutputStreamSink().read(sent));
        assertArrayEquals("pong".getBytes("UTF-8"), sent);

        shadowOf(socket).getInputStreamFeeder().close();
        assertNull(Bluetooth.read(socket, 16));
        Bluetooth.close(socket);
        assertFalse(socket.isConnected());
        // A device's socket stream fails after close and ends the app's reader; Robolectric's keeps
        // answering "nothing waiting", so the reader would spin: hold the stream's lock instead.
        InputStream stream = socket.getInputStream();
        Thread holder = new Thread(() -> {
            synchronized (stream) {
                while (true) {
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                        // keep holding
                    }
                }
            }
        });
        holder.setDaemon(true);
        holder.start();
    }

    @Test
    public void switchesDiscoversListensConnectsAndMovesBytes() throws Exception {
        LaunchActivity activity = AppRun.start();
        Bluetooth.setNotify(7);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        Bluetooth.setEnabled(activity, true);
        assertTrue(adapter.isEnabled());
        Intent stateOn = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        broadcast(activity, stateOn);
        broadcast(activity, stateOn);
        assertEquals(1, AppRun.engineLog().stream().filter(l -> l.equals(EVENT + "0 null null")).count());

        Bluetooth.setLocalName("Talridex");
        assertEquals("Talridex", adapter.getName());
        Bluetooth.setDiscoverableTimeout(activity, 120);
        Intent discoverable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        assertEquals(120, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        BluetoothDevice alpha = device("00:11:22:33:44:55", "Alpha");
        BluetoothDevice beta = device("66:77:88:99:AA:BB", "Beta");
        Bluetooth.discoveryDevices(activity);
        assertTrue(adapter.isDiscovering());
        for (BluetoothDevice found : new BluetoothDevice[] { alpha, beta, alpha }) {
            broadcast(activity, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        broadcast(activity, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(EVENT + "1 Alpha 00:11:22:33:44:55 Beta 66:77:88:99:AA:BB null", lastLines(1).get(0));

        // Server: one at a time; a peer connects on the RFCOMM channel.
        assertEquals(0, Bluetooth.listenAsServer());
        assertEquals(-1, Bluetooth.listenAsServer());
        awaitLine(EVENT + "2 null null");
        ShadowBluetoothServerSocket server = Shadow.extract(BluetoothManager.serverSocket);
        BluetoothSocket accepted = server.deviceConnected(alpha);
        awaitLine(EVENT + "3 Alpha 00:11:22:33:44:55 5 ");
        talk(accepted, "Alpha 00:11:22:33:44:55 5 ");
        Bluetooth.closeServer();
        assertEquals(0, Bluetooth.listenAsServer());
        Bluetooth.closeServer();

        // Client: the scan still running is stopped before connecting.
        assertEquals(0, Bluetooth.connectToServer(beta.getAddress()));
        awaitLine(EVENT + "3 Beta 66:77:88:99:AA:BB 5 ");
        assertFalse(adapter.isDiscovering());
        talk(readerSocket(beta), "Beta 66:77:88:99:AA:BB 5 ");
        // and again, to another device, once that connection has ended
        int lines = AppRun.engineLog().size();
        assertEquals(0, Bluetooth.connectToServer(alpha.getAddress()));
        // (a reader may still report the data it saw before the engine read it)
        AppRun.waitFor(() -> AppRun.engineLog().stream().skip(lines)
                .anyMatch(line -> line.startsWith(EVENT + "3 Alpha 00:11:22:33:44:55 5 ")));

        Bluetooth.setEnabled(activity, false);
        assertFalse(adapter.isEnabled());
        broadcast(activity, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(2, AppRun.engineLog().stream().filter(l -> l.equals(EVENT + "0 null null")).count());

        Bluetooth.setNotify(0);
        Bluetooth.setEnabled(activity, true);
        broadcast(activity, stateOn);
        assertEquals(2, AppRun.engineLog().stream().filter(l -> l.startsWith("stateChangedCallback 0 ")
                || l.equals(EVENT + "0 null null")).count());
    }
}
