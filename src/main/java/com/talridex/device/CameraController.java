/*
 * Drives an embedded camera view for native code. A lazily created singleton keeps capture
 * settings in its fields and in static CameraView fields, then posts Runnable tasks to the
 * activity's UI thread, and those tasks act on the shared cameraView and viewContainer. cameraView
 * stays null until the SetWindowTask posted by setWindow creates it, so setWindow is expected
 * before capture, recording, release or an image setResolution. A still picture comes back through
 * onPictureTaken, which scales, encodes and writes it, then reports the final path with
 * cameraCaptureCallback.
 */
package com.talridex.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.ViewGroup;

import com.talridex.activity.LaunchActivity;
import com.talridex.util.EngineFeature;
import com.talridex.view.CameraView;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public final class CameraController implements Camera.PictureCallback, EngineFeature {
    /**
     * TYPE_ values select image or video in setMediaFormat and setResolution. QUALITY_ values are
     * setQuality's input and also the value stored in CameraView.pictureSizeMode.
     */
    public static final int TYPE_IMAGE   = 0;
    public static final int TYPE_VIDEO   = 1;
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_HIGH = 2;

    /**
     * Created on the first getInstance call and bound to the LaunchActivity instance current at
     * that moment.
     */
    private static CameraController instance = null;

    private Activity activity;
    /**
     * Target size for stills. Null means onPictureTaken keeps the decoded size.
     */
    private Camera.Size pictureSize;

    /**
     * Native callback id for stills. 0 means the picture is written but native code is not called.
     */
    int callbackId;

    /**
     * Path of the next still. onPictureTaken may rewrite it to end in ".jpg".
     */
    private String filePath;
    Bitmap.CompressFormat compressFormat;
    private boolean lowQuality;
    CameraView cameraView;
    ViewGroup viewContainer;
    /**
     * Rectangle of the camera view in the container's absolute layout, read by SetWindowTask.
     */
    int windowX;
    int windowY;
    int windowWidth;
    int windowHeight;
    int videoDuration;
    String videoPath;
    /**
     * Static suffixes set by setMediaFormat and shared by all instances. Null leaves the caller's
     * paths unchanged.
     */
    private static String imageSuffix;
    private static String videoSuffix;

    /** Sets the video size. */
    private void applyResolution(int width, int height) {
        // The size is stored in static CameraView fields, not in this object, and
        // setResolution(TYPE_VIDEO, ...) writes the same fields, so the later call wins.
        CameraView.videoHeight = height;
        CameraView.videoWidth = width;
    }

    //camera singleton
    public static CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
            instance.activity = LaunchActivity.getInstance();
        }
        return instance;
    }

    //jni函数--回调本地
    public native void cameraCaptureCallback(int callbackId, String path);

    /**
     * Returns at once. The picture is written later in onPictureTaken, after CapturePictureTask
     * runs on the UI thread.
     */
    public void captureImage(String filePath, boolean lowQuality) {
        this.filePath = filePath;
        // A suffix from setMediaFormat overrides the caller's, e.g. "/x/a.jpg" with "png" becomes
        // "/x/a.png".
        if (imageSuffix != null) {
            this.filePath = changeSuffix(filePath,imageSuffix);
        }
        this.lowQuality = lowQuality;
        activity.runOnUiThread(new CapturePictureTask(this));
    }

    /*
     * change file path's suffix
     * @param filePath
     * @param suffix
     * @return
     */
    public String changeSuffix(String filePath, String suffix) {
        // The old suffix is the text after the file name's last '.', and only it is replaced; a
        // name without a '.' gets the suffix added. For example, ("/x/a.jpg", "png") gives
        // "/x/a.png" and ("/x/a", "png") gives "/x/a.png".
        int index = filePath.lastIndexOf('.');
        // A '.' before the last '/' belongs to a directory name, e.g. "/x.d/a" gives "/x.d/a.png".
        // A path with no '.' has lastIndexOf -1, so it also takes this branch.
        if (index <= filePath.lastIndexOf('/')) {
            return filePath + "." + suffix;
        }
        return filePath.substring(0, index + 1) + suffix;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Camera.takePicture stops the preview, so it is restarted here to keep live frames
        // showing.
        camera.startPreview();
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);

        // Scales to exactly the width and height from setResolution without keeping the aspect
        // ratio.
        if (pictureSize != null) {
            picture = Bitmap.createScaledBitmap(picture,pictureSize.width,pictureSize.height,false);
        }

        // Only ".png" and ".PNG" pick PNG, and only ".jpg" and ".JPG" keep the path as given. Any
        // other ending is rewritten, e.g. "/x/a.Png" becomes "/x/a.jpg".
        compressFormat = Bitmap.CompressFormat.JPEG;
        if (filePath.endsWith(".png") || filePath.endsWith(".PNG")) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (!filePath.endsWith(".jpg") && !filePath.endsWith(".JPG")) {
            filePath = changeSuffix(filePath,"jpg");
        }
        BufferedOutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(filePath));
            int compressQuality;
            // Bitmap.compress uses this quality for JPEG; PNG is lossless and ignores it.
            if (lowQuality) {
                compressQuality = 40;
            } else {
                compressQuality = 80;
            }
            picture.compress(compressFormat, compressQuality, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            // On a write failure the file is closed, the camera is released and native code is not
            // notified.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception closeFailure) {
                closeFailure.printStackTrace();
            }
            camera.release();
            e.printStackTrace();
            return;
        }

        // The path sent is the final one, which may differ from the path the caller asked for.
        if (callbackId != 0) {
            cameraCaptureCallback(this.callbackId, filePath);
        }
    }

    /**
     * Only detaches cameraView from viewContainer, through ReleaseCameraTask on the UI thread.
     */
    public void releaseCamera() {
        activity.runOnUiThread(new ReleaseCameraTask(this));
    }

    public void setCameraCaptureCallback(int callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * Any image string is taken as a suffix, and null clears it. A video format must equal
     * EXTENSION_MP4 or EXTENSION_3GP, which also set the MediaRecorder output format. On -1 the
     * earlier settings stay, and a null video format throws NullPointerException.
     */
    public int setMediaFormat(int type, String format) {
        if (type == TYPE_IMAGE) {
            imageSuffix = format;
        } else if (type == TYPE_VIDEO) {
            if (format.equals(CameraView.EXTENSION_MP4)) {
                videoSuffix = format;
                CameraView.outputFormat = MediaRecorder.OutputFormat.MPEG_4;
            } else if (format.equals(CameraView.EXTENSION_3GP)) {
                videoSuffix = format;
                CameraView.outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Set picture size mode and video size by quality
     *
     * @return 0 on success, -1 for an unknown quality
     */
    public int setQuality(int quality) {
        // E.g. setQuality(QUALITY_MEDIUM) stores mode 1 and sets video to 1024x768. All three
        // sizes are 4:3.
        switch (quality) {
            case QUALITY_LOW:
                CameraView.pictureSizeMode = QUALITY_LOW;
                applyResolution(640, 480);
                break;

            case QUALITY_MEDIUM:
                CameraView.pictureSizeMode = QUALITY_MEDIUM;
                applyResolution(1024, 768);
                break;

            case QUALITY_HIGH:
                CameraView.pictureSizeMode = QUALITY_HIGH;
                applyResolution(1600, 1200);
                break;

            default:
                return -1;
        }
        return 0;
    }

    /**
     * Set picture or video resolution
     *
     * @return 0 on success, -1 for an unknown type
     */
    public int setResolution(int type, int width, int height) {
        // The image case needs cameraView for its Camera, because Camera.Size can only be made
        // through a Camera instance. The first call creates the Size, and later calls reuse it.
        switch (type) {
        case TYPE_IMAGE:
            Camera cam = cameraView.getCamera();
            if (pictureSize == null) {
                pictureSize = cam.new Size(width,height);
            } else {
                pictureSize.height = height;
                pictureSize.width = width;
            }
            break;

        case TYPE_VIDEO:
            CameraView.videoHeight = height;
            CameraView.videoWidth = width;
            break;

        default:
            return -1;
        }
        return 0;
    }

    /**
     * The rectangle is stored before posting, so the task reads these values when it runs on the
     * UI thread.
     */
    public void setWindow(int x, int y, int width, int height) {
        this.windowX = x;
        this.windowY = y;
        this.windowWidth = width;
        this.windowHeight = height;
        activity.runOnUiThread(new SetWindowTask(this));
    }

    /**
     * The duration stays in seconds and is passed as-is to CameraView.startRecording.
     */
    public void startVideoCapture(String path, int durationInSeconds) {
        this.videoPath = path;
        if(videoSuffix != null) {
            this.videoPath = changeSuffix(path,videoSuffix);
        }
        videoDuration = durationInSeconds;
        activity.runOnUiThread(new VideoCaptureTask(this));
    }

    /**
     * Like all the tasks, it runs asynchronously, so recording has not stopped yet when this
     * returns.
     */
    public void stopVideoCapture() {
        activity.runOnUiThread(new VideoStopTask(this));
    }
 
}
