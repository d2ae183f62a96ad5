/*
 * Checks that SysCameraController opens the system camera app through an image-capture intent for
 * a file in the work directory. The test then feeds that activity's results back to the launch
 * activity. Only an OK result logs "sysCameraCallback" with the notify id and the file path.
 */
package com.talridex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SysCameraTest {

    @Test
    public void theCameraAppsOkResultReachesTheEngineWithTheFileInTheWorkDirectoryAndACancelDoesNot() {
        LaunchActivity activity = AppRun.start();
        // 4 is the notify id expected in the callback line.
        SysCameraController.setNotify(4);
        SysCameraController.cameraStart();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SysCameraController.REQUEST_IMAGE_CAPTURE, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The target file comes from the EXTRA_OUTPUT uri, so the reported path can be compared
        // with it.
        File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(AppRun.workDir()), photo.getParentFile());
        // The name is "IMG_", digits, then an uppercase ".JPG".
        assertTrue(photo.getName().matches("IMG_\\d+\\.JPG"));

        int before = AppRun.engineLog().size();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result adds no log line.
        assertEquals(before, AppRun.engineLog().size());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        List<String> log = AppRun.engineLog();
        assertEquals(before + 1, log.size());
        // The OK result's intent carries no data, yet the report still names the file chosen when
        // the camera started.
        assertEquals("sysCameraCallback 4 " + photo.getPath(), log.get(before));
    }
}
