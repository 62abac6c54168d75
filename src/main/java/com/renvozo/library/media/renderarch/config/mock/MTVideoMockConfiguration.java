package com.renvozo.library.media.renderarch.config.mock;

/**
 * A video file that stands in for the camera (the video mock source), and whether it loops.
 */
public class MTVideoMockConfiguration {
    private String videoPath;
    private boolean loop = true;

    public String getVideoPath() {
        return videoPath;
    }

    public MTVideoMockConfiguration setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public boolean isLoop() {
        return loop;
    }

    public MTVideoMockConfiguration setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }
}
