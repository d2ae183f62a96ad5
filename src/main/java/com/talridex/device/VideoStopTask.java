/*
 * Stops the shared camera view's recording; posted by stopVideoCapture.
 */
package com.talridex.device;

final class VideoStopTask implements Runnable {

    final CameraController cameraController;

    VideoStopTask(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        cameraController.cameraView.stopRecording();
    }
}
