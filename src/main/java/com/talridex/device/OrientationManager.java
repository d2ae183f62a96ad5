/*
 * Orientation helpers shared with native code: toggling sensor-driven rotation, flipping between
 * portrait and landscape, and reporting display size to a native callback. The two static fields
 * link calls, since setAutoChangeOrientation sets the flag and
 * registerScreenOrientationChangeNotify sets the id. screenOrientationChanged notifies only when
 * both are set.
 */
package com.talridex.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.Surface;

public class OrientationManager {
    private static boolean autoChangeOrientation = false;
    private static int notifyId = 0;

    public static boolean canAutoChangeOrientation(Activity activity) {
        int requestedOrientation = activity.getRequestedOrientation();
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    /**
     * Rotation is relative to the display's natural orientation. On a natural-portrait device,
     * rotation 90 (landscape) requests portrait and rotation 0 requests landscape.
     */
    public static void changeScreenOrientation(Activity activity) {
        int screenOrientation = activity.getWindowManager()
                .getDefaultDisplay().getOrientation();
        if (screenOrientation == Surface.ROTATION_90
                || screenOrientation == Surface.ROTATION_270) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenOrientation == Surface.ROTATION_0
                || screenOrientation == Surface.ROTATION_180) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Id 0 turns notifications off because screenOrientationChanged requires a nonzero id. Always
     * returns 0.
     */
    public static int registerScreenOrientationChangeNotify(int notifyID) {
        notifyId = notifyID;
        return 0;
    }

    private static native void screenOrientationChangeNotify(int width, int height, int notifyId);

    public static void screenOrientationChanged(Activity activity) {
        // Sends the display's current width and height, e.g. 800 and 480 once it is landscape.
        if (notifyId != 0 && autoChangeOrientation) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            screenOrientationChangeNotify(display.getWidth(),
                    display.getHeight(), notifyId);
        }
    }

    public static void setAutoChangeOrientation(Activity activity,
            boolean autoChange) {
        autoChangeOrientation = autoChange;
        if (autoChange) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // Locks to the present orientation: 90 or 270 gives landscape, 0 or 180 gives
            // portrait, the reverse of changeScreenOrientation.
            int screenOrientation = activity.getWindowManager()
                    .getDefaultDisplay().getOrientation();
            if (screenOrientation == Surface.ROTATION_90
                    || screenOrientation == Surface.ROTATION_270) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientation == Surface.ROTATION_0
                    || screenOrientation == Surface.ROTATION_180) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

}
