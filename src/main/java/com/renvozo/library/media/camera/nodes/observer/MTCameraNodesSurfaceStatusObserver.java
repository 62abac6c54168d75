/*
 * A single no-op callback giving the valid area on the preview texture as a float rect, the
 * preview's integer rect on that texture, and the current aspect ratio.
 */
package com.renvozo.library.media.camera.nodes.observer;

import android.graphics.Rect;
import android.graphics.RectF;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the valid rect on the preview texture.
 */
public interface MTCameraNodesSurfaceStatusObserver extends NodesObserver {
    default void onValidRectOnTextureChange(RectF validTextureRect, Rect previewRectOnTexture, AspectRatio aspectRatio) {
    }
}
