package com.renvozo.library.media.camera.render.ee.text.interaction;

import android.graphics.PointF;

/**
 * The edit frame of the selected text layer: its four corners (0..1 of the canvas), scale and
 * rotation. layer is the dispatcher's native layer or, once handed to callers, its EETextLayer.
 */
public class EEEditDrawingInfo {
    public Object layer;
    public PointF[] points;
    public float scale;
    public float rotation;
    /** True when the layer differs from the one of the previous frame. */
    public boolean layerChanged;
    /** Index of the vertex being dragged, -1 for none. */
    public int vertexIndex = -1;
}
