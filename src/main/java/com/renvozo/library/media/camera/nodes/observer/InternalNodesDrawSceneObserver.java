package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;

/**
 * Told when the scene the render thread draws into changes.
 */
public interface InternalNodesDrawSceneObserver extends NodesObserver {
    void onRenderProcessSceneChanged(MTDrawScene drawScene);
}
