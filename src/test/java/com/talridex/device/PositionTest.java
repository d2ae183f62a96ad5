/*
 * Checks PositionManager's requests against Robolectric's location manager, with providers
 * switched on and off between requests. Each request gives a success id and a failure id that head
 * the engine log line of the matching outcome. A timeout task is run by hand in place of its timer
 * ticks. Results are reported asynchronously, so waitForLine polls the log.
 */
package com.talridex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.talridex.stubs.AppRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    /**
     * Every fix shares time, accuracy, altitude and longitude, so latitude alone tells the fixes
     * apart in the report lines.
     */
    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setTime(1000);
        location.setAccuracy(20);
        location.setAltitude(500);
        location.setLatitude(latitude);
        location.setLongitude(104.5);
        return location;
    }

    private static String waitForLine(String prefix) {
        AppRun.waitFor(() -> AppRun.engineLog().stream().anyMatch(l -> l.startsWith(prefix)));
        // The first matching line is returned, so each prefix must be unique across the whole
        // test.
        return AppRun.engineLog().stream().filter(l -> l.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void reportsNetworkAndGpsFixesNoProviderAndATimeoutThatEndsTheRequest() {
        LocationManager manager = (LocationManager) AppRun.start()
                .getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager locations = shadowOf(manager);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the failure id 2 gets code 0 at once.
        PositionManager.requestPosition(1, 2);
        assertEquals("positionFailNotify 2 0 GPS\u672a\u6253\u5f00", waitForLine("positionFailNotify 2"));

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        PositionManager.requestPosition(3, 4);
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.5));
        // A success line lists time, accuracy, altitude, latitude and longitude, in that order.
        assertEquals("positionSuccessNotify 3 1000 20 500 30.5 104.5",
                waitForLine("positionSuccessNotify 3"));

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PositionManager.requestPosition(5, 6);
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.25));
        assertEquals("positionSuccessNotify 5 1000 20 500 31.25 104.5",
                waitForLine("positionSuccessNotify 5"));

        // the timer's 30 s ticks: the first asks GPS again, the second gives up with code 2
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        PositionManager.requestPosition(7, 8);
        // The first tick registers the manager as a GPS listener again.
        new PositionTimeoutTask().run();
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER)
                .contains(PositionManager.instance));
        new PositionTimeoutTask().run();
        // The second tick fails the request with id 8 and code 2.
        assertEquals("positionFailNotify 8 2 \u8d85\u65f6", waitForLine("positionFailNotify 8"));
        // After the timeout, no listener is left on any provider.
        assertEquals(List.of(), locations.getLocationUpdateListeners());
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 32));
        PositionManager.requestPosition(9, 10);
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 33));
        waitForLine("positionSuccessNotify 9");
        assertEquals(3, AppRun.engineLog().stream().filter(l -> l.startsWith("positionSuccess")).count());
    }
}
