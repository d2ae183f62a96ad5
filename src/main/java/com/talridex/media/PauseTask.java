package com.talridex.media;

final class PauseTask implements Runnable {
	private final Video video;

	PauseTask(Video video) {
		this.video = video;
	}

	public void run() {
		// Runs on the UI thread. videoView must already exist, having been created by
		// FullscreenTask.
		video.videoView.pausePlayback();
	}
}
