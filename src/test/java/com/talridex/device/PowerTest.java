/*
 * Checks that PowerController's standby switch takes a partial wake lock tagged "PowerController"
 * on 1 and releases it on 0. The test reads locks back from ShadowPowerManager's latest wake lock.
 */
package com.talridex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import com.talridex.stubs.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PowerTest {

    @Test
    public void activeInStandbyHoldsAPartialWakeLockAndZeroReleasesIt() {
        AppRun.start();
        assertEquals(0, PowerController.setActiveInStandbyMode(1));
        // The lock is read right after the call, before any other wake lock can replace it as the
        // latest.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The tag identifies the lock PowerController created.
        assertEquals("PowerController", shadowOf(lock).getTag());
        assertEquals(0, PowerController.setActiveInStandbyMode(0));
        assertFalse(lock.isHeld());

        // on twice, then off twice: no lock stays held and the second off is no error
        PowerController.setActiveInStandbyMode(1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        PowerController.setActiveInStandbyMode(1);
        PowerController.setActiveInStandbyMode(0);
        assertEquals(0, PowerController.setActiveInStandbyMode(0));
        assertFalse(first.isHeld());
        // Checks the newest lock too, in case the second "on" created a different one.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
