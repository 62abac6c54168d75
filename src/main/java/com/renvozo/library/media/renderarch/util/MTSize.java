/*
 * Holds a width and height that callers overwrite in place through set or copyFrom.
 */
package com.renvozo.library.media.renderarch.util;

/**
 * A mutable width and height.
 */
public class MTSize {
    public int width;
    public int height;

    public MTSize() {
    }

    public MTSize(int width, int height) {
        set(width, height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void copyFrom(MTSize other) {
        set(other.width, other.height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MTSize && ((MTSize) o).width == width && ((MTSize) o).height == height;
    }

    @Override
    public int hashCode() {
        // Matches equals: 1920x1080 hashes to 1920 * 31 + 1080 = 60600, so a size used as a hash
        // key must not change.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
