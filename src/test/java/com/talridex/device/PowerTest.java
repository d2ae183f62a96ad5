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
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("PowerController", shadowOf(lock).getTag());
        assertEquals(0, PowerController.setActiveInStandbyMode(0));
        assertFalse(lock.isHeld());
    }
}
