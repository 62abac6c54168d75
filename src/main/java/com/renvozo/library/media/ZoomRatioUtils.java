package com.renvozo.library.media;

/**
 * The zoom ratio the back camera starts at when the strategy gives none: no zoom.
 */
public final class ZoomRatioUtils {
    private ZoomRatioUtils() {
    }

    public static Float getDefaultZoomRatio() {
        return 1.0F;
    }
}
