package com.renvozo.library.media.camera.render.ee.nodes;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/** Told when the effects renderer's engine is made and released (on the render thread). */
public interface HubNodesMTEELifecycleObserver extends NodesObserver {
    void onMTEEInit();

    void onMTEERelease();
}
