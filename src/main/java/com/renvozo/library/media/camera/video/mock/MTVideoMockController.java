package com.renvozo.library.media.camera.video.mock;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * The app's handle on the video mock source: which video file plays into the pipeline in place of
 * the camera.
 */
public interface MTVideoMockController extends BaseController {
    /**
     * Plays the video file into the pipeline; false when it waits for the input texture (it starts
     * once the texture is there).
     */
    boolean play(String videoPath);

    /** Whether a finished video starts again (true by default). */
    void setMockEnabled(boolean enabled);
}
