package com.talridex.media;

final class PlayTask implements Runnable {
	private final Video video;

	PlayTask(Video video) {
		this.video = video;
	}

	public void run() {
		// Runs on the UI thread. Does nothing before FullscreenTask has created videoView.
		if (video.videoView != null) {
			video.videoView.startIfReady();
		}
	}
}
