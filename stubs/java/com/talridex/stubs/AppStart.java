package com.talridex.stubs;

import android.view.View;
import android.view.ViewGroup;

import com.talridex.activity.LaunchActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start run (README): starts the app twice as the launcher would, with stubs/sample as the
 * APK's assets, and prints what is on screen, what the work directory holds and what reached the
 * engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        for (int run = 1; run <= 2; run++) {
            int logged = AppRun.engineLog().size();
            File config = new File(AppRun.workDir(), "config.xml");
            long before = config.lastModified();
            LaunchActivity activity = AppRun.start();
            System.out.println("== start " + run + ": the workspace was "
                    + (config.lastModified() != before ? "copied from the assets" : "left as it was"));
            System.out.println("on screen:");
            print(activity.getWindow().getDecorView(), "  ");
            String workDir = AppRun.workDir();
            System.out.println("work directory " + workDir + ":");
            print(new File(workDir), "  ");
            System.out.println("reached the engine:");
            for (String line : AppRun.engineLog().subList(logged, AppRun.engineLog().size())) {
                System.out.println("  " + line);
            }
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x"
                + view.getHeight() + (view.isShown() ? " shown" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void print(File dir, String indent) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            System.out.println(indent + files[i].getName()
                    + (files[i].isDirectory() ? "/" : " (" + files[i].length() + " bytes)"));
            if (files[i].isDirectory()) {
                print(files[i], indent + "  ");
            }
        }
    }
}
