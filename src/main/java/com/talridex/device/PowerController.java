package com.talridex.device;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.talridex.activity.LaunchActivity;
import com.talridex.util.EngineFeature;

public class PowerController implements EngineFeature {

    public static PowerManager.WakeLock wakeLock;

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * A value of 1 acquires a new partial wake lock in place of any held one, which keeps the CPU
     * running; any other value releases it. Always returns 0.
     */
    public static int setActiveInStandbyMode(int active) {
        Log.d("xface", "setActive in standby mode");
        if (active == 1) {
            releaseWakeLock();
            PowerManager powerManager = (PowerManager) LaunchActivity
                    .getInstance().getSystemService(Context.POWER_SERVICE);

            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "PowerController");
            wakeLock.acquire();
        } else {
            releaseWakeLock();
        }
        return 0;
    }
}
