/*
 * On the UI thread, refreshes the stored container from the activity and detaches the current
 * video view from it; this task is posted by Video.destroyPlayer.
 */
package com.talridex.media;

import com.talridex.activity.LaunchActivity;

final class RemoveViewTask implements Runnable {
	private final Video video;

	RemoveViewTask(Video video) {
		this.video = video;
	}

	public void run() {
		LaunchActivity activity = LaunchActivity.getInstance();
		video.viewContainer = activity.getViewContainer();
		video.viewContainer.removeView(video.videoView);
	}
}
