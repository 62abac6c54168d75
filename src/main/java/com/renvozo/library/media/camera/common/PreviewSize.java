package com.renvozo.library.media.camera.common;

/**
 * A size that the camera can deliver preview frames in.
 */
public class PreviewSize extends Size {
    public PreviewSize(int width, int height) {
        super(width, height);
    }
}
