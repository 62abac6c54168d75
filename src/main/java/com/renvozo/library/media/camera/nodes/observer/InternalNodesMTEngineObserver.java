package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;

/**
 * Internal observer told the engine of the hub it joins, when the hub is made.
 */
public interface InternalNodesMTEngineObserver extends NodesObserver {
    void setMTEngine(MTEngine engine);
}
