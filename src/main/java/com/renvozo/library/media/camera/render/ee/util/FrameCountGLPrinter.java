package com.renvozo.library.media.camera.render.ee.util;

import com.renvozo.library.media.camera.util.Logger;

/**
 * With debug logging on, logs the count of frames the effects renderer drew and the texture each
 * one came out on.
 */
public class FrameCountGLPrinter {
    private long frameCount;

    public long nextFrameCount() {
        return ++frameCount;
    }

    public void print(long frameCount, int textureId) {
        if (Logger.isEnabled()) {
            Logger.debug("FrameCountGLPrinter", "frame " + frameCount + " on texture " + textureId);
        }
    }

    public void release() {
        frameCount = 0;
    }
}
