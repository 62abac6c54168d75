package com.renvozo.library.media.camera.confirmhelper;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;

/**
 * The camera a source's events come from, as the confirm step reaches it.
 */
public class NormalCameraProxy {
    @Nullable
    private volatile MTCamera camera;

    public void bindCamera(@Nullable MTCamera camera) {
        this.camera = camera;
    }

    @Nullable
    public MTCamera getCamera() {
        return camera;
    }
}
