/*
 * Places the camera view in the launch activity's container at the rectangle stored by setWindow,
 * creating the view on first use. A view already there is removed and re-added, so repeat calls
 * move or resize it rather than adding copies.
 */
package com.talridex.device;

import android.widget.AbsoluteLayout;

import com.talridex.activity.LaunchActivity;
import com.talridex.view.CameraView;

final class SetWindowTask implements Runnable {

    final CameraController cameraController;

    SetWindowTask(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        LaunchActivity launchActivity = LaunchActivity.getInstance();
        this.cameraController.viewContainer = launchActivity.getViewContainer();
        // The container is fetched on every run, so the view goes into the current one.
        if (null == cameraController.cameraView) {
            this.cameraController.cameraView = new CameraView(launchActivity);
        } else {
            cameraController.viewContainer.removeView(this.cameraController.cameraView);
        }

        cameraController.viewContainer.addView(this.cameraController.cameraView, new AbsoluteLayout.LayoutParams(
            this.cameraController.windowWidth,
            this.cameraController.windowHeight,
            this.cameraController.windowX, this.cameraController.windowY));
    }
}
