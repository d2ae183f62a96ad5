/*
 * Checks that key presses and touches dispatched to the launch activity reach the engine as
 * writeKeyEvent and writePenEvent log lines. Only the lines added after start are compared, in
 * order.
 */
package com.talridex.event;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Test
    public void keysAndTouchesOnTheWindowViewReachTheEngine() {
        LaunchActivity activity = AppRun.start();
        // Lines logged during start are skipped by taking the log size here.
        int start = AppRun.engineLog().size();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // screen coordinates of touches at the window view's own y 200 and 210: no title bar
        // stands between the view and the drawing buffer, so the engine gets the view's y
        int[] at = new int[2];
        // The view's screen position is added to the touch y values so the events land at
        // view-relative y 200 and 210.
        activity.getView(LaunchActivity.TAG_WINDOWVIEW).getLocationOnScreen(at);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, at[1] + 200, 0);
        MotionEvent move = MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 40, at[1] + 210, 0);
        MotionEvent up = MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 40, at[1] + 210, 0);
        MotionEvent cancel = MotionEvent.obtain(0, 9, MotionEvent.ACTION_CANCEL, 40, at[1] + 210, 0);
        // The cancel comes last; the expected list has no line for it, so a cancel reaches the
        // engine as nothing.
        for (MotionEvent event : new MotionEvent[] {down, move, up, cancel}) {
            activity.dispatchTouchEvent(event);
        }

        List<String> log = AppRun.engineLog();
        // The digit 5 is sent as 53, with 1 for down and 2 for up. Back is sent as -9 and Enter as
        // -5. Pen events use 4 for down, 6 for move and 5 for up, with the view's own coordinates.
        assertEquals(Arrays.asList("writeKeyEvent 1 53", "writeKeyEvent 2 53", "writeKeyEvent 3 53",
                "writeKeyEvent 1 -9", "writeKeyEvent 1 -5",
                "writePenEvent 4 30 200", "writePenEvent 6 40 210", "writePenEvent 5 40 210"),
                log.subList(start, log.size()));
    }
}
