package com.talridex.view;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.List;

/**
 * Camera and overlay calls available from API level 5.
 */
public class ModernViewHelper {
	protected static void enableMediaOverlay(SurfaceView view) {
		// Places this surface above other media surfaces in the window, while staying beneath the
		// window itself.
		view.setZOrderMediaOverlay(true);
	}

	protected static List getSupportedPictureSizes2(Camera camera) {
		Camera.Parameters cp = camera.getParameters();
		return cp.getSupportedPictureSizes();
	}

	public static Camera.Size getLargestPreviewSize(Camera camera) {
		Camera.Parameters cp = camera.getParameters();
		List<Camera.Size> pictureSizes = cp.getSupportedPreviewSizes();
		// The entry with the most pixels, whatever the order of the returned list.
		Camera.Size previewSize = pictureSizes.get(pictureSizes.size()-1);
		for (Camera.Size size : pictureSizes) {
			if (size.width * size.height > previewSize.width * previewSize.height)
				previewSize = size;
		}
		return previewSize;
	}
	
}
