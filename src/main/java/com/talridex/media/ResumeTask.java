package com.talridex.media;

final class ResumeTask implements Runnable {
	private final Video video;

	ResumeTask(Video video) {
		this.video = video;
	}

	public void run() {
		// Runs on the UI thread. Resuming reuses the view's play call. Does nothing before
		// setWindow has created the view.
		if (video.videoView != null) {
			video.videoView.play();
		}
	}
}
