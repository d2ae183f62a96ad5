package com.talridex.media;

final class OpenTask implements Runnable {
    private final Video video;

    OpenTask(Video video) {
        this.video = video;
    }

    public void run() {
        // Runs on the UI thread and loads the url that Video.open stored, read at run time.
        // Does nothing before setWindow has created the view.
        if (video.videoView != null) {
            video.videoView.loadSource(video.url);
        }
    }
}
