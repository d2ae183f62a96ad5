/*
 * Starts recording with the controller's callback id, its video path after any suffix change, and
 * the duration in seconds.
 */
package com.talridex.device;

final class VideoCaptureTask implements Runnable {

    final CameraController cameraController;

    VideoCaptureTask(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        this.cameraController.cameraView.startRecording(this.cameraController.callbackId, this.cameraController.videoPath, this.cameraController.videoDuration);
    }
}
