package com.renvozo.library.media.camera.common;

/**
 * A size that the camera can take pictures in.
 */
public class PictureSize extends Size {
    public static final PictureSize DEFAULT_SIZE = new PictureSize(640, 480);

    public PictureSize(int width, int height) {
        super(width, height);
    }
}
