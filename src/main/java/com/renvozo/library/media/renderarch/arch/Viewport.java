/*
 * Holds a pixel rectangle and hands it to glViewport on apply(), for whichever GL context is
 * current on the calling thread; set and copyFrom overwrite all four fields at once, and no value
 * is checked, so a negative size only fails inside GL.
 */
package com.renvozo.library.media.renderarch.arch;

import android.opengl.GLES20;

/**
 * A GL viewport rectangle: origin and size in pixels.
 */
public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public Viewport() {
    }

    public Viewport(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Viewport other) {
        set(other.x, other.y, other.width, other.height);
    }

    /** Makes this rectangle the current GL viewport. */
    public void apply() {
        GLES20.glViewport(x, y, width, height);
    }

    @Override
    public String toString() {
        return "Viewport{" + x + "," + y + "," + width + "x" + height + "}";
    }
}
