/*
 * Checks that OrientationManager pins the activity to portrait or landscape and reports a rotation
 * to the registered engine id. A rotation is reported only when automatic orientation is on. The
 * test drives configuration changes by hand and counts "screenOrientation" lines in the engine
 * log. Reports are handled on LooperThread, so the test syncs with that thread before it asserts.
 */
package com.talridex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Handler;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;
import com.talridex.util.LooperThread;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    private static long notifies() {
        // Counts every orientation report so far, whatever its id or size.
        return AppRun.engineLog().stream().filter(l -> l.startsWith("screenOrientation")).count();
    }

    @Test
    public void setsAndChangesOrientationAndReportsARotationOnlyWhenAutoIsOn() throws InterruptedException {
        LaunchActivity activity = AppRun.start();
        OrientationManager.setAutoChangeOrientation(activity, false);
        // Turning auto off pins the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(OrientationManager.canAutoChangeOrientation(activity));
        // Each change flips the requested orientation, here from portrait to landscape.
        OrientationManager.changeScreenOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // 7 is the id that ends each orientation report line.
        assertEquals(0, OrientationManager.registerScreenOrientationChangeNotify(7));
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // The latch is posted after any work queued by the change just made, so once it counts
        // down, that change has been handled. With auto off it must have logged nothing, which
        // keeps the later count at exactly 1.
        CountDownLatch handled = new CountDownLatch(1);
        new Handler(LooperThread.getLooper()).post(handled::countDown);
        handled.await();
        OrientationManager.setAutoChangeOrientation(activity, true);
        assertTrue(OrientationManager.canAutoChangeOrientation(activity));
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        AppRun.waitFor(() -> notifies() > 0);
        assertEquals(1, notifies());
        assertTrue(AppRun.engineLog().contains("screenOrientationChangeNotify "
                + DeviceInfo.getScreenWidth(activity) + " " + DeviceInfo.getScreenHeight(activity) + " 7"));
        assertTrue(DeviceInfo.getScreenWidth(activity) > DeviceInfo.getScreenHeight(activity));

        // Puts the static registration back to 0 and auto off so later tests start from the same
        // state.
        OrientationManager.registerScreenOrientationChangeNotify(0);
        OrientationManager.setAutoChangeOrientation(activity, false);
    }
}
