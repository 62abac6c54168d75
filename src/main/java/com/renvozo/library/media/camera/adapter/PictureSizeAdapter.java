package com.renvozo.library.media.camera.adapter;

import com.renvozo.library.media.camera.common.PictureSize;

/**
 * Which picture sizes the camera reports are usable: both sides positive and within the largest
 * size a picture may have.
 */
public final class PictureSizeAdapter {
    private static final int MAX_SIDE = 8192;

    private PictureSizeAdapter() {
    }

    public static boolean isSupported(PictureSize size) {
        return size != null && size.width > 0 && size.height > 0 && size.width <= MAX_SIDE && size.height <= MAX_SIDE;
    }
}
