/*
 * Detaches the shared camera view from its container; SetWindowTask can add it back later.
 */
package com.talridex.device;

final class ReleaseCameraTask implements Runnable {

    final CameraController cameraController;

    ReleaseCameraTask(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        cameraController.viewContainer.removeView(cameraController.cameraView);
    }
}
