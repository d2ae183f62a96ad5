/*
 * Asks the shared camera view to take a picture and passes the controller to receive the picture
 * data.
 */
package com.talridex.device;

final class CapturePictureTask implements Runnable {
    final CameraController cameraController;

    CapturePictureTask(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        cameraController.cameraView.takePicture(cameraController);
    }
}
