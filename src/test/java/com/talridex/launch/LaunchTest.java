/*
 * Checks the launch activity's start and end. The test covers the first copy of the workspace into
 * the work directory, skipping the copy when the app has not changed, telling the engine to close
 * before the process exits, and going on to the engine after a failed copy. Each start is checked
 * against the last engine log line. Open files are read from the process's descriptor table.
 */
package com.talridex.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Instrumentation;
import android.os.Environment;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The files in the work directory that the process holds open, read from /proc/self/fd. */
    private static List<String> openWorkFiles() throws IOException {
        List<String> open = new ArrayList<String>();
        // /proc/self/fd lists one symbolic link per open descriptor and exists only on Linux.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    String target = Files.readSymbolicLink(descriptor).toString();
                    if (target.startsWith(AppRun.workDir())) {
                        open.add(target);
                    }
                } catch (IOException closedMeanwhile) {
                    // a descriptor closed while listing
                }
            }
        }
        return open;
    }

    @Test
    public void firstStartCopiesTheWorkspaceAndLaunchesTheEngineAndAnUnchangedApkDoesNotCopyAgain()
            throws IOException {
        AppRun.start();
        // Starting must leave no work-directory file open.
        assertEquals(new ArrayList<String>(), openWorkFiles());
        File workDir = new File(AppRun.workDir());
        assertTrue(new File(workDir, "index.html").isFile());
        assertTrue(new File(workDir, "config.xml").isFile());
        assertTrue(new File(workDir, "res.data").isFile());
        List<String> log = AppRun.engineLog();
        // The launch line names the start page and the work directory.
        assertEquals("launcher index.html " + AppRun.workDir() + " 1 0 0", log.get(log.size() - 1));

        new File(workDir, "res.data").delete();
        // With res.data removed, a second start does not copy it back and adds exactly one log
        // line.
        LaunchActivity activity = AppRun.start();
        assertFalse(new File(workDir, "res.data").exists());
        assertEquals(log.size() + 1, AppRun.engineLog().size());

        // The system ends the app: the engine is told to close before the process exits.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing turns the process exit into an exception the test can catch.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            new Instrumentation().callActivityOnDestroy(activity);
            fail("the process did not exit");
        } catch (SecurityException exited) {
            log = AppRun.engineLog();
            // closeEngine is logged last, before the exit is attempted.
            assertEquals("closeEngine", log.get(log.size() - 1));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void inSdCardModeACardTakenOutWhilePausedLeavesTheNextPauseAlone() {
        LaunchActivity activity = AppRun.start();
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        // SD-card mode, as the installOnSDcard setting gives it, and the card is taken out
        LaunchActivity.isInstallSDcard = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try {
            // The test passes as long as neither resume nor pause throws with the card gone.
            instrumentation.callActivityOnResume(activity);
            instrumentation.callActivityOnPause(activity);
        } finally {
            // The static flag is reset so the mode does not leak into other tests.
            LaunchActivity.isInstallSDcard = false;
        }
    }

    @Test
    public void aFailedCopyIsShownAndTheStartGoesOnToTheEngine() throws IOException {
        File workDir = new File(AppRun.workDir());
        workDir.getParentFile().mkdirs();
        // A plain file where the work directory belongs makes the workspace copy fail.
        assertTrue(workDir.createNewFile());
        AppRun.start();
        // The failure is shown in a toast that starts with "Copy assets file ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Copy assets file "));
        List<String> log = AppRun.engineLog();
        // The engine is still launched with the same line as after a good copy.
        assertEquals("launcher index.html " + AppRun.workDir() + " 1 0 0", log.get(log.size() - 1));
    }
}
