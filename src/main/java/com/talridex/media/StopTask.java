package com.talridex.media;

final class StopTask implements Runnable {
	private final Video video;

	StopTask(Video video) {
		this.video = video;
	}

	public void run() {
		// Runs on the UI thread. The view stays in the layout until destroyPlayer. Does nothing
		// before setWindow has created the view.
		if (video.videoView != null) {
			video.videoView.stopPlayback();
		}
	}
}
