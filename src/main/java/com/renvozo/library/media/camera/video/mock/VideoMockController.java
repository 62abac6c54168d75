/*
 * play wraps the path in a new MockSource on each call and returns whatever the manager answers.
 * setMockEnabled writes the manager's flag directly, without going through a method.
 */
package com.renvozo.library.media.camera.video.mock;

/**
 * The video mock controller over its source manager.
 */
public final class VideoMockController implements MTVideoMockController {
    private final VideoSourceManager manager;

    public VideoMockController(VideoSourceManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean play(String videoPath) {
        MockSource source = new MockSource();
        source.name = videoPath;
        return manager.play(source);
    }

    @Override
    public void setMockEnabled(boolean enabled) {
        manager.mMockEnabled = enabled;
    }
}
