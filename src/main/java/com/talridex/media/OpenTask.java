package com.talridex.media;

final class OpenTask implements Runnable {
    private final Video video;

    OpenTask(Video video) {
        this.video = video;
    }

    public void run() {
        // Runs on the UI thread and loads the url that Video.open stored, read at run time.
        video.videoView.loadSource(video.url);
    }
}
