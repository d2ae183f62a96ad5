package com.talridex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cdzlxt.cupmpcircle.R;
import com.talridex.activity.LaunchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the device's part of a start under Robolectric: starts LaunchActivity as the launcher
 * would, waits for the workspace copy, creates WindowView's surface, and reads what reached the
 * engine stand-in (log tag "launcher").
 */
public final class AppRun {

    public static LaunchActivity start() {
        SystemProviders.register();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> activity.getView(LaunchActivity.TAG_WINDOWVIEW) != null);
        createSurface((SurfaceView) activity.getView(LaunchActivity.TAG_WINDOWVIEW));
        return activity;
    }

    /** The work directory the app uses with the shipped settings. */
    public static String workDir() {
        return RuntimeEnvironment.getApplication().getFilesDir() + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.workDirName) + "/";
    }

    /** What the device does when a surface comes up: every callback hears surfaceCreated. */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The lines that reached the engine, oldest first. */
    public static List<String> engineLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("launcher")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
