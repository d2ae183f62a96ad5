package com.talridex.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talridex.stubs.AppRun;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartCopiesTheWorkspaceAndLaunchesTheEngineAndAnUnchangedApkDoesNotCopyAgain() {
        AppRun.start();
        File workDir = new File(AppRun.workDir());
        assertTrue(new File(workDir, "index.html").isFile());
        assertTrue(new File(workDir, "config.xml").isFile());
        assertTrue(new File(workDir, "res.data").isFile());
        List<String> log = AppRun.engineLog();
        assertEquals("launcher index.html " + AppRun.workDir() + " 1 0 0", log.get(log.size() - 1));

        new File(workDir, "res.data").delete();
        AppRun.start();
        assertFalse(new File(workDir, "res.data").exists());
        assertEquals(log.size() + 1, AppRun.engineLog().size());
    }
}
