package com.renvozo.library.media.renderarch.arch.data.frame;

/**
 * Size, orientation and content (a bitmap or buffer some stage attached) of a frame as it entered a stage.
 */
public class FrameInfo {
    public int width;
    public int height;
    public int orientation;
    public Object content;

    public void copyFrom(FrameInfo other) {
        width = other.width;
        height = other.height;
        orientation = other.orientation;
        content = other.content;
    }

    public void reset() {
        width = height = orientation = 0;
        content = null;
    }
}
