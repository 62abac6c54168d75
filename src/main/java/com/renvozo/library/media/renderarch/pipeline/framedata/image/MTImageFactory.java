package com.renvozo.library.media.renderarch.pipeline.framedata.image;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;

/**
 * Loads the pixels of one type of image frame.
 */
public interface MTImageFactory {
    /** The image's RGBA pixels at width x height; null when it has none. */
    MTRgbaData loadRgbaData(MTImageFrame image, int width, int height);
}
