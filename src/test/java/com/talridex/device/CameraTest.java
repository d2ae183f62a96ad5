/*
 * Runs the camera controller inside a Robolectric start of the app. The test attaches a camera
 * view at a window rectangle, fakes the preview surface coming up, then captures stills and
 * records video. It checks each capture's report line in the engine log and the files or recorder
 * settings each capture produced. The helpers share one flow: showSurface plays the surface
 * callbacks in device order, lastLine reads the newest engine log entry, and assertImage decodes a
 * written file. A second test checks that the largest preview size is picked from a size list that
 * runs downward.
 */
package com.talridex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;
import com.talridex.view.CameraView;
import com.talridex.view.ModernViewHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** What the device does when the preview surface comes up: created, then changed. */
    private static void showSurface(CameraView view, int width, int height) {
        // The created step comes first; every callback registered on the fake holder then gets
        // surfaceChanged with the given size, so the view sees created then changed as it would on
        // a device.
        AppRun.createSurface(view);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    private static String lastLine() {
        List<String> log = AppRun.engineLog();
        // An empty log makes get(-1) throw, so call this only after something has reported.
        return log.get(log.size() - 1);
    }

    private static void assertImage(File file, String format, int width, int height)
            throws IOException {
        BufferedImage image = ImageIO.read(file);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        // The format name comes from the first ImageIO reader that accepts the file, lowercased,
        // so a JPEG file yields "jpeg", not "jpg".
        assertEquals(format, ImageIO.getImageReaders(ImageIO.createImageInputStream(file))
                .next().getFormatName().toLowerCase());
    }

    @Test
    public void previewCapturesImagesAtTheSetQualitySizeAndFormatAndRecordsVideo()
            throws IOException {
        LaunchActivity activity = AppRun.start();
        CameraController controller = CameraController.getInstance();
        // 3 is the id that every capture report below carries after "cameraCaptureCallback".
        controller.setCameraCaptureCallback(3);
        // The window is 240 by 180 at the origin, the same size the surface reports later.
        controller.setWindow(0, 0, 240, 180);
        CameraView view = controller.cameraView;
        ViewGroup container = activity.getViewContainer();
        assertSame(container, view.getParent());
        // A known quality constant returns 0, while an unknown value such as 7 returns -1.
        assertEquals(0, controller.setQuality(CameraController.QUALITY_HIGH));
        assertEquals(-1, controller.setQuality(7));
        showSurface(view, 240, 180);
        assertTrue(shadowOf(view.getCamera()).isPreviewing());
        // After the surface comes up, the window view is still the container's last child, so it
        // is drawn above the camera view.
        assertSame(activity.getView(LaunchActivity.TAG_WINDOWVIEW),
                container.getChildAt(container.getChildCount() - 1));

        String dir = AppRun.workDir() + "shots/";
        new File(dir).mkdirs();
        assertEquals(0, controller.setMediaFormat(CameraController.TYPE_IMAGE, "jpg"));
        controller.captureImage(dir + "a.jpg", false);
        assertEquals("cameraCaptureCallback 3 " + dir + "a.jpg", lastLine());
        // With QUALITY_HIGH and no image resolution set, the JPEG comes out 800 by 600, not at the
        // 240 by 180 window size.
        assertImage(new File(dir + "a.jpg"), "jpeg", 800, 600);
        assertTrue(shadowOf(view.getCamera()).isPreviewing());

        assertEquals(0, controller.setResolution(CameraController.TYPE_IMAGE, 200, 150));
        assertEquals(0, controller.setMediaFormat(CameraController.TYPE_IMAGE, "png"));
        // Asking for b.jpg while the format is png writes b.png at the 200 by 150 resolution set
        // just above.
        controller.captureImage(dir + "b.jpg", true);
        assertEquals("cameraCaptureCallback 3 " + dir + "b.png", lastLine());
        assertImage(new File(dir + "b.png"), "png", 200, 150);
        // only the file name's suffix changes: a folder named like it stays, a bare name gains one
        new File(dir + "jpg").mkdirs();
        controller.captureImage(dir + "jpg/c.jpg", true);
        assertEquals("cameraCaptureCallback 3 " + dir + "jpg/c.png", lastLine());
        controller.captureImage(dir + "d", true);
        assertEquals("cameraCaptureCallback 3 " + dir + "d.png", lastLine());

        // avi is refused with -1, and the 3gp format set next is the one recording uses.
        assertEquals(-1, controller.setMediaFormat(CameraController.TYPE_VIDEO, "avi"));
        assertEquals(0, controller.setMediaFormat(CameraController.TYPE_VIDEO, "3gp"));
        assertEquals(0, controller.setResolution(CameraController.TYPE_VIDEO, 320, 240));
        Camera camera = view.getCamera();
        controller.startVideoCapture(dir + "clips/v.mp4", 10);
        // Starting a recording releases the preview camera, which was captured before the call
        // because the view may hold another camera afterwards.
        assertTrue(shadowOf(camera).isReleased());
        // The recorder is read from the view's private "recorder" field by reflection.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(view, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(dir + "clips/v.3gp", recorder.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(320, recorder.getVideoWidth());
        assertEquals(240, recorder.getVideoHeight());
        // The duration argument is in seconds: 10 becomes 10000 ms on the recorder.
        assertEquals(10000, recorder.getMaxDuration());
        assertTrue(new File(dir + "clips").isDirectory());
        controller.stopVideoCapture();
        // The stop report arrives asynchronously, so the test polls the log instead of reading it
        // at once.
        AppRun.waitFor(() -> lastLine().equals("cameraCaptureCallback 3 " + dir + "clips/v.3gp"));

        // a recording that reaches its duration limit reports itself; a later stop adds nothing
        controller.startVideoCapture(dir + "clips/w.mp4", 5);
        MediaRecorder second = ReflectionHelpers.getField(view, "recorder");
        // This fires the listener the view registered, just as the recorder does when the 5 second
        // limit is hit.
        shadowOf(second).getInfoListener().onInfo(second,
                MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals("cameraCaptureCallback 3 " + dir + "clips/w.3gp", lastLine());
        int lines = AppRun.engineLog().size();
        controller.stopVideoCapture();
        // The later stop neither changes the recorder's state nor logs a second report.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(second).getState());
        assertEquals(lines, AppRun.engineLog().size());

        // another extension becomes mp4 at the end of the name only; a name without one gets it
        view.startRecording(0, dir + "jpg/v.jpg", 5);
        // Unlike the controller calls above, which used 3gp, this direct call on the view writes
        // .mp4. The "jpg" folder in the path keeps its name.
        assertEquals(dir + "jpg/v.mp4", shadowOf((MediaRecorder) ReflectionHelpers.getField(view, "recorder")).getOutputPath());
        view.startRecording(0, dir + "clips/x", 5);
        assertEquals(dir + "clips/x.mp4", shadowOf((MediaRecorder) ReflectionHelpers.getField(view, "recorder")).getOutputPath());
    }

    @Test
    public void theLargestPreviewSizeIsFoundInAListThatRunsDownward() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The list is cleared first, then filled largest first: 640x480, then 320x240.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        shadowOf(parameters).addSupportedPreviewSize(320, 240);
        camera.setParameters(parameters);
        // The first, larger size wins, so the pick does not depend on an ascending list.
        Camera.Size size = ModernViewHelper.getLargestPreviewSize(camera);
        assertEquals(640, size.width);
        assertEquals(480, size.height);
    }
}
