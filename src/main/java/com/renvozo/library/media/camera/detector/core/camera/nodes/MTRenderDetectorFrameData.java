package com.renvozo.library.media.camera.detector.core.camera.nodes;

import com.renvozo.library.media.renderarch.util.MTSize;

/**
 * The frame the render thread's detection data belongs to: its size and orientation.
 */
public class MTRenderDetectorFrameData {
    private final MTSize size = new MTSize();
    private int orientation;

    public MTSize getSize() {
        return size;
    }

    public int getOrientation() {
        return orientation;
    }

    public void set(int width, int height, int orientation) {
        size.set(width, height);
        this.orientation = orientation;
    }
}
