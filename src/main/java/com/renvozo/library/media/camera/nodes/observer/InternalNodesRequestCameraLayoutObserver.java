package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.component.preview.MTSurfaceView;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal node that builds the camera layout around the preview view.
 */
public interface InternalNodesRequestCameraLayoutObserver extends NodesObserver {
    MTCameraLayout requestCameraLayout(MTSurfaceView surfaceView);
}
