/*
 * On the UI thread, seeks the video view to the seconds stored by Video.seek.
 */
package com.talridex.media;

final class SeekTask implements Runnable {
	private final Video video;

	SeekTask(Video video) {
		this.video = video;
	}

	public void run() {
		video.videoView.seekSeconds(video.seekTime);
	}
}
