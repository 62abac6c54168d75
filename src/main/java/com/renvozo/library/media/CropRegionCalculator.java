package com.renvozo.library.media;

import android.graphics.Rect;

/**
 * The sensor crop region for a digital zoom: the active array shrunk around its center by the
 * zoom, which is kept within the camera's range.
 */
public class CropRegionCalculator {
    private final Rect activeArray;
    private final float maxZoom;
    private final float minZoom;
    private float zoom;

    public CropRegionCalculator(Rect activeArray, float maxZoom, float minZoom) {
        this.activeArray = activeArray;
        this.maxZoom = Math.max(maxZoom, minZoom);
        this.minZoom = minZoom;
        this.zoom = minZoom;
    }

    /**
     * Clamps the zoom to [min, max], keeps it as the current zoom and returns it.
     */
    public synchronized float clampZoom(float value) {
        zoom = Math.max(minZoom, Math.min(maxZoom, value));
        return zoom;
    }

    /**
     * The crop region of the current zoom, or null without an active array.
     */
    public synchronized Rect get() {
        if (activeArray == null) {
            return null;
        }
        float z = zoom <= 0 ? 1.0F : zoom;
        int width = (int) (activeArray.width() / z);
        int height = (int) (activeArray.height() / z);
        int left = activeArray.left + (activeArray.width() - width) / 2;
        int top = activeArray.top + (activeArray.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
