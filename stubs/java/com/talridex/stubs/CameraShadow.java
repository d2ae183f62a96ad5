package com.talridex.stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the camera sensor: Robolectric's ShadowCamera hands the JPEG callback an empty
 * array, while a device's camera hands it a JPEG frame at the picture size set in the camera's
 * parameters. This shadow does just that and is otherwise ShadowCamera. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, jpeg == null ? null : (data, camera) -> {
            Camera.Size size = camera.getParameters().getPictureSize();
            Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        });
    }
}
