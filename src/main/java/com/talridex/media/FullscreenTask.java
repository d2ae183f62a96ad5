/*
 * Applies the window bounds stored by Video.setWindow on the UI thread, choosing one of three
 * cases. A window at 0,0 covering the whole screen switches to landscape and resizes the existing
 * view with width and height swapped. If the view is fullscreen and a later request matches the
 * saved layoutParams, it switches back to portrait and restores those bounds. Any other request
 * replaces the view with a new VideoView at the requested bounds and saves them as layoutParams.
 */
package com.talridex.media;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.talridex.activity.LaunchActivity;
import com.talridex.view.VideoView;

final class FullscreenTask implements Runnable {
	private final Video video;

	FullscreenTask(Video video) {
		this.video = video;
	}

	public void run() {
		LaunchActivity activity = LaunchActivity.getInstance();
		video.viewContainer = activity.getViewContainer();
		if (video.windowX == 0 && video.windowY == 0
				&& video.windowWidth == video.screenWidth
				&& video.windowHeight == video.screenHeight
				&& video.videoView != null) {
			// For example, on a 480 by 800 screen, setWindow(0, 0, 480, 800) gives a landscape
			// view of 800 by 480. layoutParams is left unchanged, so the earlier bounds can be
			// restored.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			video.viewContainer.updateViewLayout(video.videoView,
					new AbsoluteLayout.LayoutParams(video.screenHeight,
							video.screenWidth, 0, 0));
			Log.d("xface", "setfull");
			video.fullscreen = true;
		} else if (video.fullscreen
				&& video.windowX == video.layoutParams.x
				&& video.windowY == video.layoutParams.y
				&& video.windowWidth == video.layoutParams.width
				&& video.windowHeight == video.layoutParams.height) {
			// Restoring requires the caller to request exactly the bounds saved before going
			// fullscreen.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			video.viewContainer.updateViewLayout(video.videoView,
					video.layoutParams);
			video.fullscreen = false;
			Log.d("xface", "restore");
		} else {
			// Any other request removes the current view and adds a newly built one in its place.
			video.viewContainer.removeView(video.videoView);
			video.videoView = new VideoView(activity);
			// A notifyId of 0 means none was set, so the callback id is applied only if setNotify
			// ran earlier.
			if (video.notifyId != 0) {
				video.videoView.setPlayerCallbackId(video.notifyId);
			}
			video.layoutParams = new AbsoluteLayout.LayoutParams(
					video.windowWidth, video.windowHeight, video.windowX,
					video.windowY);
			// Index 0 places the view beneath the container's other children.
			video.viewContainer.addView(video.videoView, 0, video.layoutParams);
		}
	}
}
