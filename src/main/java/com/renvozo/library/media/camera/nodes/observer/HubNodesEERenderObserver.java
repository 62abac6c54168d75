package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Told by the effects renderer whether it needs the touches of the preview (the loaded effect or
 * face detection listens to them).
 */
public interface HubNodesEERenderObserver extends NodesObserver {
    void onTouchListenerRequired(boolean required);
}
