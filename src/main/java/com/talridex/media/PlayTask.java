package com.talridex.media;

final class PlayTask implements Runnable {
	private final Video video;

	PlayTask(Video video) {
		this.video = video;
	}

	public void run() {
		// Runs on the UI thread. videoView must already exist, having been created by
		// FullscreenTask.
		video.videoView.startIfReady();
	}
}
