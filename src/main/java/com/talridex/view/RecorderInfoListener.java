/*
 * Ends a recording when MediaRecorder reports that its maximum duration was reached: it clears the
 * view's recording flag and runs its completion callback directly.
 */
package com.talridex.view;

import android.media.MediaRecorder;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

	final CameraView cameraView;

	RecorderInfoListener(CameraView cameraView) {
		this.cameraView = cameraView;
	}

	public void onInfo(MediaRecorder recorder, int whatHappened, int extra) {

		if (whatHappened == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			cameraView.recording = false;
			cameraView.run();
		}
	}
}
