package com.renvozo.library.media.camera.common;

import android.graphics.Rect;

/**
 * A focus or metering area in the camera's coordinates (-1000..1000) with its weight.
 */
public class Area {
    public final int weight;
    public final Rect rect;

    public Area(int weight, Rect rect) {
        this.weight = weight;
        this.rect = rect;
    }
}
