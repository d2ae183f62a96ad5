/*
 * Timeout step of PositionManager: either re-requests GPS updates or stops them and reports
 * failure with code 2.
 */
package com.talridex.device;

import android.location.LocationManager;

import com.talridex.util.LooperThread;

import java.util.TimerTask;

final class PositionTimeoutTask extends TimerTask {
    @Override
    public void run() {
        PositionManager.retryCount++;
        // After a network start, the first timeout moves retryCount from 0 to 1 and retries GPS;
        // the second fails at 60 s. A GPS start begins at 1 and fails at 30 s.
        if (PositionManager.retryCount >= 2) {
            PositionManager.timeoutTimer.cancel();
            PositionManager.timeoutTimer = null;
            PositionManager.locationManager.removeUpdates(PositionManager.instance);
            PositionManager.retryCount = 0;
            PositionManager.positionFailNotify(PositionManager.failCallbackId,
                    2, "\u8d85\u65f6");
        } else {
            PositionManager.locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    2000L,
                    0.0F, PositionManager.instance,
                    LooperThread.getLooper());
        }
    }
}
