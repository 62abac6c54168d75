package com.renvozo.library.media.renderarch.pipeline.framedata.image;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;

/**
 * Turns an image of one type into the pixel data the detectors read.
 */
public interface MTImageFactory {
    /** The image's RGBA pixels scaled to width x height. */
    MTRgbaData loadRgbaData(MTImageFrame image, int width, int height);
}
