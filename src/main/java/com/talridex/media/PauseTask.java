package com.talridex.media;

final class PauseTask implements Runnable {
	private final Video video;

	PauseTask(Video video) {
		this.video = video;
	}

	public void run() {
		// Runs on the UI thread. Does nothing before FullscreenTask has created videoView.
		if (video.videoView != null) {
			video.videoView.pausePlayback();
		}
	}
}
