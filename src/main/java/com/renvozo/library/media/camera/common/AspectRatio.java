package com.renvozo.library.media.camera.common;

import androidx.annotation.NonNull;

/**
 * A named aspect ratio, height over width of the portrait picture; 0 means the full screen's.
 */
public class AspectRatio {
    public static final AspectRatio FULL_SCREEN = new AspectRatio("[AspectRatio FULL_SCREEN]", 0.0F, 0.0F);

    private final String name;
    private float width;
    private float height;

    public AspectRatio(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * The ratio of the longer side to the shorter side (height / width); 0 when it has no sides.
     */
    public float getValue() {
        if (width == 0 || height == 0) {
            return 0;
        }
        return height / width;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
