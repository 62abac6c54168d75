package com.renvozo.library.media.renderarch.arch.data.frame;

import java.nio.ByteBuffer;

/**
 * An RGBA frame read back from a texture: its pixels and how to read them.
 */
public class MTRgbaData {
    public ByteBuffer data;
    public int width;
    public int height;
    public int stride;
    public int rowStride;
    public int orientation;
    public int format;
    public int exif = 1;
    public int id;

    public void copyFrom(MTRgbaData other) {
        data = other.data;
        width = other.width;
        height = other.height;
        stride = other.stride;
        rowStride = other.rowStride;
        orientation = other.orientation;
        format = other.format;
        exif = other.exif;
        id = other.id;
    }

    /** Drops the pixel buffer so it can be collected. */
    public void recycle() {
        data = null;
    }

    public void reset() {
        recycle();
        width = height = stride = rowStride = orientation = format = id = 0;
        exif = 1;
    }
}
