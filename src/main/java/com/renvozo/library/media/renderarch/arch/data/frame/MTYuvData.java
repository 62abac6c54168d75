package com.renvozo.library.media.renderarch.arch.data.frame;

/**
 * A YUV (NV21) frame: its bytes and how to read them.
 */
public class MTYuvData {
    public byte[] data;
    public int width;
    public int height;
    public int stride;
    public int orientation;
    public int format;
    public int exif = 1;
    public int id;
    public boolean valid;
    public boolean hasData;
    public boolean needFlip;
    /** Only the Y plane (gray) is held, not NV21. */
    public boolean gray;

    public void copyFrom(MTYuvData other) {
        data = other.data;
        width = other.width;
        height = other.height;
        stride = other.stride;
        orientation = other.orientation;
        format = other.format;
        exif = other.exif;
        id = other.id;
        valid = other.valid;
        hasData = other.hasData;
        needFlip = other.needFlip;
        gray = other.gray;
    }

    /** Forgets the bytes; the next frame fills them again. */
    public void clear() {
        data = null;
        hasData = false;
        valid = false;
    }

    public void reset() {
        clear();
        width = height = stride = orientation = format = id = 0;
        exif = 1;
        needFlip = false;
        gray = false;
    }
}
