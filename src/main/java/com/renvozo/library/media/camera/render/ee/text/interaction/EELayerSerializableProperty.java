package com.renvozo.library.media.camera.render.ee.text.interaction;

import androidx.annotation.NonNull;

/**
 * A layer's placement kept apart from the layer (to restore it later): the layer id, its centre
 * (0..1 of the canvas), scale and rotation (radians). A null value leaves that part as it is.
 */
public class EELayerSerializableProperty {
    public String id;
    public Float centerX;
    public Float centerY;
    public Float scale;
    public Float rotation;

    @NonNull
    @Override
    public String toString() {
        return "EELayerSerializableProperty{id=" + id + ", center=" + centerX + "," + centerY
                + ", scale=" + scale + ", rotation=" + rotation + "}";
    }
}
