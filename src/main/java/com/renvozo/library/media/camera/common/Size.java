/*
 * A mutable width and height, compared and hashed by value, which picture and preview sizes share.
 */
package com.renvozo.library.media.camera.common;

import androidx.annotation.NonNull;

/**
 * A width and height in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Size other) {
        this.width = other.width;
        this.height = other.height;
    }

    public boolean matches(int width, int height) {
        return this.width == width && this.height == height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any Size subclass matches on width and height alone, so a 640x480 picture size equals a
        // 640x480 preview size.
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // For 1920x1080 this gives 1920 * 31 + 1080 = 60600; changing a size kept in a hash set
        // changes its hash.
        return width * 31 + height;
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
