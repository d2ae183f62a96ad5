/*
 * Gets one location fix for native code. requestPosition clears any earlier timeout, prefers the
 * network provider to GPS, and registers the shared listener on LooperThread's looper. The first
 * non-null fix goes to positionSuccessNotify and updates are removed. PositionTimeoutTask shares
 * the static state here, retrying GPS every 30 s or reporting failure, and a new request replaces
 * the callback ids of a pending one.
 */
package com.talridex.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.talridex.activity.LaunchActivity;
import com.talridex.util.LooperThread;

import java.util.Timer;
import java.util.TimerTask;

public final class PositionManager implements LocationListener {
    /**
     * Package-private statics are read and reset by PositionTimeoutTask.
     */
    static int failCallbackId;
    static int retryCount = 0;
    private static int providerState = 0;
    private static int successCallbackId;
    private static final int PROVIDER_NETWORK = 0;
    private static final int PROVIDER_GPS = 1;
    private static final int PROVIDER_UNKNOWN = 2;
    private static String locationProvider;
    static LocationManager locationManager;
    static Timer timeoutTimer;
    static PositionManager instance = null;
    private static TimerTask timeoutTask;

    private static void startLocationUpdates(int provider) {
        // The first call looks up the LocationManager. Later calls remove the shared listener
        // first, so only one registration stays.
        if (null == locationManager) {
            locationManager = (LocationManager) LaunchActivity.getInstance()
                    .getSystemService(Context.LOCATION_SERVICE);
        } else {
            locationManager.removeUpdates(instance);
        }

        if (null == instance) {
            instance = new PositionManager();
        }

        if (provider == PROVIDER_NETWORK) {
            // Updates every 2000 ms with no minimum distance, delivered on LooperThread's looper.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    2000L, 0.0F,
                    instance, LooperThread.getLooper());
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    2000L, 0.0F,
                    instance, LooperThread.getLooper());
            // A GPS start counts as one try, so with GPS the first timeout already fails.
            retryCount++;
        }

        // Fires 30 s after start and every 30 s after. requestPosition nulls the timer first, so
        // each request gets a new Timer and task, as a cancelled TimerTask can't be scheduled
        // again.
        if (null == timeoutTimer) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(timeoutTask,
                    30000L,
                    30000L);
        }
    }

    public static native void positionFailNotify(int callbackId,
            int errorCode, String msg);

    public static native void positionSuccessNotify(int callbackId, long time,
            float accuracy, double altitude, double latitude, double longitude);

    public static void requestPosition(int successCallback, int failCallback) {
        successCallbackId = successCallback;
        failCallbackId = failCallback;

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        timeoutTask = new PositionTimeoutTask();

        LocationManager manager = (LocationManager) LaunchActivity.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        // With neither provider enabled, it fails at once with code 0, with no listener or timer.
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startLocationUpdates(PROVIDER_NETWORK);
        } else if (manager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startLocationUpdates(PROVIDER_GPS);
        } else {
            positionFailNotify(failCallbackId, 0,
                    "GPS\u672a\u6253\u5f00");
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // The cancelled timer stays in timeoutTimer until the next requestPosition replaces
            // it.
            timeoutTimer.cancel();
            retryCount = 0;
            positionSuccessNotify(successCallbackId, location.getTime(),
                    location.getAccuracy(), location.getAltitude(),
                    location.getLatitude(), location.getLongitude());
            // Removing after the first fix makes each request one-shot.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Native code is not told here. The running timeout later retries GPS or reports failure.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
