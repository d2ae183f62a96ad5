/*
 * Fallbacks for older API levels: reflection to set a SurfaceView's window type, and fixed size
 * lists where the camera cannot report its supported sizes.
 */
package com.talridex.view;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LegacyViewHelper
{
 protected static void setLegacyWindowType(SurfaceView view) {
  
   try {
	   Method  setWindowTypeMethod = SurfaceView.class.getMethod("setWindowType", int.class);
	   setWindowTypeMethod.invoke(view,
           WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
} catch (Exception e) {
	e.printStackTrace();
}

  
}
	 /**
	  * The three sizes are in ascending order, so CameraView's modes 0, 1 and 2 pick 640x320,
	  * 1024x768 and 1600x1200.
	  */
	 protected static List createPictureSizes(Camera camera) {
		   List pictureSizes = new ArrayList();
		   pictureSizes.add(camera.new Size(640, 320));
		   pictureSizes.add(camera.new Size(1024, 768));
		   pictureSizes.add(camera.new Size(1600, 1200));
		   return pictureSizes;
		 }
	 public static Camera.Size createDefaultPreviewSize(Camera camera) {
		   return camera.new Size(480, 320);
	 }
}
