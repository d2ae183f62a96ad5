/*
 * Shows a camera preview on a SurfaceView, takes pictures and records video to a file. The surface
 * callbacks drive the camera: surfaceCreated opens it and binds the preview, surfaceChanged
 * chooses preview and picture sizes and starts the preview, and surfaceDestroyed releases the
 * camera or the recorder. startRecording gives up the camera and records to the same surface
 * through a MediaRecorder. stopRecording, or RecorderInfoListener at the time limit, calls run,
 * which reports the callback id and output path to CameraController. The size settings are static
 * and shared by all instances.
 */
package com.talridex.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talridex.activity.LaunchActivity;
import com.talridex.device.CameraController;
import com.talridex.device.DeviceInfo;
import com.talridex.util.EngineFeature;

import java.io.File;
import java.io.IOException;
import java.util.List;

@SuppressWarnings( { "deprecation", "unused" })
public final class CameraView extends SurfaceView implements
		SurfaceHolder.Callback, EngineFeature,Runnable {
	
	public static final String EXTENSION_MP4 = "mp4";
	
	public static final String EXTENSION_3GP = "3gp";
		
	// Static, so the preview size chosen by the first surfaceChanged is reused by every later
	// CameraView in the process.
	private static Camera.Size previewSize = null;
	private static Camera.Size pictureSize = null;
	private String outputPath;
	private int callbackId;
	private MediaRecorder recorder;
	private Camera camera;

	// 0, 1 or 2 selects the first, middle or last entry of the picture size list in
	// surfaceChanged.
	public static int pictureSizeMode;
	public static  int videoHeight;
	public static  int videoWidth;
	public static  int sizeModeSmall;
	public static  int sizeModeLarge;
	public static  int outputFormat=MediaRecorder.OutputFormat.MPEG_4;
	boolean recording;

	public CameraView(Context context) {
		super(context);

		// Up to DONUT the window type is set by reflection; later levels put the surface in the
		// media overlay layer.
		if (DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT) {
			LegacyViewHelper.setLegacyWindowType(this);
		} else {
			ModernViewHelper.enableMediaOverlay(this);
		}
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFixedSize(100, 100);
		
		recording = false;

		pictureSizeMode=0;
		
		videoHeight=480;
		
		videoWidth=640;
		
	}

	/**
	 * 关闭Camera。
	 */
	private void releaseCamera() {

		// The preview is stopped before release, and the null lets surfaceDestroyed and
		// startRecording see that the camera is gone.
		camera.stopPreview();
		camera.release();
		camera = null;

	}

	/**
	 * 关闭recorder
	 */
	private void releaseRecorder() {
		 recorder.release();
		 recorder=null;
		
	}

	/**
	 * 开始录像。
	 * 
	 * @param callbackId
	 *            回调函数id
	 * @param fileName
	 *            文件名
	 * @param duration
	 *            录制时长
	 * @return 成功返回0，失败返回-1。
	 */
	public int startRecording(int callbackId, String fileName, int duration) {
		// The view's own camera is released first, because the recorder's CAMERA video source has
		// to open the camera itself.
		if (camera != null) {
			releaseCamera();
		}
		
		String outputPath;
		
		// 保证后缀是mp4或者3gp
		if(!fileName.endsWith(EXTENSION_MP4)&&!fileName.endsWith(EXTENSION_3GP))
		{
			// Other extensions are replaced: for "/sdcard/clip.avi" the index is at the dot, the
			// extension is "avi", and the result is "/sdcard/clip.mp4".
			int index = fileName.lastIndexOf('.');
			// A name without an extension gets one: "/sdcard/clip" becomes "/sdcard/clip.mp4".
			if (index <= fileName.lastIndexOf('/')) {
				fileName += ".";
				index = fileName.length() - 1;
			}
			String extension = fileName.substring(index + 1);
			// Only the extension at the end is replaced.
			fileName = fileName.substring(0, fileName.length() - extension.length()) + EXTENSION_MP4;
		}
		outputPath=fileName;
		
		this.callbackId = callbackId;
		this.outputPath=outputPath;

		// 创建父目录
		File parent = new File(outputPath).getParentFile();
		if (parent != null)
			parent.mkdirs();

		// A recorder left from an earlier recording is released before it is replaced.
		if (recorder != null)
			recorder.release();
		recorder = new MediaRecorder();

		// MediaRecorder needs this order: sources, then output format, then encoders and size,
		// then file, prepare and start. Any exception returns -1 and leaves recording false.
		try {
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(outputFormat);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setPreviewDisplay(getHolder().getSurface());
			recorder.setVideoSize(videoWidth, videoHeight);
			recorder.setVideoFrameRate(15);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
			// Seconds become milliseconds, e.g. 30 gives 30000; when the limit is reached,
			// RecorderInfoListener ends the recording.
			recorder.setMaxDuration(duration * 1000);
			recorder.setOutputFile(outputPath);
			recorder.setOnInfoListener(new RecorderInfoListener(this));
			recorder.prepare();
			recorder.start();
			recording = true;
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * 停止录像。
	 */
	public void stopRecording() {
		if (recording) {
			recorder.stop();
			
			recording = false;
			// The completion callback runs on a new thread, not on the caller's.
			new Thread(this).start();
		}
	}

	/**
	 * 照相。
	 * 
	 * @param callBack
	 *            回调的Callback
	 */
	public void takePicture(Camera.PictureCallback callBack) {
		if (camera != null) {
			camera.takePicture(null, null, callBack);
		}
	}

	/**
	 * 获取camera。
	 * 
	 * @return 成功返回camera
	 */
	public Camera getCamera() {
		return camera;
	}
	
	public void run() {
		if(callbackId!=0)
		{
			CameraController.getInstance().cameraCaptureCallback(callbackId, outputPath);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Moves the WindowView to the end of the container so it is drawn above this preview.
		LaunchActivity launchActivity = LaunchActivity.getInstance();
		ViewGroup vp = launchActivity.getViewContainer();
		View windowView = launchActivity.getView(LaunchActivity.TAG_WINDOWVIEW);
		vp.removeView(windowView);
		vp.addView(windowView);

		Camera.Parameters parameters = camera.getParameters();
		// selecting the camera preview size
		{
			if (previewSize == null) {
				
				// Below ECLAIR a fixed 480x320 size is used; later levels take the largest
				// supported preview size.
				if (DeviceInfo.getApiLevel() < Build.VERSION_CODES.ECLAIR) {
					previewSize = LegacyViewHelper.createDefaultPreviewSize(camera);
				} else {
					previewSize = ModernViewHelper.getLargestPreviewSize(camera);
				}
			}
		}
		{
			List<Camera.Size> sizes = null;
			if (DeviceInfo.getApiLevel() < Build.VERSION_CODES.ECLAIR) {
				sizes = LegacyViewHelper.createPictureSizes(camera);
			} else {
				// important: getSupportedPictureSizes is not part of API Level
				// 4, but added in API Level 5
				sizes = ModernViewHelper.getSupportedPictureSizes(camera);
			}
			// With four sizes, mode 0 picks index 0, mode 1 index 2 and mode 2 index 3; any other
			// mode leaves pictureSize unchanged.
			switch (pictureSizeMode) {
			case 0:
				pictureSize = sizes.get(0);
				break;
			case 1:
				pictureSize = sizes.get(sizes.size() / 2);
				break;
			case 2:
				pictureSize = sizes.get(sizes.size() - 1);
				break;
			}
		}
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		parameters.setPictureFormat(ImageFormat.JPEG);

		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		parameters.set("orientation", "portrait");
		camera.setParameters(parameters);
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera and binds its preview to this surface; the preview itself
		// starts in surfaceChanged.
		camera = Camera.open();
		try {

			camera.setPreviewDisplay(holder);

		} catch (IOException e) {

			camera.release();
			e.printStackTrace();

		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once startRecording has released the camera, the recorder is released instead.
		if (camera != null) {
			releaseCamera();
		} else {
			releaseRecorder();
		}

	}
}
