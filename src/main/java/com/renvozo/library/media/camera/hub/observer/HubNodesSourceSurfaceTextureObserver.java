package com.renvozo.library.media.camera.hub.observer;

import android.graphics.SurfaceTexture;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Told when the surface texture an external source draws into becomes available and when it is
 * released.
 */
public interface HubNodesSourceSurfaceTextureObserver extends NodesObserver {
    void onSourceSurfaceTextureAvailable(SurfaceTexture surfaceTexture);

    void onSourceSurfaceTextureReleased();
}
