/*
 * Takes a photo with the system camera app. cameraStart makes a timestamped path in the work
 * directory and launches an image-capture intent that writes there. startCallback later sends that
 * same path to the native id from setNotify. The path is static, so a second cameraStart replaces
 * it.
 */
package com.talridex.device;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.talridex.activity.LaunchActivity;
import com.talridex.io.FileUtils;

import java.io.File;
import java.util.Date;

public final class SysCameraController {

    public static final int REQUEST_IMAGE_CAPTURE = 1;
    private static int callbackId;
    private static String imagePath = "";

    private static void prepareImagePath() {
        String dirPath = DeviceInfo.getWorkDirPaths(LaunchActivity
                .getInstance());
        File file = new File(dirPath);
        if (!file.exists()) {
            FileUtils.mkdirs(file.getAbsolutePath());
        }
        // E.g. "/w/" gives "/w/IMG_<milliseconds>.JPG"; dirPath must end in '/'.
        imagePath = dirPath + "IMG_" + new Date().getTime() + ".JPG";
    }

    public static void cameraStart() {
        try {
            prepareImagePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = Uri.fromFile(new File(imagePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            LaunchActivity.getInstance().startActivityForResult(intent,
                    REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            // Failures are only logged, and imagePath may already hold the new path.
            Log.e(SysCameraController.class.getName(), e.getMessage());
        }
    }

    public static void setNotify(int id) {
        callbackId = id;
    }

    public static void startCallback() {
        sysCameraCallback(callbackId, imagePath);
    }

    public static native void sysCameraCallback(int notifyId, String fileName);
}
