package com.renvozo.library.media.camera.hub;

/**
 * What the camera's size choice asks of the device settings: the longest preview side allowed.
 */
public interface SizeStrategyHost {
    /**
     * The longest preview side allowed; the larger limit when a wider search (fallback) is made.
     */
    int getMaxPreviewSize(boolean fallBack);
}
