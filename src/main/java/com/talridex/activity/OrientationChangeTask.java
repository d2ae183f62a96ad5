package com.talridex.activity;

import com.talridex.device.OrientationManager;

/**
 * Runnable that, when run, hands the stored LaunchActivity to
 * OrientationManager.screenOrientationChanged; LaunchActivity posts it to a looper on every
 * configuration change.
 */
final class OrientationChangeTask implements Runnable {

    final LaunchActivity activity;

    OrientationChangeTask(LaunchActivity act) {
        this.activity = act;
    }

    @Override
    public void run() {
        OrientationManager.screenOrientationChanged(activity);
    }
}
