/*
 * Checks DataNetworkUtils against networks set on Robolectric's ConnectivityManager shadow: the
 * connection types and names it reports, connectivity, radio state, whether a proxy is needed, and
 * the start-up probe that sets useWapProxy. Networks are built with the type and subtype names the
 * shadow leaves unset, plus an extra info string that the proxy decisions depend on. The probe
 * test changes system properties and the shared HTTP client, so it restores both in a finally
 * block. Each initGprsConnection call is followed by waitInitGprsFinished before its outcome is
 * read.
 */
package com.talridex.net;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;
import com.talridex.stubs.WebServer;

import java.util.Properties;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private static ShadowConnectivityManager device() {
        // Shadow of the application's connectivity service, which the code under test reads.
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** A network as the device reports it. */
    private static NetworkInfo network(int type, String typeName, String subtypeName,
            String extraInfo) {
        // Connected and available, with subtype 0; the names and extra info are set below.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, true);
        // Robolectric's NetworkInfo has no names; the platform's does
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        // On mobile, the extra info decides needSetProxy: cmwap needs the proxy, cmnet does not.
        info.setExtraInfo(extraInfo);
        return info;
    }

    @Test
    public void typesNamesConnectedRadioAndProxyFollowTheDeviceNetworks() {
        AppRun.start();
        NetworkInfo mobile = network(TYPE_MOBILE, "MOBILE", "EDGE", "cmwap");
        // Wi-Fi is registered but not active; mobile is the active network.
        device().setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, "WIFI", "", null));
        device().setActiveNetworkInfo(mobile);

        // Both networks are listed, with the mobile one reported as GPRS.
        assertArrayEquals(new String[] {"GPRS", "WIFI"}, DataNetworkUtils.getConnectionTypes());
        // The name is the subtype name: EDGE for GPRS, empty for Wi-Fi, and null for a type that
        // has no network.
        assertEquals("EDGE", DataNetworkUtils.getConnectionName("GPRS"));
        assertEquals("", DataNetworkUtils.getConnectionName("WIFI"));
        assertNull(DataNetworkUtils.getConnectionName("BLUETOOTH"));
        assertTrue(DataNetworkUtils.isNetworkConnected());
        assertTrue(DataNetworkUtils.isRadioEnabled(null));
        assertTrue(DataNetworkUtils.needSetProxy());

        mobile.setExtraInfo("cmnet");
        assertFalse(DataNetworkUtils.needSetProxy());
        // An unavailable but still active network is not connected, yet the radio counts as
        // enabled; only with no active network is the radio off.
        shadowOf(mobile).setAvailableStatus(false);
        assertFalse(DataNetworkUtils.isNetworkConnected());
        assertTrue(DataNetworkUtils.isRadioEnabled(null));
        device().setActiveNetworkInfo(null);
        assertFalse(DataNetworkUtils.isNetworkConnected());
        assertFalse(DataNetworkUtils.isRadioEnabled(null));
    }

    @Test
    public void wifiNeverNeedsTheProxyAndCdmaNeedsItOnlyWithASystemProxy() {
        AppRun.start();
        // Wi-Fi needs no proxy even with wap in its extra info.
        device().setActiveNetworkInfo(network(TYPE_WIFI, "WIFI", "", "wap"));
        assertFalse(DataNetworkUtils.needSetProxy());

        // CDMA with ctnet needs the proxy only once http.proxyHost and http.proxyPort are set.
        device().setActiveNetworkInfo(network(TYPE_MOBILE, "MOBILE", "CDMA - 1xRTT", "ctnet"));
        assertFalse(DataNetworkUtils.needSetProxy());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        try {
            assertTrue(DataNetworkUtils.needSetProxy());
        } finally {
            // Cleared in finally so that a failed assertion does not leave the proxy set for later
            // tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void startUpUsesTheWapProxyOnlyWhenTheProbeFails() throws Exception {
        WebServer server = new WebServer();
        // Closed straight away, so a probe against its URL fails.
        WebServer gone = new WebServer();
        gone.close();
        Properties settings = (Properties) System.getProperties().clone();
        try {
            System.setProperty("probeUrl", server.url("/"));
            LaunchActivity activity = AppRun.start();
            // Waits for the probe launched at start-up before reading its outcome.
            DataNetworkUtils.waitInitGprsFinished();
            assertFalse(DataNetworkUtils.useWapProxy);

            // unreachable: requests then go through the WAP proxy (here the server)
            System.setProperty("probeUrl", gone.url("/"));
            System.setProperty("wapProxyHost", "127.0.0.1");
            // With the probe failing, the WAP proxy host and port come from these properties, here
            // pointed at the live server.
            System.setProperty("wapProxyPort", String.valueOf(server.port()));
            DataNetworkUtils.initGprsConnection(activity);
            DataNetworkUtils.waitInitGprsFinished();
            assertTrue(DataNetworkUtils.useWapProxy);
            new HttpConnection(new HttpParameters(HttpParameters.METHOD_GET, gone.url("/via"),
                    null, null, 2, 2)).launch();
            AppRun.waitFor(() -> AppRun.engineLog().contains("read 0 got GET "));
            // The live server received the full target URL, as a proxy does, even though the
            // request named the closed server.
            assertEquals(gone.url("/via"), server.requests.get(0).uri);

            // no available network: no probe, no WAP proxy
            device().setActiveNetworkInfo(null);
            DataNetworkUtils.initGprsConnection(activity);
            DataNetworkUtils.waitInitGprsFinished();
            // With no active network the flag is cleared, not left true from the previous run.
            assertFalse(DataNetworkUtils.useWapProxy);

            // on Wi-Fi the probe gets through and requests go straight to the server again
            device().setActiveNetworkInfo(network(TYPE_WIFI, "WIFI", "", null));
            System.setProperty("probeUrl", server.url("/"));
            DataNetworkUtils.initGprsConnection(activity);
            DataNetworkUtils.waitInitGprsFinished();
            new HttpConnection(new HttpParameters(HttpParameters.METHOD_GET, server.url("/direct"),
                    null, null, 3, 3)).launch();
            AppRun.waitFor(() -> AppRun.engineLog().contains("httpCallBack 3 10000001 3"));
            // A direct request, so the server sees only the path.
            assertEquals("/direct", server.requests.get(1).uri);

            // a wap network probes through the system proxy (here the server)
            device().setActiveNetworkInfo(network(TYPE_MOBILE, "MOBILE", "UMTS", "cmwap"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The system proxy is the live server, so the probe gets through it and the WAP proxy
            // stays off.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            DataNetworkUtils.initGprsConnection(activity);
            DataNetworkUtils.waitInitGprsFinished();
            assertFalse(DataNetworkUtils.useWapProxy);
        } finally {
            System.setProperties(settings);
            // The static client is shared across tests, so any default proxy route left on it is
            // removed.
            HttpConnection.httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            server.close();
        }
    }
}
