/*
 * Sends battery and connectivity broadcasts to a running LaunchActivity and checks the exact
 * sequence of callback lines the engine logs, each tagged with the code registered through
 * BatteryInfo. The notify codes are static, so the test resets them to 0 at the end.
 */
package com.talridex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talridex.activity.LaunchActivity;
import com.talridex.device.BatteryInfo;
import com.talridex.stubs.AppRun;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Scale 100 makes level a percentage. Idling the main looper delivers the broadcast before the
     * helper returns.
     */
    private static void battery(LaunchActivity activity, int level, int plugged) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryAndFailoverBroadcastsReachTheEngineWithTheRegisteredCodes() {
        LaunchActivity activity = AppRun.start();
        BatteryInfo.setExternal(false);
        BatteryInfo.setChargeStateChangedNotify(11);
        // This first broadcast sets the starting state, and start is taken afterwards, so nothing
        // it logs is compared.
        battery(activity, 40, 0);
        BatteryInfo.setChargeLevelChangedNotify(12);
        BatteryInfo.setLowBatteryNotify(13);
        int start = AppRun.engineLog().size();
        battery(activity, 50, 2);
        battery(activity, 60, 2);
        battery(activity, 100, 1);
        assertTrue(BatteryInfo.isExternal());
        assertEquals(BatteryInfo.FULL, BatteryInfo.chargeState);
        battery(activity, 90, 0);
        assertEquals(90, BatteryInfo.getLevel());
        // Not delivered until the looper is idled after the connectivity broadcasts.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));

        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        info.setSubtype(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        // The copy is taken before the failover flag is added, so one broadcast is plain and the
        // other is marked as failover.
        activity.sendBroadcast(new Intent(change));
        activity.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_IS_FAILOVER, true));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> log = AppRun.engineLog();
        // The expected list shows the step to 50 logging only the state change, to 2. Full charge
        // on plug 1 logs level 100 and then state 1, unplugging logs state 0, the low-battery
        // callback carries the last level, 90, and the two connectivity broadcasts produce a
        // single line.
        assertEquals(Arrays.asList("chargeStateChangedCallback 11 2",
                "chargeLevelChangedCallback 12 60",
                "chargeLevelChangedCallback 12 100", "chargeStateChangedCallback 11 1",
                "chargeLevelChangedCallback 12 90", "chargeStateChangedCallback 11 0",
                "lowBatteryCallback 13 90", "connectionChangeNotify UMTS"), log.subList(start, log.size()));
        assertTrue(!BatteryInfo.isExternal());
        BatteryInfo.setChargeStateChangedNotify(0);
        BatteryInfo.setChargeLevelChangedNotify(0);
        BatteryInfo.setLowBatteryNotify(0);
    }
}
