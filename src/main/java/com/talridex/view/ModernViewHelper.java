/*
 * Camera and surface helpers for API level 5 and above. They read the supported sizes from the
 * camera's parameters and put a surface in the media overlay layer.
 */
package com.talridex.view;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.List;

public class ModernViewHelper {
	protected static void enableMediaOverlay(SurfaceView view) {
		view.setZOrderMediaOverlay(true);
	}

	protected static List getSupportedPictureSizes(Camera camera) {
		return camera.getParameters().getSupportedPictureSizes();
	}

	public static Camera.Size getLargestPreviewSize(Camera camera) {
		List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
		// The entry with the most pixels, whatever the order of the returned list.
		Camera.Size previewSize = previewSizes.get(previewSizes.size()-1);
		for (Camera.Size size : previewSizes) {
			if (size.width * size.height > previewSize.width * previewSize.height)
				previewSize = size;
		}
		return previewSize;
	}
	
}
